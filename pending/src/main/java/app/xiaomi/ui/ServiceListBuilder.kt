/*
 * Adds a row for each filtered MIoT service to the lazy list scope. A service whose scope entry is
 * true and whose iid is not in itemsState's set is followed by property, action and event
 * sections. Each non-empty section is a header row plus one row per element, keyed through a
 * ModelKeyMapper built from the iid and the section number 1, 2 or 3. The switch, action and event
 * state holders are passed unchanged to the matching item content.
 */
package app.xiaomi.ui

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecService
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import app.timer.StringHelpers
import app.chat2.ItemKeyLambda
import app.chat.ui.ModelKeyMapper
import app.coroutines.util.ComposeHelpers

/** LazyColumn DSL builder for MIoT spec service list. */
class ServiceListBuilder(
    val device: MIoTSpecDevice,
    val config: SpecTypeLevelConfig,
    val scope: w0.t_2,
    val itemsState: m0.v0_2,
    val showProprietary: Boolean,
    val switchStates: m0.v0_2,
    val actionStates: m0.v0_2,
    val eventStates: m0.v0_2,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        val lazyScope = p1 as x.d_2
        val services = ComposeHelpers.filterServices(device, config)
        for (item in services) {
            val svc = item as MIoTSpecService
            val iid = svc.iid
            // isExpanded is true when itemsState's set holds the iid. isChecked falls back to
            // false when scope has no Boolean entry for it.
            val isExpanded: Boolean = (itemsState.value as Set<*>).contains(iid)
            val isChecked: Boolean = scope.get(iid) as Boolean? ?: false
            val allProperties = ComposeHelpers.filterProperties(svc, config)
            val allActions = ComposeHelpers.filterActions(svc, config)
            // Events are filtered here rather than through ComposeHelpers. An event is kept only
            // if needFilter is false and its type level is at least config.eventLevel, and a
            // proprietary event is kept only when config.showProprietary is set. This reads
            // config's flag, not the constructor's showProprietary.
            val allEvents = svc.events.filter { e ->
                !e.needFilter && e.typeLevel.value >= config.eventLevel &&
                    (config.showProprietary || !e.proprietary)
            }
            val propertyCount = allProperties.size
            val actionCount = allActions.size
            val eventCount = allEvents.size
            // Example: 3 properties, 1 action and 0 events give the service row a totalCount of 4,
            // and later no event header is emitted.
            val totalCount = propertyCount + actionCount + eventCount

            x.d_2.a(
                lazyScope,
                StringHelpers.concatIntString(iid, "svc_"),
                u0.a_2(
                    SpecServiceItem(showProprietary, iid, isChecked, scope, isExpanded, totalCount, itemsState, svc),
                    true, -960114948
                ),
                2
            )

            // Example: with scope holding true for iid 5, an empty set shows that service's
            // sections, while a set containing 5 hides them even though the service is checked.
            if (isChecked && !isExpanded) {
                // Properties section
                if (allProperties.isNotEmpty()) {
                    // Properties pass code 1 to SpecItemContent and 0 to SpecSectionHeader.
                    // Actions pass 2 and 1, and events pass 0 and 2.
                    x.d_2.a(
                        lazyScope,
                        w.k_2.c(iid, "svc_", "_prop_header"),
                        u0.a_2(SpecSectionHeader(allProperties, 0), true, 835306354),
                        2
                    )
                    val keyMapper = ModelKeyMapper(iid, 1)
                    lazyScope.b(
                        allProperties.size,
                        ItemKeyLambda(29, keyMapper, allProperties),
                        c0.g_2(allProperties, 11),
                        u0.a_2(SpecItemContent(allProperties, iid, showProprietary, switchStates, 1), true, -632812321)
                    )
                }

                // Actions section
                if (allActions.isNotEmpty()) {
                    x.d_2.a(
                        lazyScope,
                        w.k_2.c(iid, "svc_", "_action_header"),
                        u0.a_2(SpecSectionHeader(allActions, 1), true, 1794776553),
                        2
                    )
                    val keyMapper = ModelKeyMapper(iid, 2)
                    lazyScope.b(
                        allActions.size,
                        ServiceItemKeyLambda(0, keyMapper, allActions),
                        c0.g_2(allActions, 12),
                        u0.a_2(SpecItemContent(allActions, iid, showProprietary, actionStates, 2), true, -632812321)
                    )
                }

                // Events section
                if (allEvents.isNotEmpty()) {
                    x.d_2.a(
                        lazyScope,
                        w.k_2.c(iid, "svc_", "_event_header"),
                        u0.a_2(SpecSectionHeader(allEvents, 2), true, 395330538),
                        2
                    )
                    val keyMapper = ModelKeyMapper(iid, 3)
                    lazyScope.b(
                        allEvents.size,
                        ItemKeyLambda(28, keyMapper, allEvents),
                        c0.g_2(allEvents, 10),
                        u0.a_2(SpecItemContent(allEvents, iid, showProprietary, eventStates, 0), true, -632812321)
                    )
                }
            }
        }

        return Unit
    }
}

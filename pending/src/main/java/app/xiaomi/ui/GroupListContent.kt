/*
 * Adds one list item per group to listScope, keyed from "group_" and the group name, in the sorted
 * key order of the SortedMap held by groups. Each item wraps a GroupItemContent carrying the
 * group's entries, its checked flag and whether it has exclusion rules.
 */
package app.xiaomi.ui

import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig
import java.util.SortedMap
import kotlin.jvm.internal.Lambda

class GroupListContent(
    val groups: m0.j2_2<SortedMap<String, List<*>>>,
    val checkedMap: w0.t_2<String, Boolean>,
    val filterConfigState: m0.v0_2<SpecFilterConfig>,
    val selectedState: m0.v0_2<Boolean>,
    val scope: ie.e_2,
    val expandState: m0.v0_2<Boolean>,
    val rulesState: m0.v0_2<Boolean>,
    val deleteState: m0.v0_2<Boolean>,
    val editState: m0.v0_2<Boolean>,
    val sortState: m0.v0_2<Boolean>,
    val searchState: m0.v0_2<Boolean>,
    val moreState: m0.v0_2<Boolean>
) : Lambda<Unit>(1), Function1<x.d_2, Unit> {
    override fun invoke(listScope: x.d_2) {
        for (entry in groups.value.entries) {
            val groupKey = entry.key
            val entries = entry.value
            // A group missing from checkedMap counts as false; this value fills GroupItemContent's
            // expanded position.
            val checked = checkedMap[groupKey] ?: false
            var hasRules = false
            // A group with no groupRules entry gets null and keeps hasRules false, as does one
            // whose four exclusion lists are all empty.
            val rules = filterConfigState.value.groupRules[groupKey]
            // A group has rules when any of its exclusion lists is non-empty
            if (rules != null && (!rules.excludedServices.isEmpty()
                        || !rules.excludedProperties.isEmpty()
                        || !rules.excludedActions.isEmpty()
                        || !rules.excludedEvents.isEmpty())) {
                hasRules = true
            }
            val itemKey = a7.b_2.i("group_", groupKey)
            val groupItem = GroupItemContent(groupKey, checked, checkedMap, entries, hasRules, selectedState, scope, expandState, rulesState, deleteState, editState, sortState, searchState, moreState, filterConfigState)
            x.d_2.a(listScope, itemKey, u0.a_2(groupItem, true, 569457868), 2)
        }
    }
}

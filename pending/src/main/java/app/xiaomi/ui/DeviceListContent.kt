/*
 * Draws the device list as one column: first an element in the palette's dividerColor, then one
 * row per device in the order of devices. Each row holds a SmartToy icon and a weighted text
 * column with the device name and, when a room is known, a home and room caption. After that come
 * either the custom badge or the 继承 caption, and a chevron. Which of the two a row shows depends
 * on the device's entry in the deviceRules of filterConfig's current value. Both icons are built
 * from path data once and kept in static fields, so later rows and later runs reuse them.
 */
package app.xiaomi.ui

import androidx.compose.foundation.layout.LayoutWeightElement
import app.theme.AppColorPalettes
import app.theme.AppColors
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig
import app.call.ui.s6_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import kotlin.jvm.internal.Lambda

/**
 * selectedId, onClick and the eight Boolean states are not read here; they are only passed on, in
 * this order, to each row's DeviceSelectAction, so adding or reordering one means changing that
 * call too. filterConfig is read on every run, so a changed deviceRules map shows on the next run.
 */
class DeviceListContent(
    val devices: List<MIoTDeviceInfo>,
    val filterConfig: m0.v0_2<SpecFilterConfig>,
    val selectedId: String?,
    val onClick: ie.e_2,
    val expandedState: m0.v0_2<Boolean>,
    val checkedState: m0.v0_2<Boolean>,
    val menuState: m0.v0_2<Boolean>,
    val toggleState: m0.v0_2<Boolean>,
    val listState: m0.v0_2<Boolean>,
    val selectedState: m0.v0_2<Boolean>,
    val editState: m0.v0_2<Boolean>,
    val errorState: m0.v0_2<Boolean>
) : Lambda<Unit>(3), Function3<r.o, m0.o, Int, Unit> {
    override fun invoke(visibilityScope: r.o, composer: m0.o, changed: Int) {
        composer.Q(-483455358)
        val verticalArrangement = w.i_2.c
        val horizontalAlignment = y0.b_2.w
        val noChanges = 0
        val columnPolicy = w.r_2.a(verticalArrangement, horizontalAlignment, composer)
        composer.Q(-1323940314)
        val compositeKeyHash = composer.P
        val localMap = composer.n()
        val nodeFactory = t1.i_2.b
        val modifier = y0.l_2.a
        val materializer = r1.x0_2.h(modifier)
        composer.T()
        if (composer.O) {
            composer.m(nodeFactory)
        } else {
            composer.f0()
        }
        m0.p_2.Q(columnPolicy, composer, t1.i_2.e)
        m0.p_2.Q(localMap, composer, t1.i_2.d)
        val setCompositeKeyHash = t1.i_2.f
        // m8.z_2.w runs only when composer.O is set or composer.H() differs from compositeKeyHash;
        // with O false and an equal value nothing is written. The row and text-column blocks below
        // repeat this check with their own hashes.
        if (composer.O || composer.H() != compositeKeyHash) {
            m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
        }
        m8.z_2.B(composer, materializer, composer, noChanges, 2058660585)
        // inset (14) goes into the divider modifier, the row modifier and both icon modifiers, so
        // changing it moves all of them together.
        val inset = 14f
        val dividerModifier = androidx.compose.foundation.layout.b_2.k(modifier, inset, 0f, 2)
        composer.Q(-2042549896)
        val colors = composer.k(AppColorPalettes.LocalAppColors) as AppColors
        composer.r(false)
        j0.v1.d(dividerModifier, 0f, colors.dividerColor, composer, 6, 2)
        composer.Q(829730785)
        // An empty devices list leaves only the divider. Nothing removes duplicates, so two
        // entries with the same did give two rows with the same rule lookup.
        for (info in devices) {
            // A row shows the badge only when deviceRules has an entry for its did and that
            // entry's useCustom is true; a missing did gives null, and an entry with useCustom
            // false shows 继承 just like no entry.
            val override = filterConfig.value.deviceRules[info.did]
            val useCustom = override != null && override.useCustom
            val fillWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1f)
            // A new DeviceSelectAction is made for each device with that device's info, so each
            // row's action is bound to its own device.
            val clickableModifier = androidx.compose.foundation.a_2.e(
                7,
                DeviceSelectAction(selectedId, info, onClick, expandedState, checkedState, menuState, toggleState, listState, selectedState, editState, errorState),
                fillWidth,
                false
            )
            // gap (8) is the second value of the row modifier and also the value given after the
            // first icon.
            val gap = 8f
            val rowModifier = androidx.compose.foundation.layout.b_2.j(clickableModifier, inset, gap)
            val verticalAlignment = y0.b_2.u
            composer.Q(693286680)
            val rowPolicy = w.u0_2.a(w.i_2.a, verticalAlignment, composer)
            composer.Q(-1323940314)
            val rowKeyHash = composer.P
            val rowLocalMap = composer.n()
            val rowNodeFactory = t1.i_2.b
            val rowMaterializer = r1.x0_2.h(rowModifier)
            composer.T()
            if (composer.O) {
                composer.m(rowNodeFactory)
            } else {
                composer.f0()
            }
            val setMeasurePolicy = t1.i_2.e
            m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
            val setLocalMap = t1.i_2.d
            m0.p_2.Q(rowLocalMap, composer, setLocalMap)
            val setRowKeyHash = t1.i_2.f
            if (composer.O || composer.H() != rowKeyHash) {
                m8.z_2.w(rowKeyHash, composer, rowKeyHash, setRowKeyHash)
            }
            m8.z_2.B(composer, rowMaterializer, composer, noChanges, 2058660585)
            // Build the SmartToy icon once and cache it
            var smartToy = lf.l_2.b
            // lf.l_2.b is static, so the path below is built only while it is still null, by the
            // first row drawn; every later row and run reuses the stored icon.
            if (smartToy == null) {
                val builder = i1.e_2("Filled.SmartToy", 24f, 24f, 24f, 24f, 0L, 0, false, 96)
                val fillType = i1.i0_2.a
                val fill = e1.l0_2(e1.t_2.b)
                val path = i1.g_2(0)
                path.i(20f, 9f)
                path.m(7f)
                path.d(0f, -1.1f, -0.9f, -2f, -2f, -2f)
                path.f(-3f)
                path.d(0f, -1.66f, -1.34f, -3f, -3f, -3f)
                path.j(9f, 3.34f, 9f, 5f)
                path.e(6f)
                path.c(4.9f, 5f, 4f, 5.9f, 4f, 7f)
                path.n(2f)
                path.d(-1.66f, 0f, -3f, 1.34f, -3f, 3f)
                path.d(0f, 1.66f, 1.34f, 3f, 3f, 3f)
                path.n(4f)
                path.d(0f, 1.1f, 0.9f, 2f, 2f, 2f)
                path.f(12f)
                path.d(1.1f, 0f, 2f, -0.9f, 2f, -2f)
                path.n(-4f)
                path.d(1.66f, 0f, 3f, -1.34f, 3f, -3f)
                path.c(23f, 10.34f, 21.66f, 9f, 20f, 9f)
                path.b()
                path.i(7.5f, 11.5f)
                path.c(7.5f, 10.67f, 8.17f, 10f, 9f, 10f)
                path.k(1.5f, 0.67f, 1.5f, 1.5f)
                path.j(9.83f, 13f, 9f, 13f)
                path.j(7.5f, 12.33f, 7.5f, 11.5f)
                path.b()
                path.i(16f, 17f)
                path.e(8f)
                path.n(-2f)
                path.f(8f)
                path.m(17f)
                path.b()
                path.i(15f, 13f)
                path.d(-0.83f, 0f, -1.5f, -0.67f, -1.5f, -1.5f)
                path.j(14.17f, 10f, 15f, 10f)
                path.k(1.5f, 0.67f, 1.5f, 1.5f)
                path.j(15.83f, 13f, 15f, 13f)
                path.b()
                i1.e_2.a(builder, path.k, fill)
                smartToy = builder.b()
                lf.l_2.b = smartToy
            }
            // The icon colour comes from e5.f_2.s(composer).e, the same source used by the
            // location caption, the 继承 caption and the chevron.
            j0.p2.b(smartToy, null, androidx.compose.foundation.layout.c_2.l(modifier, inset), e5.f_2.s(composer).e, composer, 432, 0)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifier, gap))
            // The weight is the constant 1.0, so this check never throws; it would only reject a
            // weight of zero or less.
            if (!(1.0f > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
            }
            // The text column sits on a LayoutWeightElement of weight 1.0 with fill true, so in
            // the row it takes the width the icons, spacers and trailing badge leave, keeping
            // badge and chevron at the row's end.
            val weightElement: LayoutWeightElement = m8.z_2.f(1.0f, true, composer, -483455358)
            val textColumnPolicy = w.r_2.a(w.i_2.c, horizontalAlignment, composer)
            composer.Q(-1323940314)
            val textKeyHash = composer.P
            val textLocalMap = composer.n()
            val textMaterializer = r1.x0_2.h(weightElement)
            composer.T()
            if (composer.O) {
                composer.m(rowNodeFactory)
            } else {
                composer.f0()
            }
            m0.p_2.Q(textColumnPolicy, composer, setMeasurePolicy)
            m0.p_2.Q(textLocalMap, composer, setLocalMap)
            if (composer.O || composer.H() != textKeyHash) {
                m8.z_2.w(textKeyHash, composer, textKeyHash, setRowKeyHash)
            }
            m8.z_2.B(composer, textMaterializer, composer, noChanges, 2058660585)
            val name = info.name
            val typographyLocal = x7_2.a
            t7_2.b(name, null, 0L, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, null, (composer.k(typographyLocal) as v7_2).l, composer, 0, 3120, 55294)
            composer.Q(894727976)
            val roomName = info.roomName
            // The caption appears only for a non-null, non-empty roomName; a null homeName becomes
            // an empty string. For example, homeName null and roomName "Kitchen" pass "", the
            // separator and "Kitchen".
            if (roomName != null && roomName.length != 0) {
                val homeName = info.homeName ?: ""
                val location = m8.z_2.k(homeName, " \u00b7 ", info.roomName)
                val captionStyle = (composer.k(typographyLocal) as v7_2).o
                t7_2.b(location, null, e5.f_2.s(composer).e, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, null, captionStyle, composer, 0, 3120, 55290)
            }
            m8.z_2.C(composer, false, false, true, false)
            composer.r(false)
            if (useCustom) {
                // Badge for devices with their own rules
                composer.Q(894728943)
                val badgeColor = e1.t_2.b(0.15f, e5.f_2.s(composer).h)
                s6_2.a(null, b0.e_2.a(4), badgeColor, 0L, 0f, 0f, null, DeviceScreenSingletons.customBadge, composer, 12582912, 121)
                composer.r(false)
            } else {
                composer.Q(894730070)
                val captionStyle = (composer.k(typographyLocal) as v7_2).o
                // The 继承 caption uses the same caption style and colour as the location line.
                t7_2.b("继承", null, e5.f_2.s(composer).e, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, captionStyle, composer, 6, 0, 65530)
                composer.r(false)
            }
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifier, 2f))
            // Build the ChevronRight icon once and cache it
            var chevronRight = a.a_2.a
            // Same build-once scheme as the SmartToy icon, cached in the static a.a_2.a and filled
            // from the seven nodes below.
            if (chevronRight == null) {
                val builder = i1.e_2("Filled.ChevronRight", 24f, 24f, 24f, 24f, 0L, 0, false, 96)
                val fillType = i1.i0_2.a
                val fill = e1.l0_2(e1.t_2.b)
                val nodes = arrayListOf(
                    i1.o(10f, 6f),
                    i1.n_2(8.59f, 7.41f),
                    i1.n_2(13.17f, 12f),
                    i1.v_2(-4.58f, 4.59f),
                    i1.n_2(10f, 18f),
                    i1.v_2(6f, -6f),
                    i1.k_2.c
                )
                i1.e_2.a(builder, nodes, fill)
                chevronRight = builder.b()
                a.a_2.a = chevronRight
            }
            j0.p2.b(chevronRight, null, androidx.compose.foundation.layout.c_2.l(modifier, inset), e5.f_2.s(composer).e, composer, 432, 0)
            m8.z_2.C(composer, false, true, false, false)
        }
        m8.z_2.C(composer, false, false, true, false)
        composer.r(false)
    }
}

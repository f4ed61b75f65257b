/*
 * Renders the body of the device filter screen inside the padding it is given, choosing one of
 * four bodies from state read on each call. The checks run in a fixed priority: loadingState
 * first, then a non-null errorMessage, then an empty items list, and only then the filter panel
 * above the device list. So a pending load hides an error, and an error hides the empty-homes
 * hint. The state holders passed in are handed on to ErrorButtonAction, FilterPanelContent and
 * ClickHandler, which build the button action, the panel and the list content. Each layout block
 * repeats the same sequence: read key and locals, materialize the modifier, apply policy and
 * locals, then run the children.
 */
package app.xiaomi.ui

import android.content.Context
import androidx.compose.foundation.layout.FillElement
import app.chat.ui.ComposeUtils
import app.layout.LayoutHelpers
import app.theme.AppColorPalettes
import app.theme.AppColors
import app.util5.AppUtils
import com.lorlarix.osbot.R

/**
 * Scaffold body of the device filter screen: shows a loading indicator, an error with an action button,
 * a hint when there are no homes, or the filter panel above the device list.
 */
class DeviceFilterContent(
    val items: List<*>,
    val loadingState: m0.v0_2<Boolean>,
    val errorMessage: m0.v0_2<String?>,
    val scope: ie.e_2,
    val context: Context,
    val query: m0.v0_2<String>,
    val selectedItem: m0.v0_2<*>,
    val expandedState: m0.v0_2<Boolean>,
    val filterState: m0.v0_2<Int>,
    val showEmptyState: Boolean,
    val devicesState: m0.j2_2<List<*>>,
    val selectedDevices: m0.v0_2<Set<String>?>,
    val pendingSelection: m0.v0_2<Set<String>>,
    val sortOrder: m0.j2_2<Int>,
    val filterOption: m0.j2_2<Int>,
    val groupState: m0.j2_2<Int>,
    val countState: m0.j2_2<Int>,
    val statusState: m0.j2_2<Int>,
    val typeState: m0.j2_2<Int>,
    val onSelect: w0.t_2<*>,
    val onDismiss: w0.t_2<*>
) : Function3<w.p0_2, m0.o, Int, Unit> {
    /**
     * Builds dirty from changed and either skips the body or lays out the outer box with one of
     * the branches inside it.
     */
    override fun invoke(paddingValues: w.p0_2, composer: m0.o, changed: Int) {
        val centerHorizontally = y0.b_2.x
        val center = y0.b_2.o
        var dirty = changed
        // When bits 1 to 3 of changed (mask 14) are clear, dirty gains 4 if
        // composer.f(paddingValues) is true and 2 otherwise. The skip then needs dirty and 91 to
        // equal 18 and composer.z() to be true. Example: changed 16 gives 16 or 2 = 18, and 18 and
        // 91 = 18, so the body can be skipped. If composer.f returns true, dirty is 20, 20 and 91
        // = 16, and the body runs.
        if ((changed and 14) == 0) {
            dirty = dirty or (if (composer.f(paddingValues)) 4 else 2)
        }
        // Nothing changed and recomposition may be skipped
        if ((dirty and 91) == 18 && composer.z()) {
            composer.L()
        } else {
            // fillMaxSize is reused below as the modifier of the list column, the centered
            // no-match box and the list box.
            val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.c
            // The outer box takes the full size padded by the caller's paddingValues, so every
            // branch sits inside that padding.
            val contentModifier = androidx.compose.foundation.layout.b_2.h(
                fillMaxSize,
                paddingValues
            )
            composer.Q(733328855)
            val contentPolicy = w.n_2.c(y0.b_2.k, false, composer)
            composer.Q(-1323940314)
            // Read before composer.T(); at the end of this block it is compared against
            // composer.H() to decide whether recordAndApply runs.
            val contentKey = composer.P
            val contentLocals = composer.n()
            val contentFactory = t1.i_2.b
            val contentMaterialized = r1.x0_2.h(contentModifier)
            composer.T()
            // composer.O chooses between passing contentFactory to composer.m and calling
            // composer.f0. Every layout block below makes the same choice with this same
            // contentFactory.
            if (composer.O) {
                composer.m(contentFactory)
            } else {
                composer.f0()
            }
            val setMeasurePolicy = t1.i_2.e
            // Policy and locals are applied in this order through m0.p_2.Q. setMeasurePolicy,
            // setLocals and setKeyHash are fetched once here and reused by every nested block.
            m0.p_2.Q(contentPolicy, composer, setMeasurePolicy)
            val setLocals = t1.i_2.d
            m0.p_2.Q(contentLocals, composer, setLocals)
            val setKeyHash = t1.i_2.f
            // recordAndApply runs when composer.O is set or the value from composer.H() differs
            // from contentKey. When both tests are false, the step is skipped.
            if (composer.O || (contentKey != composer.H())) {
                ComposeUtils.recordAndApply(contentKey, composer, contentKey, setKeyHash)
            }
            ComposeUtils.invokeAndRecord(composer, contentMaterialized, composer, 0, 2058660585)
            // Read once per call. Because the branches are chosen from this value first, a true
            // loadingState hides both the error and the list.
            val isLoading = loadingState.value
            val modifierCompanion = y0.l_2.a
            val columnScope = androidx.compose.foundation.layout.a_2.a

            // Each branch opens with composer.Q using a key that no other branch uses and ends
            // with composer.r(false).
            if (isLoading) {
                composer.Q(1380717986)
                val loadingModifier = columnScope.a(modifierCompanion, center)
                j0.p4_2.a(
                    loadingModifier,
                    0L,
                    0.0f,
                    0L,
                    0,
                    composer,
                    0,
                    30
                )
                composer.r(false)
            } else {
                // Checked only when not loading. A non-null message selects the error branch even
                // when items is empty.
                val errorText = errorMessage.value
                if (errorText != null) {
                    composer.Q(1380718137)
                    val errorContainerModifier = androidx.compose.foundation.layout.b_2.i(
                        columnScope.a(modifierCompanion, center),
                        32
                    )
                    composer.Q(-483455358)
                    // The error column stacks its children with the w.i_2.c arrangement and
                    // centerHorizontally. The empty-homes column in the next branch uses the same
                    // pair.
                    val containerPolicy = w.r_2.a(
                        w.i_2.c,
                        centerHorizontally,
                        composer
                    )
                    composer.Q(-1323940314)
                    val containerKey = composer.P
                    val containerLocals = composer.n()
                    val containerMaterialized = r1.x0_2.h(errorContainerModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(contentFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(containerPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(containerLocals, composer, setLocals)
                    if (composer.O || (containerKey != composer.H())) {
                        ComposeUtils.recordAndApply(containerKey, composer, containerKey, setKeyHash)
                    }
                    // Unlike the outer box, this block invokes the materialized lambda directly
                    // and then calls composer.Q(2058660585), the key passed to invokeAndRecord
                    // elsewhere. The no-match row does the same.
                    containerMaterialized.invoke(m0.t1_2(composer), composer, 0)
                    composer.Q(2058660585)
                    val warningIcon = sa.a_2.s()
                    val warningIconModifier = androidx.compose.foundation.layout.c_2.l(modifierCompanion, 48)
                    composer.Q(-2042549896)
                    // Read through AppColorPalettes.compositionLocal inside its own Q/r(false)
                    // pair. The cast throws ClassCastException if the local holds anything other
                    // than AppColors. Every colour lookup in this class follows this pattern.
                    val warningPalette = composer.k(AppColorPalettes.compositionLocal) as AppColors
                    composer.r(false)
                    j0.p2.b(
                        warningIcon,
                        null,
                        warningIconModifier,
                        warningPalette.dangerText,
                        composer,
                        432,
                        0
                    )
                    // Spacer heights come from dimension resources converted by
                    // AppUtils.getDimensionDp: spacing_m between the icon and the message, and
                    // spacing_l before the button.
                    sa.a_2.e(
                        composer,
                        androidx.compose.foundation.layout.c_2.f(
                            modifierCompanion,
                            AppUtils.getDimensionDp(R.dimen.spacing_m, composer)
                        )
                    )
                    // Read again from the state. The !! relies on the non-null test at the start
                    // of this branch.
                    val warningMessage = errorMessage.value!!
                    // The value is cast to j0.v7_2 and its k field is passed as the text style.
                    // The no-match text at the end passes null in that slot instead.
                    val typography = (composer.k(j0.x7_2.a) as j0.v7_2).k
                    composer.Q(-2042549896)
                    val errorTextColor = composer.k(AppColorPalettes.compositionLocal) as AppColors
                    composer.r(false)
                    j0.t7_2.b(
                        warningMessage,
                        null,
                        errorTextColor.dangerText,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        typography,
                        composer,
                        0,
                        0,
                        65530
                    )
                    sa.a_2.e(
                        composer,
                        androidx.compose.foundation.layout.c_2.f(
                            modifierCompanion,
                            AppUtils.getDimensionDp(R.dimen.spacing_l, composer)
                        )
                    )
                    // The action receives scope, context and six state holders, including
                    // loadingState and errorMessage, so it has access to the same holders that
                    // chose this branch.
                    val errorAction = ErrorButtonAction(
                        scope,
                        context,
                        loadingState,
                        errorMessage,
                        query,
                        selectedItem,
                        expandedState,
                        filterState
                    )
                    // errorAction is the first argument and DeviceFilterSingletons.buttonContent
                    // the content, with fixed flags 805306368 and 510.
                    j0.v1.t(errorAction, null, false, null, null, null, null, DeviceFilterSingletons.buttonContent, composer, 805306368, 510)
                    // Matches the error column opened at the start of this branch. Each layout
                    // block in this class ends with one such call.
                    ComposeUtils.recordBooleans(composer, false, true, false, false)
                    composer.r(false)
                } else if (items.isEmpty()) {
                    composer.Q(1380719030)
                    val emptyContainerModifier = androidx.compose.foundation.layout.b_2.i(
                        columnScope.a(modifierCompanion, center),
                        32
                    )
                    composer.Q(-483455358)
                    val emptyPolicy = w.r_2.a(
                        w.i_2.c,
                        centerHorizontally,
                        composer
                    )
                    composer.Q(-1323940314)
                    val emptyKey = composer.P
                    val emptyLocals = composer.n()
                    val emptyMaterialized = r1.x0_2.h(emptyContainerModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(contentFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(emptyPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(emptyLocals, composer, setLocals)
                    if (composer.O || (emptyKey != composer.H())) {
                        ComposeUtils.recordAndApply(emptyKey, composer, emptyKey, setKeyHash)
                    }
                    ComposeUtils.invokeAndRecord(composer, emptyMaterialized, composer, 0, 2058660585)
                    // Devices icon, built once and cached
                    val emptyIcon = lf.l_2.a_4 ?: run {
                        // On the first call lf.l_2.a_4 is null, so the vector is built: the
                        // builder takes 24.0f for all four size arguments and one path of three
                        // segments, each ended by path.b(), filled with fillBrush.
                        val iconBuilder = i1.e_2("Filled.Devices", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val pathFillType = i1.i0_2.a
                        val fillBrush = e1.l0_2(e1.t_2.b)
                        val path = i1.g_2(0)
                        path.i(4.0f, 6.0f)
                        path.f(18.0f)
                        path.g(22.0f, 4.0f)
                        path.g(4.0f, 4.0f)
                        path.d(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                        path.n(11.0f)
                        path.g(0.0f, 17.0f)
                        path.n(3.0f)
                        path.f(14.0f)
                        path.n(-3.0f)
                        path.g(4.0f, 17.0f)
                        path.g(4.0f, 6.0f)
                        path.b()
                        path.i(23.0f, 8.0f)
                        path.f(-6.0f)
                        path.d(-0.55f, 0.0f, -1.0f, 0.45f, -1.0f, 1.0f)
                        path.n(10.0f)
                        path.d(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                        path.f(6.0f)
                        path.d(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                        path.g(24.0f, 9.0f)
                        path.d(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
                        path.b()
                        path.i(22.0f, 17.0f)
                        path.f(-4.0f)
                        path.n(-7.0f)
                        path.f(4.0f)
                        path.n(7.0f)
                        path.b()
                        i1.e_2.a(iconBuilder, path.k, fillBrush)
                        // The built value is stored in lf.l_2.a_4 through also before it is
                        // returned, so this run block executes only while that field is null.
                        iconBuilder.b().also {
                            lf.l_2.a_4 = it
                        }
                    }
                    val emptyIconModifier = androidx.compose.foundation.layout.c_2.l(modifierCompanion, 48)
                    composer.Q(-2042549896)
                    val emptyPalette = composer.k(AppColorPalettes.compositionLocal) as AppColors
                    composer.r(false)
                    // The icon and the hint text both use textHint, while the error branch used
                    // dangerText for its icon and message.
                    j0.p2.b(
                        emptyIcon,
                        null,
                        emptyIconModifier,
                        emptyPalette.textHint,
                        composer,
                        432,
                        0
                    )
                    // LayoutHelpers.dimensionSpacer takes spacing_s directly, whereas the error
                    // branch built its spacers with sa.a_2.e and getDimensionDp.
                    LayoutHelpers.dimensionSpacer(R.dimen.spacing_s, composer, modifierCompanion, composer)
                    // The hint text comes from the device_filter_no_homes string resource through
                    // zd.t_2.I.
                    val emptyText = zd.t_2.I(R.string.device_filter_no_homes, composer)
                    composer.Q(-2042549896)
                    val emptyTextColor = composer.k(AppColorPalettes.compositionLocal) as AppColors
                    composer.r(false)
                    val emptyTypography = (composer.k(j0.x7_2.a) as j0.v7_2).k
                    j0.t7_2.b(
                        emptyText,
                        null,
                        emptyTextColor.textHint,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        emptyTypography,
                        composer,
                        0,
                        0,
                        65530
                    )
                    ComposeUtils.recordBooleans(composer, false, true, false, false)
                    composer.r(false)
                } else {
                    composer.Q(1380719769)
                    composer.Q(-483455358)
                    // Kept in a variable because the no-match column reuses it. This column aligns
                    // with y0.b_2.w rather than centerHorizontally.
                    val topArrangement = w.i_2.c
                    val listPolicy = w.r_2.a(
                        topArrangement,
                        y0.b_2.w,
                        composer
                    )
                    composer.Q(-1323940314)
                    val listKey = composer.P
                    val listLocals = composer.n()
                    val listMaterialized = r1.x0_2.h(fillMaxSize)
                    composer.T()
                    if (composer.O) {
                        composer.m(contentFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(listPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(listLocals, composer, setLocals)
                    if (composer.O || (listKey != composer.H())) {
                        ComposeUtils.recordAndApply(listKey, composer, listKey, setKeyHash)
                    }
                    ComposeUtils.invokeAndRecord(composer, listMaterialized, composer, 0, 2058660585)
                    composer.Q(-2042549896)
                    val listColors = composer.k(AppColorPalettes.compositionLocal) as AppColors
                    composer.r(false)
                    // The panel gets selectedDevices, pendingSelection, the five int state holders
                    // and filterState. filterState is also handed to ErrorButtonAction and
                    // ClickHandler, so all three share one holder.
                    val filterPanel = FilterPanelContent(
                        selectedDevices,
                        pendingSelection,
                        sortOrder,
                        filterOption,
                        groupState,
                        countState,
                        statusState,
                        typeState,
                        filterState
                    )
                    // The panel is wrapped through u0.f_2.b with a fixed key and passed as the
                    // content argument, with listColors.cardBg as the colour.
                    j0.s6_2.a(
                        null,
                        null,
                        listColors.cardBg,
                        0L,
                        0,
                        0.0f,
                        null,
                        u0.f_2.b(composer, 16364596, filterPanel),
                        composer,
                        12607488,
                        107
                    )
                    // The no-match message needs both an empty devicesState and a true
                    // showEmptyState. When devices are empty but the flag is false, the else
                    // branch still builds the list over the empty value.
                    if (devicesState.value.isEmpty() && showEmptyState) {
                        composer.Q(-1707890775)
                        // The centered box takes fillMaxSize through w.s_2.a and builds its policy
                        // with center. The column inside it uses the plain modifierCompanion.
                        val centeredModifier = w.s_2.a(fillMaxSize)
                        composer.Q(733328855)
                        val centeredPolicy = w.n_2.c(center, false, composer)
                        composer.Q(-1323940314)
                        val centeredKey = composer.P
                        val centeredLocals = composer.n()
                        val centeredMaterialized = r1.x0_2.h(centeredModifier)
                        composer.T()
                        if (composer.O) {
                            composer.m(contentFactory)
                        } else {
                            composer.f0()
                        }
                        m0.p_2.Q(centeredPolicy, composer, setMeasurePolicy)
                        m0.p_2.Q(centeredLocals, composer, setLocals)
                        if (composer.O || (centeredKey != composer.H())) {
                            ComposeUtils.recordAndApply(centeredKey, composer, centeredKey, setKeyHash)
                        }
                        ComposeUtils.invokeAndRecord(composer, centeredMaterialized, composer, 0, 2058660585)
                        composer.Q(-483455358)
                        val emptyRowPolicy = w.r_2.a(
                            topArrangement,
                            centerHorizontally,
                            composer
                        )
                        composer.Q(-1323940314)
                        val emptyRowKey = composer.P
                        val emptyRowLocals = composer.n()
                        val emptyRowMaterialized = r1.x0_2.h(modifierCompanion)
                        composer.T()
                        if (composer.O) {
                            composer.m(contentFactory)
                        } else {
                            composer.f0()
                        }
                        m0.p_2.Q(emptyRowPolicy, composer, setMeasurePolicy)
                        m0.p_2.Q(emptyRowLocals, composer, setLocals)
                        if (composer.O || (emptyRowKey != composer.H())) {
                            ComposeUtils.recordAndApply(emptyRowKey, composer, emptyRowKey, setKeyHash)
                        }
                        emptyRowMaterialized.invoke(m0.t1_2(composer), composer, 0)
                        composer.Q(2058660585)
                        val noResultsIcon = e5.f_2.u()
                        val noResultsModifier = androidx.compose.foundation.layout.c_2.l(modifierCompanion, 48)
                        composer.Q(-2042549896)
                        val noResultsPalette = composer.k(AppColorPalettes.compositionLocal) as AppColors
                        composer.r(false)
                        j0.p2.b(
                            noResultsIcon,
                            null,
                            noResultsModifier,
                            noResultsPalette.textHint,
                            composer,
                            432,
                            0
                        )
                        sa.a_2.e(
                            composer,
                            androidx.compose.foundation.layout.c_2.f(
                                modifierCompanion,
                                AppUtils.getDimensionDp(R.dimen.spacing_s, composer)
                            )
                        )
                        composer.Q(-2042549896)
                        val noResultsColor = composer.k(AppColorPalettes.compositionLocal) as AppColors
                        composer.r(false)
                        // The message is a fixed literal, not a string resource like the no-homes
                        // hint, and it takes no typography.
                        j0.t7_2.b(
                            "未找到匹配项",
                            null,
                            noResultsColor.textHint,
                            0L,
                            null,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            null,
                            composer,
                            6,
                            0,
                            131066
                        )
                        // One call for each layout opened in this branch: the inner column first,
                        // then the centered box around it.
                        ComposeUtils.recordBooleans(composer, false, true, false, false)
                        ComposeUtils.recordBooleans(composer, false, true, false, false)
                        composer.r(false)
                    } else {
                        composer.Q(-1707889998)
                        val listBoxModifier = w.s_2.a(fillMaxSize)
                        // The content padding values 12, 6, 12, 6 and the spacing of 2 go to
                        // bg.e_2.H together with listBoxModifier and the cached content.
                        val listPadding = w.q0_2(12.0f, 6.0f, 12.0f, 6.0f)
                        val itemSpacing = w.f_2(2)
                        composer.Q(-1707889592)
                        // Rebuild the list content only when the devices or the empty-state flag change
                        val rememberInvalid = composer.f(devicesState) or composer.g(showEmptyState)
                        var cachedHandler = composer.H()
                        // A new ClickHandler is made when either input changed or composer.H()
                        // returns m0.k_2.a; it is then stored with composer.c0, and otherwise the
                        // stored one is reused. onSelect, onDismiss, pendingSelection and
                        // filterState are not part of this test, so a reused handler keeps the
                        // ones captured when it was made.
                        if (rememberInvalid || (cachedHandler == m0.k_2.a)) {
                            cachedHandler = ClickHandler(
                                devicesState,
                                onSelect,
                                onDismiss,
                                showEmptyState,
                                pendingSelection,
                                filterState
                            )
                            composer.c0(cachedHandler)
                        }
                        // Unchecked cast: a stored value that is not a Function1 throws
                        // ClassCastException here.
                        val listContent = cachedHandler as Function1<*, *>
                        composer.r(false)
                        bg.e_2.H(listBoxModifier, null, listPadding, itemSpacing, null, null, false, listContent, composer, 24960, 234)
                        composer.r(false)
                    }
                    // Matches the list column opened at the start of this branch, after either the
                    // no-match box or the list.
                    ComposeUtils.recordBooleans(composer, false, true, false, false)
                    composer.r(false)
                }
            }
            // Matches the outer box. It runs on every call that did not skip, after whichever
            // branch was taken.
            ComposeUtils.recordBooleans(composer, false, true, false, false)
        }
    }
}

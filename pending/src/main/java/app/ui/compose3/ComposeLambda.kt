/*
 * Runs one of many composable bodies or layout-measure bodies, picked by kind, with first and
 * second as the captured values. Most kinds treat arg1 as the composer o and arg2 as an Int of
 * change flags, and return unit. Kinds 4 and 5 instead update a Ref passed in first or second, and
 * kinds 10 and 15 return a measure result. Kind 10 creates a kind 9 instance to hand its content
 * to the layout, so those two kinds depend on each other. The secondary constructors fix kind so
 * callers never pass it.
 */
package app.ui.compose3

import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import be.v_2
import call.CallInfo
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.chat.ChatViewModel
import com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel
import com.lorlarix.osbot.ui.settings.s_2
import e1.e0_2
import ed.w_2
import g2.k_2
import app.call.ui.j0_2
import app.call.ui.k1_2
import app.call.ui.n1_2
import app.call.ui.p2
import app.call.ui.p4_2
import app.call.ui.t7_2
import app.call.ui.v1
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import app.task.coroutine.j2_2
import app.task.coroutine.o
import app.task.coroutine.p_2
import app.task.coroutine.t1_2
import app.task.coroutine.v0_2
import app.task.coroutine.z0_2
import app.chat.ui.z_2
import app.component.g_2
import r1.h0
import r1.i0_2
import r1.x0_2
import sd.e_2
import tasks.TasksUiState
import app.theme.AppColors
import theme.AppTypography
import theme.LocalAppColors
import app.auth3.b1_2
import u0.f_2
import app.platform.s0_2
import app.platform.u_2
import ui.ChatScreen
import ui.SettingsItem
import app.layout.r_2
import app.layout.u0_2
import app.util5.q_2
import y0.l_2

/**
 * Composable content and layout lambdas of several screens; [kind] picks the one to run.
 */
class ComposeLambda(val kind: Int, val first: Any?, val second: Any?) : Lambda<Any?>(2), e_2 {

    /**
     * Each branch casts arg1, arg2, first and second to the types it expects, so a value of the
     * wrong type for the chosen kind fails at the cast. Every branch except 10 and 15 returns the
     * shared unit value.
     */
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        // These three values are read once and shared by all branches. modifier is the base that
        // every child modifier is built on, and backgroundShape is used by the bars of kinds 8 and
        // 11.
        val backgroundShape = e0_2.a
        val modifier = l_2.a
        val unit = w_2.a
        // Any kind outside 0..15 falls to the else branch, so that branch also runs for negative
        // or larger values.
        when (kind) {
            0 -> {
                val composer = arg1 as o
                // The body is skipped only when the masked flags equal 2 and composer.z() holds.
                // For example, 2 and 11 gives 2, and 6 and 11 also gives 2, so both can skip; 3
                // and 11 gives 3, so the body always runs.
                if (((arg2 as Number).toInt() and 0b1011) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // Two content slots are built with f_2.b under fixed int keys and placed in
                    // the first and third argument positions. The other slots are null, and the
                    // last argument is a constant flag value.
                    j0_2.c(
                        f_2.b(composer, -1120341661, s_2(first as String, 11)),
                        null,
                        f_2.b(composer, -1100800539, v_2(26, second as g_2)),
                        null,
                        null,
                        null,
                        composer,
                        0b110000110
                    )
                }
                return unit
            }
            1 -> {
                val composer = arg1 as o
                val changed = (arg2 as Number).toInt()
                // The same skip test as kind 0. When it holds, nothing below is emitted for this
                // call.
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The outer column modifier is built from the spacing_l dimension. Only the
                    // column uses it, and the inner row starts from the plain base modifier.
                    val columnModifier = androidx.compose.foundation.layout.b_2.i(modifier, q_2.i(R.dimen.spacing_l, composer))
                    val callInfo = first as CallInfo
                    val elapsedState = second as j2_2
                    composer.Q(-483455358)
                    // The column is emitted in a fixed sequence: policy, Q keys, node creation
                    // through m or f0, measure policy, locals, hash, then content through z_2.B.
                    // The row, box and column blocks below repeat that sequence, so a change to
                    // one should keep the same order.
                    val columnPolicy = r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val columnHash = composer.P
                    val columnLocals = composer.n()
                    val nodeFactory = t1.i_2.b
                    val columnContent = x0_2.h(columnModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    // setMeasurePolicy, setLocals and setHash are the three t1.i_2 setters. They
                    // are kept in locals so the nested row can reuse them.
                    p_2.Q(columnPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    p_2.Q(columnLocals, composer, setLocals)
                    val setHash = t1.i_2.f
                    // The hash is written again through z_2.w only when composer.O holds or the
                    // stored H() value differs from columnHash. On other calls that step is
                    // skipped.
                    if (composer.O || composer.H() != columnHash) {
                        z_2.w(columnHash, composer, columnHash, setHash)
                    }
                    // Everything emitted after this call, up to the matching z_2.C at the end of
                    // the branch, becomes the column's content.
                    z_2.B(composer, columnContent, composer, 0, 2058660585)
                    val centerVertically = y0.b_2.u
                    composer.Q(693286680)
                    // The inner row uses the vertical-centre alignment, so the indicator glyph and
                    // the status text line up on one axis.
                    val rowPolicy = u0_2.a(w.i_2.a, centerVertically, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val rowContent = x0_2.h(modifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    p_2.Q(rowLocals, composer, setLocals)
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, setHash)
                    }
                    z_2.B(composer, rowContent, composer, 0, 2058660585)
                    // The first row child is a fixed glyph at size 12, using default colour and
                    // weight.
                    t7_2.b(
                        "\ud83d\udfe2", null, 0L, ua.e_2.D(12), null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        null, composer, 3078, 0, 131062
                    )
                    val spacing = 6f
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifier, spacing))
                    // The status text uses a fixed ARGB colour constant rather than a value from
                    // AppColors, so it does not follow the theme.
                    val activeColor = e0_2.c(4278241363L)
                    val statusSize = ua.e_2.D(13)
                    val fontWeight = k_2.n
                    // The status label is bold (k_2.n) at size 13, and that weight is reused for
                    // the title below.
                    t7_2.b(
                        "\u6b63\u5728\u901a\u8bdd\u4e2d", null, activeColor, statusSize, fontWeight, null, 0L, null, 0L,
                        0, false, 0, 0, null, null, composer, 200070, 0, 131026
                    )
                    // This z_2.C closes the status row before the spacer, so the spacer and the
                    // following texts sit in the column, not the row.
                    z_2.C(composer, false, true, false, false)
                    // The same 6f value is passed to c_2.o inside the row and to c_2.f here in the
                    // column.
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, spacing))
                    val name = callInfo.name
                    val number = callInfo.number
                    // When name is null, number fills both sides. For example, with name null and
                    // number "555", the title is "555", the separator, then "555".
                    val title = (name ?: number) + " \u00b7 " + number
                    composer.Q(-2042549896)
                    val localColors = LocalAppColors
                    // Colours are read through composer.k from LocalAppColors inside a
                    // Q(-2042549896)/r(false) pair. The same pair is repeated before each colour
                    // read in this file.
                    val titleColors = composer.k(localColors) as AppColors
                    composer.r(false)
                    t7_2.b(
                        title, null, titleColors.textPrimary, ua.e_2.D(16), fontWeight, null, 0L, null, 0L, 0, false,
                        0, 0, null, null, composer, 199680, 0, 131026
                    )
                    // A direction of exactly "INCOMING" picks the first label, and any other
                    // value, including null, picks the second. The elapsed value is narrowed from
                    // Long to Int before rc.a_2.i formats it, so values beyond the Int range wrap.
                    val detail = (if (callInfo.direction == "INCOMING") "AI\u63a5\u542c" else "AI\u62e8\u6253") +
                        " \u00b7 \u5df2\u8fdb\u884c " + rc.a_2.i((elapsedState.value as Number).toLong().toInt())
                    composer.Q(-2042549896)
                    val detailColors = composer.k(localColors) as AppColors
                    composer.r(false)
                    t7_2.b(
                        detail, null, detailColors.textSecondary, ua.e_2.D(13), null, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, composer, 3072, 0, 131058
                    )
                    z_2.C(composer, false, true, false, false)
                }
                return unit
            }
            2 -> {
                val composer = arg1 as o
                (arg2 as Number).toInt()
                // The call is forwarded with no skip check, so it runs on every call. arg2 is cast
                // but its value is not used, and p_2.S(1) is passed in its place.
                sa.a_2.b(first as e4.p_2, second as CallSettingsViewModel, composer, p_2.S(1))
                return unit
            }
            3 -> {
                val composer = arg1 as o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The row modifier is built from c_2.e with 1.0f, then the
                    // setting_list_min_height dimension, then the spacing_l and
                    // voice_option_padding_vertical dimensions. All dimensions are read from
                    // resources on each composition.
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(
                        androidx.compose.foundation.layout.c_2.b(
                            androidx.compose.foundation.layout.c_2.e(modifier, 1.0f),
                            0.0f,
                            q_2.i(R.dimen.setting_list_min_height, composer),
                            1
                        ),
                        q_2.i(R.dimen.spacing_l, composer),
                        q_2.i(R.dimen.voice_option_padding_vertical, composer)
                    )
                    val centerVertically = y0.b_2.u
                    val title = first as String
                    val value = second as String?
                    composer.Q(693286680)
                    val rowPolicy = u0_2.a(w.i_2.a, centerVertically, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    p_2.Q(rowPolicy, composer, t1.i_2.e)
                    p_2.Q(rowLocals, composer, t1.i_2.d)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, setHash)
                    }
                    // Unlike kind 1, the content is entered through z_2.x with a t1_2 wrapper
                    // around the composer.
                    z_2.x(0, rowContent, t1_2(composer), composer, 2058660585)
                    val titleSize = ua.e_2.G(q_2.i(R.dimen.text_headline1, composer), 4294967296L)
                    val fontWeight = k_2.n
                    composer.Q(-2042549896)
                    val localColors = LocalAppColors
                    val titleColors = composer.k(localColors) as AppColors
                    composer.r(false)
                    val titleColor = titleColors.textPrimary
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // The title carries a weight of 1.0 and is the only weighted child, so it
                    // takes all spare width. This pushes the optional value and the chevron to the
                    // end of the row.
                    t7_2.b(
                        title, LayoutWeightElement(true, 1.0f), titleColor, titleSize, fontWeight, null, 0L, null, 0L,
                        0, false, 0, 0, null, null, composer, 196608, 0, 131024
                    )
                    composer.Q(-1883254825)
                    // When value is null, neither the value text nor its spacer is emitted, so the
                    // chevron follows the title directly. The Q(-1883254825) group around this
                    // block is closed by the r(false) after it in both cases.
                    if (value != null) {
                        val valueSize = ua.e_2.G(q_2.i(R.dimen.text_body2, composer), 4294967296L)
                        composer.Q(-2042549896)
                        val valueColors = composer.k(localColors) as AppColors
                        composer.r(false)
                        t7_2.b(
                            value, null, valueColors.textTertiary, valueSize, null, null, 0L, null, 0L, 0, false, 0,
                            0, null, null, composer, 0, 0, 131058
                        )
                        sa.a_2.e(
                            composer,
                            androidx.compose.foundation.layout.c_2.o(modifier, q_2.i(R.dimen.spacing_s, composer))
                        )
                    }
                    // This r(false) must stay outside the if, because the Q(-1883254825) before
                    // the if runs whether or not value is null.
                    composer.r(false)
                    // The chevron icon has no content description and is sized by the icon_s
                    // dimension.
                    p2.a(
                        vf.g_2.K(R.drawable.ic_chevron_right, composer), null,
                        androidx.compose.foundation.layout.c_2.l(modifier, q_2.i(R.dimen.icon_s, composer)),
                        e1.t_2.g, composer, 3128
                    )
                    z_2.C(composer, false, true, false, false)
                }
                return unit
            }
            4 -> {
                // Kind 4 takes an o1.r_2 change and a d1.c_2 value rather than a composer, and
                // returns unit.
                val change = arg1 as o1.r_2
                val offset = (arg2 as d1.c_2).a
                // p1.f_2.a receives the change before change.a() is called on it. The offset is
                // stored into the LongRef only after both calls, so a reader of the Ref sees the
                // offset from the latest call.
                p1.f_2.a(first as p1.e_2, change)
                change.a()
                (second as Ref.LongRef).element = offset
                return unit
            }
            5 -> {
                // The second float is converted but not used. Only the first drives the update.
                val value = (arg1 as Number).toFloat()
                (arg2 as Number).toFloat()
                val previous = first as Ref.FloatRef
                val last = previous.element
                // Only the difference from the stored value is passed to second.a. For example,
                // with a stored 10 and value 14, a receives 4, and the Ref then holds a's result
                // plus 10.
                previous.element = (second as b1_2).a(value - last) + last
                return unit
            }
            6 -> {
                val composer = arg1 as o
                (arg2 as Number).toInt()
                // The call is forwarded with no skip check, passing p_2.S(9) as the flag argument.
                // The cast of second to e_2 requires that value to implement the same interface
                // this class implements.
                s0_2.a(first as u_2, second as e_2, composer, p_2.S(9))
                return unit
            }
            7 -> {
                val composer = arg1 as o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val onWithdraw = first as g_2
                    val context = second as Context
                    composer.Q(-483455358)
                    val columnPolicy = r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val columnHash = composer.P
                    val columnLocals = composer.n()
                    val nodeFactory = t1.i_2.b
                    val columnContent = x0_2.h(modifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    p_2.Q(columnPolicy, composer, t1.i_2.e)
                    p_2.Q(columnLocals, composer, t1.i_2.d)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != columnHash) {
                        z_2.w(columnHash, composer, columnHash, setHash)
                    }
                    z_2.x(0, columnContent, t1_2(composer), composer, 2058660585)
                    // The three items appear in column order. The first two get handlers built
                    // from context with the tags 4 and 5, and the third uses the onWithdraw
                    // handler from first.
                    SettingsItem(
                        zd.t_2.I(R.string.privacy_user_agreement, composer),
                        com.lorlarix.osbot.ui.settings.r_2(context, 4), composer, 0
                    )
                    SettingsItem(
                        zd.t_2.I(R.string.privacy_policy, composer),
                        com.lorlarix.osbot.ui.settings.r_2(context, 5), composer, 0
                    )
                    // The withdraw item calls the captured onWithdraw directly, with no context
                    // wrapper.
                    SettingsItem(zd.t_2.I(R.string.privacy_withdraw_consent, composer), onWithdraw, composer, 0)
                    z_2.C(composer, false, true, false, false)
                }
                return unit
            }
            8 -> {
                val composer = arg1 as o
                val changed = (arg2 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The bar fills the full width, takes colors.background under backgroundShape,
                    // and has horizontal padding 20f and vertical padding from spacing_s.
                    val fillWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(-2042549896)
                    val localColors = LocalAppColors
                    val colors = composer.k(localColors) as AppColors
                    composer.r(false)
                    val barModifier = androidx.compose.foundation.layout.b_2.j(
                        u9.a_2.E(androidx.compose.foundation.a_2.b(fillWidth, colors.background, backgroundShape)),
                        20f,
                        q_2.i(R.dimen.spacing_s, composer)
                    )
                    val centerVertically = y0.b_2.u
                    val start = w.i_2.a
                    val spacing = q_2.i(R.dimen.spacing_s, composer)
                    val arrangement = w.f_2(spacing)
                    val onBack = first as g_2
                    val pageState = second as z0_2
                    composer.Q(693286680)
                    // The row arrangement spaces children by spacing_s and centres them
                    // vertically. start is computed but the arrangement built from spacing_s is
                    // what the policy uses.
                    val rowPolicy = u0_2.a(arrangement, centerVertically, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = x0_2.h(barModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    p_2.Q(rowLocals, composer, setLocals)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, setHash)
                    }
                    z_2.B(composer, rowContent, composer, 0, 2058660585)
                    val buttonSize = 40f
                    // The back button is a 40f square modifier combined with b0.e_2.a before it is
                    // made clickable.
                    val buttonModifier = vf.g_2.q(androidx.compose.foundation.layout.c_2.l(modifier, buttonSize), b0.e_2.a)
                    composer.Q(1825876212)
                    // Only onBack is checked for change. pageState is captured when the handler is
                    // built, so a new pageState instance with the same onBack keeps the stored
                    // handler.
                    val backChanged = composer.h(onBack)
                    var remembered = composer.H()
                    // The click handler is remembered until the back action changes.
                    if (backChanged || remembered === m0.k_2.a) {
                        remembered = r6.d_2(11, onBack, pageState)
                        composer.c0(remembered)
                    }
                    val onClick = remembered as sd.a_2
                    composer.r(false)
                    // The click handler is attached to the button modifier, and the box built
                    // below uses that modifier, so the whole 40f area responds to clicks.
                    val clickableModifier = androidx.compose.foundation.a_2.e(7, onClick, buttonModifier, false)
                    val center = y0.b_2.o
                    composer.Q(733328855)
                    val boxPolicy = w.n_2.c(center, false, composer)
                    composer.Q(-1323940314)
                    val boxHash = composer.P
                    val boxLocals = composer.n()
                    val boxContent = x0_2.h(clickableModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    p_2.Q(boxPolicy, composer, setMeasurePolicy)
                    p_2.Q(boxLocals, composer, setLocals)
                    if (composer.O || composer.H() != boxHash) {
                        z_2.w(boxHash, composer, boxHash, setHash)
                    }
                    z_2.B(composer, boxContent, composer, 0, 2058660585)
                    p2.a(
                        vf.g_2.K(R.drawable.ic_nav_back, composer), zd.t_2.I(R.string.navigate_back, composer),
                        androidx.compose.foundation.layout.c_2.l(modifier, 26f), e1.t_2.g, composer, 3464
                    )
                    z_2.C(composer, false, true, false, false)
                    composer.Q(1825876771)
                    // The title text is shown only while pageState.d() returns 0. For any other
                    // value the text is empty, but the weighted slot still takes up its width.
                    val title = if (pageState.d() == 0) zd.t_2.I(R.string.privacy_withdraw_title, composer) else ""
                    composer.r(false)
                    val titleSize = ua.e_2.D(20)
                    val fontWeight = k_2.n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(localColors) as AppColors
                    composer.r(false)
                    val titleColor = titleColors.textPrimary
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // The title is weighted 1.0 and limited by the 1 and 2 values in the text
                    // options. Its width is whatever remains after the two 40f side elements.
                    t7_2.b(
                        title, LayoutWeightElement(true, 1.0f), titleColor, titleSize, fontWeight, null, 0L,
                        m2.i_2(3), 0L, 2, false, 1, 0, null, null, composer, 199680, 3120, 120272
                    )
                    // A 40f spacer mirrors the 40f back button, so the weighted title area has
                    // equal width on both sides.
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.l(modifier, buttonSize))
                    // These four r calls follow the last row child. Any new child must be added
                    // before them to stay inside the row.
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                }
                return unit
            }
            9 -> {
                val composer = arg1 as o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    (first as u0.a_2).invoke(second as w.q_2, composer, 0)
                }
                return unit
            }
            10 -> {
                // Kind 10 is a measure body: arg1 is the measure scope and arg2 carries the
                // constraints. It returns a measure result, not unit.
                val scope = arg1 as r1.b1_2
                val constraints = (arg2 as n2.a_2).a
                val boxScope = w.q_2(scope, constraints)
                // A new kind 9 instance is created for each measure call and captures the scope
                // built from these constraints, so the content always sees the current
                // constraints.
                val content = ComposeLambda(9, second as u0.a_2, boxScope)
                // The content is wrapped in u0.a_2 with a fixed key and passed to scope.D together
                // with unit. The measurables that come back feed the policy in first.
                val measurables = scope.D(unit, u0.a_2(content, true, -1945019079))
                // The policy in first does the measuring, and its result is returned unchanged as
                // this lambda's value.
                return (first as h0).e(scope, measurables, constraints)
            }
            11 -> {
                val composer = arg1 as o
                val changed = (arg2 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The bar fills the width and uses colors.surface, where kind 8 uses
                    // colors.background.
                    val fillWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(-2042549896)
                    val localColors = LocalAppColors
                    val colors = composer.k(localColors) as AppColors
                    composer.r(false)
                    val barBackground = u9.a_2.E(androidx.compose.foundation.a_2.b(fillWidth, colors.surface, backgroundShape))
                    // horizontalPadding (20) is also used as the size of the loading indicator,
                    // and verticalPadding (8) is also used as the row spacing and as the spacer
                    // before the indicator. Changing either value changes all of those uses.
                    val horizontalPadding = 20f
                    val verticalPadding = 8f
                    val barModifier = androidx.compose.foundation.layout.b_2.j(barBackground, horizontalPadding, verticalPadding)
                    val centerVertically = y0.b_2.u
                    val start = w.i_2.a
                    // The row children are spaced by verticalPadding, so 8 units separate the back
                    // button, the title box and the trailing spacer.
                    val arrangement = w.f_2(verticalPadding)
                    val onBack = first as sd.a_2
                    val tasksState = second as j2_2
                    composer.Q(693286680)
                    val rowPolicy = u0_2.a(arrangement, centerVertically, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = x0_2.h(barModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    p_2.Q(rowLocals, composer, setLocals)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, setHash)
                    }
                    z_2.B(composer, rowContent, composer, 0, 2058660585)
                    val buttonSize = 40f
                    val buttonModifier = androidx.compose.foundation.a_2.e(
                        7, onBack,
                        vf.g_2.q(androidx.compose.foundation.layout.c_2.l(modifier, buttonSize), b0.e_2.a), false
                    )
                    val center = y0.b_2.o
                    composer.Q(733328855)
                    val buttonPolicy = w.n_2.c(center, false, composer)
                    composer.Q(-1323940314)
                    val buttonHash = composer.P
                    val buttonLocals = composer.n()
                    val buttonContent = x0_2.h(buttonModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    p_2.Q(buttonPolicy, composer, setMeasurePolicy)
                    p_2.Q(buttonLocals, composer, setLocals)
                    if (composer.O || composer.H() != buttonHash) {
                        z_2.w(buttonHash, composer, buttonHash, setHash)
                    }
                    z_2.B(composer, buttonContent, composer, 0, 2058660585)
                    p2.a(
                        vf.g_2.K(R.drawable.ic_nav_back, composer), zd.t_2.I(R.string.navigate_back, composer),
                        androidx.compose.foundation.layout.c_2.l(modifier, 26f), e1.t_2.g, composer, 3464
                    )
                    z_2.C(composer, false, true, false, false)
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // The title box gets its weight from z_2.f with 1.0 and the same Q key used by
                    // the other boxes. Inside it, an inner row holds the title and the optional
                    // indicator.
                    val weightModifier: LayoutWeightElement = z_2.f(1.0f, true, composer, 733328855)
                    val titleBoxPolicy = w.n_2.c(center, false, composer)
                    composer.Q(-1323940314)
                    val titleBoxHash = composer.P
                    val titleBoxLocals = composer.n()
                    val titleBoxContent = x0_2.h(weightModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    p_2.Q(titleBoxPolicy, composer, setMeasurePolicy)
                    p_2.Q(titleBoxLocals, composer, setLocals)
                    if (composer.O || composer.H() != titleBoxHash) {
                        z_2.w(titleBoxHash, composer, titleBoxHash, setHash)
                    }
                    z_2.B(composer, titleBoxContent, composer, 0, 2058660585)
                    composer.Q(693286680)
                    val titleRowPolicy = u0_2.a(w.i_2.a, centerVertically, composer)
                    composer.Q(-1323940314)
                    val titleRowHash = composer.P
                    val titleRowLocals = composer.n()
                    val titleRowContent = x0_2.h(modifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    p_2.Q(titleRowPolicy, composer, setMeasurePolicy)
                    p_2.Q(titleRowLocals, composer, setLocals)
                    if (composer.O || composer.H() != titleRowHash) {
                        z_2.w(titleRowHash, composer, titleRowHash, setHash)
                    }
                    z_2.B(composer, titleRowContent, composer, 0, 2058660585)
                    val title = zd.t_2.I(R.string.tasks_title, composer)
                    val titleSize = ua.e_2.D(20)
                    val fontWeight = k_2.n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(localColors) as AppColors
                    composer.r(false)
                    t7_2.b(
                        title, null, titleColors.textPrimary, titleSize, fontWeight, null, 0L, m2.i_2(3), 0L, 2, false,
                        1, 0, null, null, composer, 199680, 3120, 120274
                    )
                    // The loading group is opened whether or not loading is in progress, and the
                    // r(false) after the two z_2.C calls closes it in both cases.
                    composer.Q(-2127087310)
                    // The loading flag is read from the current state value on each composition.
                    // The spacer and the 20-unit indicator appear only while isLoading is true.
                    if ((tasksState.value as TasksUiState).isLoading) {
                        sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifier, verticalPadding))
                        p4_2.a(
                            androidx.compose.foundation.layout.c_2.l(modifier, horizontalPadding),
                            (composer.k(n1_2.a) as k1_2).a, 2f, 0L, 0, composer, 390, 24
                        )
                    }
                    // The closing calls follow the nesting in reverse: first the inner title row,
                    // then the title box. The trailing spacer and the final z_2.C then belong to
                    // the outer bar row.
                    z_2.C(composer, false, false, true, false)
                    z_2.C(composer, false, false, true, false)
                    composer.r(false)
                    // A 40f spacer mirrors the 40f back button, so the weighted title box sits
                    // between two elements of equal width.
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.l(modifier, buttonSize))
                    z_2.C(composer, false, true, false, false)
                }
                return unit
            }
            12 -> {
                val composer = arg1 as o
                (arg2 as Number).toInt()
                ChatScreen(first as sd.a_2, second as ChatViewModel, composer, p_2.S(1))
                return unit
            }
            13 -> {
                val composer = arg1 as o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    v1.l(first as k1_2, null, AppTypography, second as u0.a_2, composer, 384)
                }
                return unit
            }
            14 -> {
                var present = false
                val composer = arg1 as o
                val changed = (arg2 as Number).toInt()
                // first supplies the items through b and a second value through a, and second is
                // the item record holding the key (a) and a cached index (c).
                val itemProvider = first as y.s_2
                val item = second as y.r_2
                val key = item.a
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The item list is fetched again on each call, so the cached index may point
                    // at a stale position.
                    val items = itemProvider.b.invoke() as x.i_2
                    var index = item.c
                    // The cached index is looked up again by key when it no longer points at this item.
                    if (index >= items.c() || items.d(index) != key) {
                        // If the key is not found, index becomes -1 and item.c keeps its old
                        // value. For example, a cached 5 with 3 items fails the bounds test, and a
                        // key found at 1 sets item.c to 1.
                        index = items.d.a(key)
                        if (index != -1) {
                            item.c = index
                        }
                    }
                    if (index != -1) {
                        present = true
                    }
                    // composer.S and composer.g receive present, so the groups recorded for the
                    // found and missing cases differ.
                    composer.S(present)
                    val groupChanged = composer.g(present)
                    if (present) {
                        // The item is rendered only when its key was found, using the possibly
                        // updated index and the provider's a value.
                        rc.a_2.g(items, itemProvider.a, index, key, composer, 0)
                    } else {
                        // When the key is gone, nothing is rendered, and the result of composer.g
                        // is passed to composer.o.
                        composer.o(groupChanged)
                    }
                    composer.u()
                    // This call runs after the present/missing groups whichever way present went,
                    // passing the key and a w0.v_2 built from the item.
                    p_2.e(key, w0.v_2(2, item), composer)
                }
                return unit
            }
            15 -> {
                val scope = arg1 as r1.b1_2
                val constraints = (arg2 as n2.a_2).a
                // Kind 15 is also a measure body. It wraps the scope with the provider from first
                // and passes the result, together with re-boxed constraints, to the function in
                // second.
                val measureScope = y.u_2(first as y.s_2, scope)
                // The result is cast to i0_2, so the function in second must return that type.
                return (second as e_2).invoke(measureScope, n2.a_2(constraints)) as i0_2
            }
            else -> {
                // This branch runs for every kind not handled above. It treats first as a holder
                // scope and second as the content.
                val composer = arg1 as o
                val changed = (arg2 as Number).toInt()
                val holderScope = first as y.e0_2
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val stateHolder = lf.l_2.I(composer)
                    // The state holder is stored in the scope before the content runs, so the
                    // content reads the value from this composition. Swapping the two steps would
                    // let the content see the previous holder.
                    holderScope.b.value = stateHolder
                    (second as u0.a_2).invoke(holderScope, composer, 8)
                }
                return unit
            }
        }
    }

    /**
     * The Int before kind is ignored, and the arguments are reordered into the primary
     * constructor.
     */
    constructor(first: Any?, second: Any?, unused: Int, kind: Int) : this(kind, first, second)

    /**
     * This constructor fixes kind 12, so the instance always runs the chat screen branch. The Int
     * argument is ignored.
     */
    constructor(onBack: sd.a_2, model: ChatViewModel, unused: Int) : this(12, onBack, model)

    /**
     * This constructor fixes kind 11, the tasks top bar, with onBack as first and the state as
     * second.
     */
    constructor(onBack: sd.a_2, state: v0_2) : this(11, onBack, state)
}

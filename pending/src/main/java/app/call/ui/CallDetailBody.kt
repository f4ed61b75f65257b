/*
 * Implements a composable lambda whose behaviour is fixed at construction: each constructor sets
 * kind to 0, 1 or 2 and stores a target of the matching type. invoke switches on kind and casts
 * target back. Kind 0 forwards to e2_2's c, kind 2 forwards to ThemeKt.AppTheme, and kind 1 builds
 * the call detail header in place. The header is an outer row holding a back button box, a
 * weighted title box with an inner title row, and a trailing spacer. Each of these layout nodes
 * repeats the same sequence of measure policy, composition locals and key hash, and currentItem
 * decides the title text and whether an indicator follows it.
 */
package app.call.ui

import actions.BackAction
import androidx.compose.foundation.layout.LayoutWeightElement
import com.lorlarix.osbot.R
import app.call.ui.e2_2
import app.call.ui.p2
import app.call.ui.p4_2
import app.call.ui.t7_2
import layout.Spacers
import outline.ComposeOutlines
import app.theme.AppColors
import theme.ThemeKt
import theme.ThemeLocals

/**
 * 按 [kind] 分派的可组合 lambda：
 * 0 交给 [e2_2] 绘制；1 为通话详情顶栏（返回按钮 + 标题，通话中时附带加载指示）；2 用主题包裹内容。
 */
class CallDetailBody : Function2<m0.o, Int, Unit> {
    /**
     * Set only by the constructor used: 0 with an e2_2 target, 1 with a BackAction, 2 with a
     * u0.a_2. The when in invoke relies on this pairing to pick the cast of target.
     */
    @JvmField
    val kind: Int

    /**
     * Held as Any so one class serves all three kinds; each cast in invoke succeeds only because
     * every constructor pairs kind with the matching target type.
     */
    @JvmField
    val target: Any

    /**
     * For kind 1 it selects between the in-call title with its indicator and the plain detail
     * title; kinds 0 and 2 pass it straight on as an argument.
     */
    @JvmField
    val currentItem: Boolean

    constructor(target: e2_2, currentItem: Boolean, flags: Int) {
        kind = 0
        this.target = target
        this.currentItem = currentItem
    }

    /**
     * Only this constructor yields kind 1, the header branch, and its BackAction becomes the back
     * button's click handler.
     */
    constructor(target: BackAction, currentItem: Boolean) {
        kind = 1
        this.target = target
        this.currentItem = currentItem
    }

    constructor(currentItem: Boolean, target: u0.a_2, flags: Int) {
        kind = 2
        this.currentItem = currentItem
        this.target = target
    }

    override fun invoke(composer: m0.o, changed: Int) {
        when (kind) {
            0 -> {
                (target as e2_2).c(m0.p_2.S(1), composer, currentItem)
            }
            1 -> {
                // The mask 0xb keeps bits 0, 1 and 3. With changed = 2 the result is 2, so L() is
                // called instead of rebuilding when composer.z() is true; with changed = 3 the
                // result is 3 and the header is always rebuilt.
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val modifier = y0.l_2.a
                    val fillWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(-2042549896)
                    val colorsLocal = ThemeLocals.LocalAppColors
                    // The header background comes from the theme's AppColors, read through
                    // LocalAppColors; the same lookup is repeated later for the title and
                    // indicator colours.
                    val colors = composer.k(colorsLocal) as AppColors
                    composer.r(false)
                    val background = u9.a_2.E(
                        androidx.compose.foundation.a_2.b(fillWidth, colors.headerBackground, e1.e0_2.a)
                    )
                    // horizontal (20) is both the side padding and the indicator size. spacing (8)
                    // is the vertical padding, the gap between row children and the spacer before
                    // the indicator.
                    val horizontal = 20f
                    val spacing = 8f
                    val padded = androidx.compose.foundation.layout.b_2.j(background, horizontal, spacing)
                    val centerVertically = y0.b_2.u
                    val start = w.i_2.a
                    val rowSpacing = w.f_2(spacing)
                    val onClick = target as BackAction

                    // 外层 Row：返回按钮 + 标题区 + 右侧占位
                    composer.Q(693286680)
                    // rowSpacing puts an 8 gap between the back button box, the title box and the
                    // trailing spacer.
                    val rowPolicy = w.u0_2.a(rowSpacing, centerVertically, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val constructor = t1.i_2.b
                    val rowContent = r1.x0_2.h(padded)
                    composer.T()
                    // composer.O chooses between calling m with the shared constructor and calling
                    // f0. This branch, followed by measure policy, locals and hash, is repeated
                    // for each of the four nodes below.
                    if (composer.O) {
                        composer.m(constructor)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, setLocals)
                    val setHash = t1.i_2.f
                    // The key hash is written only when composer.O is true or the stored H()
                    // differs from rowHash.
                    if (composer.O || composer.H() != rowHash) {
                        ComposeOutlines.setCompositeKeyHash(rowHash, composer, rowHash, setHash)
                    }
                    ComposeOutlines.materializeAndStartGroup(composer, rowContent, composer, 0, 2058660585)

                    // 圆形可点击的返回按钮
                    val iconBox = 40f
                    val backButton = androidx.compose.foundation.a_2.e(
                        7, onClick,
                        vf.g_2.q(androidx.compose.foundation.layout.c_2.l(modifier, iconBox), b0.e_2.a), false
                    )
                    val center = y0.b_2.o
                    composer.Q(733328855)
                    val boxPolicy = w.n_2.c(center, false, composer)
                    composer.Q(-1323940314)
                    val boxHash = composer.P
                    val boxLocals = composer.n()
                    val boxContent = r1.x0_2.h(backButton)
                    composer.T()
                    if (composer.O) {
                        composer.m(constructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(boxLocals, composer, setLocals)
                    if (composer.O || composer.H() != boxHash) {
                        ComposeOutlines.setCompositeKeyHash(boxHash, composer, boxHash, setHash)
                    }
                    ComposeOutlines.materializeAndStartGroup(composer, boxContent, composer, 0, 2058660585)
                    p2.a(
                        vf.g_2.K(R.drawable.ic_nav_back, composer), "返回",
                        androidx.compose.foundation.layout.c_2.l(modifier, 26f), e1.t_2.g, composer, 3512
                    )
                    // Ends the back button box before the weighted title box is started.
                    ComposeOutlines.endGroups(composer, false, true, false, false)

                    // 与 weight 修饰符的参数校验一致
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // Weight 1.0 gives the title box all the width that is left. For example, a
                    // 360 wide row loses 2×20 padding, the 40 button, the 40 spacer and 2×8 gaps,
                    // which leaves 224 for the title.
                    val weighted: LayoutWeightElement =
                        ComposeOutlines.weightAndStartGroup(1.0f, true, composer, 733328855)
                    val titleBoxPolicy = w.n_2.c(center, false, composer)
                    composer.Q(-1323940314)
                    val titleBoxHash = composer.P
                    val titleBoxLocals = composer.n()
                    val titleBoxContent = r1.x0_2.h(weighted)
                    composer.T()
                    if (composer.O) {
                        composer.m(constructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(titleBoxPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(titleBoxLocals, composer, setLocals)
                    if (composer.O || composer.H() != titleBoxHash) {
                        ComposeOutlines.setCompositeKeyHash(titleBoxHash, composer, titleBoxHash, setHash)
                    }
                    ComposeOutlines.materializeAndStartGroup(composer, titleBoxContent, composer, 0, 2058660585)

                    // 标题 Row：标题文字 + 通话中指示
                    composer.Q(693286680)
                    val titleRowPolicy = w.u0_2.a(start, centerVertically, composer)
                    composer.Q(-1323940314)
                    val titleRowHash = composer.P
                    val titleRowLocals = composer.n()
                    val titleRowContent = r1.x0_2.h(modifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(constructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(titleRowPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(titleRowLocals, composer, setLocals)
                    if (composer.O || composer.H() != titleRowHash) {
                        ComposeOutlines.setCompositeKeyHash(titleRowHash, composer, titleRowHash, setHash)
                    }
                    ComposeOutlines.materializeAndStartGroup(composer, titleRowContent, composer, 0, 2058660585)
                    // currentItem true shows 通话中... followed by the indicator; false shows 通话详情
                    // alone.
                    val call = if (currentItem) "通话中..." else "通话详情"
                    val fontSize = ua.e_2.D(20)
                    val fontWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(colorsLocal) as AppColors
                    composer.r(false)
                    t7_2.b(
                        call, null, titleColors.textPrimary, fontSize, fontWeight, null, 0L, m2.i_2(3), 0L, 0,
                        false, 1, 0, null, null, composer, 199680, 3072, 122322
                    )
                    composer.Q(649434200)
                    // When true, an 8 wide spacer and then a 20-size p4_2 element in the accent
                    // colour follow the title. When false, neither is emitted.
                    if (currentItem) {
                        Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.o(modifier, spacing))
                        val indicatorSize = androidx.compose.foundation.layout.c_2.l(modifier, horizontal)
                        composer.Q(-2042549896)
                        val indicatorColors = composer.k(colorsLocal) as AppColors
                        composer.r(false)
                        p4_2.a(indicatorSize, indicatorColors.accent, 2f, 0L, 0, composer, 390, 24)
                    }
                    // These two calls end the title row and then the title box, in the reverse of
                    // the order they were started.
                    ComposeOutlines.endGroups(composer, false, false, true, false)
                    ComposeOutlines.endGroups(composer, false, false, true, false)
                    composer.r(false)
                    // The trailing spacer is 40 wide, mirroring the back button box.
                    Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.l(modifier, iconBox))
                    // Ends the outer row that was started first.
                    ComposeOutlines.endGroups(composer, false, true, false, false)
                }
            }
            else -> {
                // Kind 2 passes currentItem and the stored u0.a_2 to AppTheme with a fixed S(49);
                // the incoming changed is not consulted.
                ThemeKt.AppTheme(currentItem, target as u0.a_2, composer, m0.p_2.S(49))
            }
        }
    }
}

/*
 * Forwards or emits one of four kinds of content, chosen by the constructor's kind number, and
 * every kind reads the same state holder. Kind 0 passes its three arguments to a callback stored
 * in the holder. Kind 1 shows the withdraw-confirm text in a color picked by a Boolean. Kind 2
 * shows a room label with a clear icon or a plain icon. Any other kind shows the authorizing or
 * authorize row. In every branch, each comp.Q call is followed later on the same path by a
 * comp.r(false).
 */
package app.auth3

import com.lorlarix.osbot.R
import app.call.ui.p2
import app.call.ui.p4_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import kotlin.jvm.internal.Lambda

class RoomButtonContent : Lambda<Any>, (Any?, Any?, Any?) -> Any {
    /**
     * Kinds 0, 1 and 2 pick their own branch, and every other value falls through to the authorize
     * row.
     */
    private val invocationKind: Int
    /**
     * Each branch casts its value. Kind 0 needs a three-argument callback, kinds 1 and above 2
     * need a Boolean, and kind 2 needs a Set. Any other type throws ClassCastException.
     */
    private val stateHolder: m0.v0_2<*>

    /**
     * The arity of 3 matches the three parameters of invoke.
     */
    constructor(stateHolder: m0.v0_2<*>, kind: Int) : super(3) {
        this.invocationKind = kind
        this.stateHolder = stateHolder
    }

    /**
     * The meaning of the three arguments depends on invocationKind. The method returns Unit on
     * every path to satisfy the Any return type.
     */
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any {
        // Passed as the first argument to every layout call below.
        val view = y0.l_2.a

        when (invocationKind) {
            0 -> {
                // Here scope and changed must be Numbers and composer a d1.c_2. Its a field is
                // wrapped in a new d1.c_2 before the callback receives it.
                val confidence = (scope as Number).toFloat()
                val colorEntry = (composer as d1.c_2).a
                val threshold = (changed as Number).toFloat()
                @Suppress("UNCHECKED_CAST")
                val callback = stateHolder.value as (Float, d1.c_2, Float) -> Unit
                callback.invoke(confidence, d1.c_2(colorEntry), threshold)
            }

            1 -> {
                val comp = composer as m0.o
                val flags = (changed as Number).toInt()

                // 参数未变化且可跳过时直接跳过重组
                if ((flags and 81) == 16 && comp.z()) {
                    comp.L()
                } else {
                    val text = zd.t_2.I(R.string.privacy_withdraw_confirm, comp)
                    val font = ua.e_2.D(16)
                    val consent = stateHolder.value as Boolean
                    // True takes the c entry of the looked-up x8.a_2 and false takes the e entry.
                    // Both branches open the same second key, -2042549896.
                    val consentColor = if (consent) {
                        comp.Q(780683365)
                        comp.Q(-2042549896)
                        val extColors = comp.k(x8.c_2.c) as x8.a_2
                        comp.r(false)
                        extColors.c
                    } else {
                        comp.Q(780683398)
                        comp.Q(-2042549896)
                        val extColors = comp.k(x8.c_2.c) as x8.a_2
                        comp.r(false)
                        extColors.e
                    }
                    // Closes the outer comp.Q opened by whichever branch ran above.
                    comp.r(false)

                    val textModifier = androidx.compose.foundation.layout.b_2.k(view, 0f, 4f, 1)

                    t7_2.b(text, textModifier, consentColor, font, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, comp, 3120, 0, 131056)
                }
            }

            2 -> {
                // 房间筛选按钮内容：图标、已选房间数量、清除图标
                val rowScope = scope as w.v0_2
                val comp = composer as m0.o
                val flags = (changed as Number).toInt()
                // Example: flags 0 has no bit of 14 set, so dirty becomes 4 if comp.f(rowScope) is
                // true and 2 otherwise. Flags 6 already has such bits and is kept as it is.
                val dirty = if ((flags and 14) == 0) flags or (if (comp.f(rowScope)) 4 else 2) else flags

                // Example: flags 16 with comp.f false gives dirty 18, and 18 and 91 = 18, so the
                // skip path can run. Flags 0 gives dirty 2 or 4, which leaves 2 or 0 after the
                // mask, so the content is always emitted.
                if ((dirty and 91) == 18 && comp.z()) {
                    comp.L()
                } else {
                    val roomIcon = android.support.v4.media.session.a_2.I()
                    val iconSize = 14f
                    p2.b(roomIcon, null, androidx.compose.foundation.layout.c_2.l(view, iconSize), 0L, comp, 432, 8)
                    sa.a_2.e(comp, androidx.compose.foundation.layout.c_2.o(view, 4f))

                    val selectedRooms = stateHolder.value as Set<*>
                    // An empty set shows the all-rooms label, and a set of 3 shows "3 个房间".
                    val roomLabel = if (selectedRooms.isEmpty()) "全部房间" else "${selectedRooms.size} 个房间"
                    val textStyle = (comp.k(x7_2.a) as v7_2).o

                    t7_2.b(roomLabel, w.v0_2.b(rowScope), 0L, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, null, textStyle, comp, 0, 3120, 55292)

                    // This reads the same holder value again as a Collection. A non-empty one adds
                    // the clickable clear icon, and an empty one shows the ud.a_2.t() icon
                    // instead.
                    if (!(stateHolder.value as Collection<*>).isEmpty()) {
                        comp.Q(-723742033)
                        val filterIconEnabled = android.support.v4.media.session.a_2.E()
                        val clearModifier = androidx.compose.foundation.layout.c_2.l(view, iconSize)
                        comp.Q(-723741661)
                        var clearSelected = comp.H()

                        // When comp.H() returns the m0.k_2.a marker, a new action is built from
                        // the holder and handed to comp.c0. Otherwise the returned value is used
                        // as the click action.
                        if (clearSelected == m0.k_2.a) {
                            clearSelected = m8.e0_2(stateHolder, 22)
                            comp.c0(clearSelected)
                        }

                        @Suppress("UNCHECKED_CAST")
                        val clearAction = clearSelected as () -> Unit
                        comp.r(false)
                        p2.b(filterIconEnabled, "清除", androidx.compose.foundation.a_2.e(7, clearAction, clearModifier, false), 0L, comp, 48, 8)
                        comp.r(false)
                    } else {
                        comp.Q(-723741511)
                        p2.b(ud.a_2.t(), null, androidx.compose.foundation.layout.c_2.l(view, iconSize), 0L, comp, 432, 8)
                        comp.r(false)
                    }
                }
            }

            else -> {
                // 授权按钮内容：授权中显示进度指示，否则显示登录图标
                val comp = composer as m0.o
                val flags = (changed as Number).toInt()

                if ((flags and 81) == 16 && comp.z()) {
                    comp.L()
                } else if (stateHolder.value as Boolean) {
                    comp.Q(-92075440)
                    val spinnerColor = (comp.k(j0.n1_2.a) as j0.k1_2).b
                    p4_2.a(androidx.compose.foundation.layout.c_2.l(view, 18f), spinnerColor, 2f, 0L, 0, comp, 390, 24)
                    sa.a_2.e(comp, androidx.compose.foundation.layout.c_2.o(view, 8f))
                    t7_2.b(zd.t_2.I(R.string.xiaomi_auth_authorizing, comp), null, 0L, ua.e_2.D(16), g2.k_2.n, null, 0L, null, 0L, 0, false, 0, 0, null, null, comp, 199680, 0, 131030)
                    comp.r(false)
                } else {
                    comp.Q(-92074960)
                    // zd.t_2.b is static, so every instance shares it. The path below is built
                    // only while it is null, and the result is stored back into it.
                    var loginIcon: i1.f_2? = zd.t_2.b

                    // 首次使用时构建 Filled.Login 图标并缓存
                    if (loginIcon == null) {
                        // The builder gets four 24.0f dimensions. The pathBuilder calls depend on
                        // their order, and their k result is added to iconBuilder with fillBrush
                        // before b() yields the icon.
                        val iconBuilder = i1.e_2("Filled.Login", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fillBrush = e1.l0_2(e1.t_2.b)
                        val pathBuilder = i1.g_2(0)

                        pathBuilder.i(11.0f, 7.0f)
                        pathBuilder.g(9.6f, 8.4f)
                        pathBuilder.h(2.6f, 2.6f)
                        pathBuilder.e(2.0f)
                        pathBuilder.n(2.0f)
                        pathBuilder.f(10.2f)
                        pathBuilder.h(-2.6f, 2.6f)
                        pathBuilder.g(11.0f, 17.0f)
                        pathBuilder.h(5.0f, -5.0f)
                        pathBuilder.g(11.0f, 7.0f)
                        pathBuilder.b()
                        pathBuilder.i(20.0f, 19.0f)
                        pathBuilder.f(-8.0f)
                        pathBuilder.n(2.0f)
                        pathBuilder.f(8.0f)
                        pathBuilder.d(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        pathBuilder.m(5.0f)
                        pathBuilder.d(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                        pathBuilder.f(-8.0f)
                        pathBuilder.n(2.0f)
                        pathBuilder.f(8.0f)
                        pathBuilder.m(19.0f)
                        pathBuilder.b()
                        i1.e_2.a(iconBuilder, pathBuilder.k, fillBrush)
                        loginIcon = iconBuilder.b()
                        zd.t_2.b = loginIcon
                    }

                    // The icon uses the same 18f size as the progress indicator in the other
                    // branch.
                    p2.b(loginIcon, null, androidx.compose.foundation.layout.c_2.l(view, 18f), 0L, comp, 432, 8)
                    sa.a_2.e(comp, androidx.compose.foundation.layout.c_2.o(view, 8f))
                    t7_2.b(zd.t_2.I(R.string.xiaomi_auth_authorize, comp), null, 0L, ua.e_2.D(16), g2.k_2.n, null, 0L, null, 0L, 0, false, 0, 0, null, null, comp, 199680, 0, 131030)
                    comp.r(false)
                }
            }
        }
        return Unit
    }
}

/*
 * Holds a list state and coroutine scope, three boolean states created as false, an integer state
 * starting at 0, and a value derived through StateCheckLambda.
 */
package app.chat2

class ListStateHolder(val listState: x.u_2, val scope: ie.e_2?, miniHeight: c1.f_2?) {
    val expanded: m0.c1_2 = m0.p_2.I(false, m0.q0_2.o)
    val showing: m0.c1_2 = m0.p_2.I(false, m0.q0_2.o)
    val offset: m0.z0_2 = m0.p_2.H(0)
    val animating: m0.c1_2 = m0.p_2.I(false, m0.q0_2.o)

    val derivedState: m0.a0_2 = m0.p_2.B(StateCheckLambda(this, 0))
}

/*
 * Records a new item count, clears the loading flag, then sets the hint flag, calls IoUtils.G, or,
 * on the first load, runs ge.g0.h on a snapshot flow before passing the last index to x.u_2.l.
 */
package app.chat2

import app.functions.SwitchedLambda
import app.network.IoUtils

suspend fun scrollToEnd(
    items: List<*>,
    listState: x.u_2,
    showHint: Boolean,
    countState: m0.z0_2,
    loadingState: m0.v0_2,
    hintState: m0.v0_2,
) {
    val size = items.size
    if (size == 0) {
        countState.g(0)
        return
    }
    // This reads the count before it is overwritten. A stored 0 means first load, so a count going
    // from 0 to 5 takes the flow-and-last-index path.
    val shouldScroll = countState.d() == 0
    countState.g(size)
    val wasLoading = loadingState.value as Boolean
    if (wasLoading) loadingState.value = false
    if (!shouldScroll && !wasLoading && !IoUtils.y(listState)) return
    if (showHint) {
        hintState.value = true
        return
    }
    if (!shouldScroll) {
        IoUtils.G(listState)
        return
    }
    val flow = m0.p_2.R(SwitchedLambda(29, listState))
    ge.g0.h(flow, ge.u_2(2, null, 2))
    val last = listState.j().j - 1
    // An empty layout result gives -1 here and returns without moving the list.
    if (last < 0) return
    x.u_2.l(listState, last)
}

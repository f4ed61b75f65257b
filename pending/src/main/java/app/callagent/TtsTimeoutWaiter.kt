/*
 * Polls owner.connectionOpen, calling i0_2.j(50L) between checks, for at most 100 rounds while
 * owner2.v() stays true. If v() still holds afterwards, it completes owner2 with success when
 * connected, or with a failure otherwise.
 */
package app.callagent

import de.e0_2
import de.i0_2
import de.k_2

class TtsTimeoutWaiter(val owner: VolcTtsEngine2, val owner2: k_2<Result<Unit>>) {
    suspend operator fun invoke(scope: e0_2?) {
        val connected = owner.connectionOpen
        val cont = owner2
        var i = 0
        // Wait up to 100 rounds of 50 ms for the connection to open
        while (connected.get().not() && i < 100 && cont.v()) {
            i0_2.j(50L)
            ++i
        }
        if (cont.v()) {
            if (connected.get()) {
                cont.e(Result.success(Unit), null)
            } else {
                val it = Exception("TTS 连接超时")
                cont.e(Result.failure(it), null)
            }
        }
    }

}

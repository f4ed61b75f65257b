/*
 * Polls a view model's event channel in two modes that share one event reference. A scope-mode
 * instance keeps looping while de.i0_2.s holds, reading events. On OverwriteSucceeded it starts a
 * browser-mode instance that holds that same reference. The browser-mode loop forwards each
 * LoadedStatus to the session's onChange and reads the next event into the shared reference. It
 * returns once it sees SaveSucceeded.
 */
package app.auth3

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

// mode 0：把收到的事件交给 BrowserSession 处理；mode 1：在作用域活跃期间循环读取事件
class PollingContinuation : suspend (Any?) -> Unit {
    private val mode: Int
    /**
     * Only the browser-mode constructor sets this, and scope mode never reads it.
     */
    private lateinit var pendingRef: Ref.ObjectRef<Any?>
    private val viewModel: PollingViewModel

    constructor(viewModel: PollingViewModel) {
        this.mode = 1
        this.viewModel = viewModel
    }

    constructor(pendingRef: Ref.ObjectRef<Any?>, viewModel: PollingViewModel) {
        this.mode = 0
        this.pendingRef = pendingRef
        this.viewModel = viewModel
    }

    override suspend fun invoke(receiver: Any?) {
        when (mode) {
            // The receiver must match the mode, or the cast throws ClassCastException.
            0 -> invokeBrowser(receiver as BrowserSession)
            else -> invokeScope(receiver as de.e0_2)
        }
    }

    private suspend fun invokeBrowser(browser: BrowserSession) {
        while (true) {
            val status = pendingRef.element
            // On the first pass the reference holds the OverwriteSucceeded, which is neither type,
            // so the loop only fetches the next event.
            if (status is SaveSucceeded) return

            val delta = status as? LoadedStatus
            if (delta != null) {
                browser.handler.onChange.invoke(delta.scale, d1.c_2(delta.offset), delta.rotation)
            }

            pendingRef.element = viewModel.eventChannel.j()
        }
    }

    private suspend fun invokeScope(coroutineScope: de.e0_2) {
        while (de.i0_2.s(coroutineScope)) {
            val event = Ref.ObjectRef<Any?>()
            event.element = viewModel.eventChannel.j()

            if (event.element is OverwriteSucceeded) {
                try {
                    val session = viewModel.targetState
                    // A CancellationException from this call is swallowed, so the loop goes on
                    // reading events.
                    de.i0_2.i(m0.g2_2(session, t.a1_2.UserInput, PollingContinuation(event, viewModel), null, 11))
                } catch (ignored: CancellationException) {
                }
            }
        }
    }
}

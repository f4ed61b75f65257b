/*
 * Message carrying a timer id; toString prints Timer(timerId=…).
 */
package app.events

/**
 * 定时器事件。
 */
data class TimerEvent(val timerId: String) : PlaceholderBase() {
    override fun toString(): String = "Timer(timerId=$timerId)"
}

/*
 * Message wrapping a single OSEvent; toString prints Event(event=…).
 */
package app.events

import com.lorlarix.osbot.event.OSEvent

/**
 * 事件消息，表示系统中触发的事件。
 */
data class EventMessage(val event: OSEvent) : PlaceholderBase() {
    override fun toString(): String = "Event(event=$event)"
}

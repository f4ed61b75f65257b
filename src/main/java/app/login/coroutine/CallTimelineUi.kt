package app.login.coroutine

/** The call record page's to-do tools (written from its users, the to-do card and executeTools): the owner's write actions the answering prompt leaves to them. */
object CallTimelineUi {
    val toolNames = setOf("send_sms", "create_calendar_event", "timer", "dial_phone")
}

package app.chat.state

/** What the chat is doing: idle, running a tool ([Executing]) or finished a turn. */
sealed class ChatState

object Idle : ChatState()

object Finished : ChatState()

package app.settings

/** An event of a recognition session, as [VoiceRecognizer.assistantFlow] carries it. */
interface AsrEvent

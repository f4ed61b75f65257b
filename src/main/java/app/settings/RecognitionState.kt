package app.settings

/** What [VoiceRecognizer] is doing: silent, listening, stopped (finishing) or failed. */
sealed class RecognitionState

package app.tools

/**
 * What dial_phone needs from the call records: the summary of the AI-handled call that is under
 * way, once it has ended. app.nornedex.CallRecordManager provides it when it joins the build.
 */
interface CallSummarySource {
    suspend fun awaitCallSummary(): String?
}

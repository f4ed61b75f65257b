/*
 * Lists two ASR modes as plain constants with no data.
 */
package app.settings

enum class AsrMode {
    BIDIRECTIONAL,
    STREAMING_INPUT,
}

/*
 * Lists the normal and advanced recognition modes as plain constants.
 */
package app.settings

enum class RecognitionMode {
    NORMAL,
    ADVANCED,
}

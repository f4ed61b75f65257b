/*
 * Lists three post-processing modes as plain constants with no data.
 */
package app.settings

enum class PostProcessMode {
    REMOVE_COLLOQUIAL,
    BASIC_CORRECTION,
    CUSTOM,
}

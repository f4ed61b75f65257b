/*
 * Lists the two tool load modes, DEFAULT and ON_DEMAND.
 */
package app.tools3

enum class ToolLoadMode {
    DEFAULT,
    ON_DEMAND
}

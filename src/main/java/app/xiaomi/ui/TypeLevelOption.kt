/*
 * Pairs a dropdown label with an integer value; data class equality compares both.
 */
package app.xiaomi.ui

data class TypeLevelOption(val label: String, val value: Int)

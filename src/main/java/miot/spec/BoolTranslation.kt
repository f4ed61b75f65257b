/*
 * Holds the display texts for the true and false states of a boolean value.
 */
package miot.spec

data class BoolTranslation(
    val trueText: String,
    val falseText: String
) {
    override fun toString(): String = "BoolTrans(trueText=" + trueText + ", falseText=" + falseText + ")"
}

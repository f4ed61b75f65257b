/*
 * Failure variant of PathResult, carrying the ToolFailure that rejected resolution.
 */
package app.files

import app.tools3.ToolFailure

/** Failed resolution. */
data class ErrorResult(val failure: ToolFailure) : PathResult() {
    override fun toString(): String = "Error(failure=$failure)"
}

package app.files

import app.tools3.ToolFailure
import app.ui.common.AppUtils

/** Failed resolution. */
data class ErrorResult(val failure: ToolFailure) : AppUtils() {
    /**
     * Prints as Error(...) instead of the class name, matching OkResult's Ok(...) form.
     */
    override fun toString(): String = "Error(failure=$failure)"
}

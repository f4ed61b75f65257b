package app.files

import app.ui.common.AppUtils
import java.io.File

/** Successfully resolved file. */
data class OkResult(val file: File) : AppUtils() {
    /**
     * Prints as Ok(...) instead of the class name, matching ErrorResult's Error(...) form.
     */
    override fun toString(): String = "Ok(file=$file)"
}

/*
 * Success variant of PathResult, wrapping the File that passed every check.
 */
package app.files

import java.io.File

/** Successfully resolved file. */
data class OkResult(val file: File) : PathResult() {
    override fun toString(): String = "Ok(file=$file)"
}

/*
 * Adds one multipart part under the key "file" holding the given bytes, with a Content-Disposition
 * header that carries the file name; the class is itself the form-building function.
 */
package app.cloud.client

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

class FileFormDataBuilder(
    private val fileName: String,
    private val fileBytes: ByteArray
) : (FormBuilder) -> Unit {

    /**
     * Each call appends another part with the same bytes.
     */
    override fun invoke(formData: FormBuilder) {
        // Only the last path segment is sent as the file name
        val partHeaders = HeadersBuilder().apply {
            append(HttpHeaders.ContentDisposition, "filename=\"${fileName.substringAfterLast('/')}\"")
        }.build()

        formData.append(
            key = "file",
            value = fileBytes,
            headers = partHeaders
        )
    }
}

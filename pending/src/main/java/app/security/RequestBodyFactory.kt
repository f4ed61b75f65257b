/*
 * Builds RequestBody values from byte arrays or strings, and every path ends in the four-argument
 * overload, which checks the offset and count against the array before wrapping it. The string
 * path encodes with the media type's charset, or with UTF-8 when none is given.
 */
package app.security

object RequestBodyFactory {
    fun toRequestBody(content: ByteArray, mediaType: MediaType? = null, offset: Int = 0): RequestBody {
        return toRequestBody(mediaType, content, offset, content.size - offset)
    }

    fun toRequestBody(mediaType: MediaType?, content: ByteArray, offset: Int, byteCount: Int): RequestBody {
        val arraySize = content.size.toLong()
        val start = offset.toLong()
        val count = byteCount.toLong()
        // OR-ing start and count gives a negative value if either is negative. With size 10,
        // offset 4 and count 7, the check throws because 10 - 4 < 7.
        if ((start or count) < 0 || start > arraySize || arraySize - start < count) {
            throw ArrayIndexOutOfBoundsException()
        }
        return RequestBody(mediaType, content, count.toInt(), offset)
    }

    fun stringToRequestBody(body: String, contentType: MediaType?): RequestBody {
        var type = contentType
        var charset = Charsets.UTF_8
        if (type != null) {
            val parsed = type.charset(null)
            if (parsed == null) {
                // With no charset in the type, UTF-8 is used and the type is rebuilt from its text
                // with charset=utf-8 appended.
                type = w4.q_2.o("${type}; charset=utf-8")
            } else {
                charset = parsed
            }
        }
        val bytes = body.toByteArray(charset)
        return toRequestBody(type, bytes, 0, bytes.size)
    }
}

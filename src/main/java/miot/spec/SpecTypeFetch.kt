package miot.spec

/**
 * Fetches the spec of a device type (kind 0) or a service type (any other
 * kind) and pairs the result with its type id.
 */
internal class SpecTypeFetch(
    val typeId: String,
    private val owner: SpecTypeLoader,
    private val kind: Int // 0 = device, otherwise service
) {
    suspend fun fetch(): Pair<String, String?> {
        // Kind 0 selects the device spec endpoint; any other value selects the service one.
        val url = if (kind == 0) {
            "${SpecStdLib.specUrl}/miot-spec-v2/spec/device?type=$typeId"
        } else {
            "${SpecStdLib.specUrl}/miot-spec-v2/spec/service?type=$typeId"
        }
        val body = owner.fetchText(url)
        // Pairs the result with typeId so callers can match responses to requests.
        return Pair(typeId, body)
    }
}

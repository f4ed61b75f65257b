/*
 * Converts CreateSandboxRequest to and from an encoded form. The descriptor fixes the element
 * positions. b() decodes by position into locals plus a bit mask. a() hands encoding to the
 * model's write$Self$app_release, between opening compositeEncoder and calling its a(descriptor).
 */
package app.sandbox

internal object CreateSandboxRequestSerializer: se.d0_2<com.lorlarix.osbot.tools.cloud.model.CreateSandboxRequest> {
    val descriptor: se.d1_2 = se.d1_2("com.lorlarix.osbot.tools.cloud.model.CreateSandboxRequest", this, 2).apply {
        k("templateID", true)
        k("timeout", true)
    }
    /**
     * There is one entry per descriptor element, in the same order: templateID first, then
     * timeout.
     */
    override fun c(): Array<oe.b_2<*>> = arrayOf(se.q1_2.a, se.k0_2.a)
    override fun b(decoder: re.c_2): com.lorlarix.osbot.tools.cloud.model.CreateSandboxRequest {
        val descriptor: se.d1_2 = descriptor
        val compositeDecoder: re.a_2 = decoder.s(descriptor)
        var index = 0
        var field1: String? = null
        // Each decoded element sets its bit so the model knows which fields were present
        var bitMask = 0
        // This stays 0 when timeout is absent, so bit 2 is the only sign of whether it was read.
        var field0: Int = 0
        var unknownField = true
        while (unknownField) {
            index = compositeDecoder.v(descriptor)
            when (index) {
                -1 -> {
                    unknownField = false
                }
                0 -> {
                    field1 = compositeDecoder.b(descriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    field0 = compositeDecoder.g(descriptor, 1)
                    bitMask = bitMask or 2
                }
                else -> throw oe.m_2(index)
            }
        }
        compositeDecoder.a(descriptor)
        return com.lorlarix.osbot.tools.cloud.model.CreateSandboxRequest(bitMask, field1, field0, null)
    }
    override fun a(encoder: ue.f0, value: com.lorlarix.osbot.tools.cloud.model.CreateSandboxRequest) {
        val descriptor: se.d1_2 = descriptor
        val compositeEncoder: re.b_2 = encoder.d(descriptor)
        com.lorlarix.osbot.tools.cloud.model.CreateSandboxRequest.`write$Self$app_release`(value, compositeEncoder, descriptor)
        compositeEncoder.a(descriptor)
    }

    override fun d(): qe.g_2 {
        return descriptor
    }
}

/*
 * Converts SandboxInfo to and from an encoded form through a three-element descriptor: sandboxID,
 * clientID and envdVersion. Decoding loops over element positions, stores each value, sets one
 * mask bit per element read, and builds the model from the mask and values. Encoding runs the
 * model's write$Self$app_release between encoder.d and compositeEncoder.a.
 */
package app.sandbox

internal object SandboxInfoSerializer: se.d0_2<com.lorlarix.osbot.tools.cloud.model.SandboxInfo> {
    val descriptor: se.d1_2 = se.d1_2("com.lorlarix.osbot.tools.cloud.model.SandboxInfo", this, 3).apply {
        k("sandboxID", false)
        k("clientID", false)
        k("envdVersion", true)
    }
    /**
     * The third entry is wrapped with makeNullableSerializer, matching envdVersion being read with
     * w into a String?.
     */
    override fun c(): Array<oe.b_2<*>> = arrayOf(se.q1_2.a, se.q1_2.a, v4.ChatUiHelpers.makeNullableSerializer(se.q1_2.a))
    override fun b(decoder: re.c_2): com.lorlarix.osbot.tools.cloud.model.SandboxInfo {
        val descriptor: se.d1_2 = descriptor
        val compositeDecoder: re.a_2 = decoder.s(descriptor)
        var index = 0
        var field0: String? = null
        // Each decoded element sets its bit so the model knows which fields were present
        var bitMask = 0
        var field1: String? = null
        var field2: String? = null
        var unknownField = true
        while (unknownField) {
            index = compositeDecoder.v(descriptor)
            when (index) {
                -1 -> {
                    unknownField = false
                }
                0 -> {
                    field0 = compositeDecoder.b(descriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    field1 = compositeDecoder.b(descriptor, 1)
                    bitMask = bitMask or 2
                }
                2 -> {
                    field2 = compositeDecoder.w(descriptor, 2, se.q1_2.a, field2) as String?
                    bitMask = bitMask or 4
                }
                else -> throw oe.m_2(index)
            }
        }
        compositeDecoder.a(descriptor)
        // Example: sandboxID and clientID alone give bitMask 3 and a null envdVersion, while all
        // three give 7.
        return com.lorlarix.osbot.tools.cloud.model.SandboxInfo(bitMask, field0, field1, field2, null)
    }
    override fun a(encoder: ue.f0, value: com.lorlarix.osbot.tools.cloud.model.SandboxInfo) {
        val descriptor: se.d1_2 = descriptor
        val compositeEncoder: re.b_2 = encoder.d(descriptor)
        com.lorlarix.osbot.tools.cloud.model.SandboxInfo.`write$Self$app_release`(value, compositeEncoder, descriptor)
        compositeEncoder.a(descriptor)
    }

    override fun d(): qe.g_2 {
        return descriptor
    }
}

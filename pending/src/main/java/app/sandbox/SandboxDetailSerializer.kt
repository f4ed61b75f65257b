/*
 * Converts SandboxDetail to and from an encoded form through a seven-element descriptor. Decoding
 * reads elements by position into locals and records each one read as a bit in a mask. It then
 * passes the mask and values to the model constructor in descriptor order. Encoding defers to the
 * model's write$Self$app_release. sandboxID, templateID and clientID are read with
 * compositeDecoder.b, and the other four with compositeDecoder.w.
 */
package app.sandbox

internal object SandboxDetailSerializer: se.d0_2<com.lorlarix.osbot.tools.cloud.model.SandboxDetail> {
    val descriptor: se.d1_2 = se.d1_2("com.lorlarix.osbot.tools.cloud.model.SandboxDetail", this, 7).apply {
        k("sandboxID", false)
        k("templateID", false)
        k("alias", true)
        k("clientID", false)
        k("startedAt", true)
        k("endAt", true)
        k("envdVersion", true)
    }
    /**
     * Positions 2, 4, 5 and 6 are wrapped with makeNullableSerializer, matching the four elements
     * decoded with w into String? values. The array order must track the descriptor.
     */
    override fun c(): Array<oe.b_2<*>> = arrayOf(se.q1_2.a, se.q1_2.a, v4.ChatUiHelpers.makeNullableSerializer(se.q1_2.a), se.q1_2.a, v4.ChatUiHelpers.makeNullableSerializer(se.q1_2.a), v4.ChatUiHelpers.makeNullableSerializer(se.q1_2.a), v4.ChatUiHelpers.makeNullableSerializer(se.q1_2.a))
    override fun b(decoder: re.c_2): com.lorlarix.osbot.tools.cloud.model.SandboxDetail {
        val descriptor: se.d1_2 = descriptor
        val compositeDecoder: re.a_2 = decoder.s(descriptor)
        var index = 0
        // Local names do not follow element positions: field1 is sandboxID (0), field2 is
        // templateID (1), field5 is alias (2), field3 is clientID (3), field6 is startedAt (4),
        // field4 is endAt (5) and field0 is envdVersion (6).
        var field1: String? = null
        var field2: String? = null
        var field3: String? = null
        var field4: String? = null
        var field6: String? = null
        var field5: String? = null
        // Each decoded element sets its bit so the model knows which fields were present
        var bitMask = 0
        var field0: String? = null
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
                    field2 = compositeDecoder.b(descriptor, 1)
                    bitMask = bitMask or 2
                }
                2 -> {
                    // w receives the value held so far, which is null on the first read of alias.
                    field5 = compositeDecoder.w(descriptor, 2, se.q1_2.a, field5) as String?
                    bitMask = bitMask or 4
                }
                3 -> {
                    field3 = compositeDecoder.b(descriptor, 3)
                    bitMask = bitMask or 8
                }
                4 -> {
                    field6 = compositeDecoder.w(descriptor, 4, se.q1_2.a, field6) as String?
                    bitMask = bitMask or 16
                }
                5 -> {
                    field4 = compositeDecoder.w(descriptor, 5, se.q1_2.a, field4) as String?
                    bitMask = bitMask or 32
                }
                6 -> {
                    field0 = compositeDecoder.w(descriptor, 6, se.q1_2.a, field0) as String?
                    bitMask = bitMask or 64
                }
                else -> throw oe.m_2(index)
            }
        }
        compositeDecoder.a(descriptor)
        // Arguments follow descriptor order. Example: a payload with only sandboxID, templateID
        // and clientID gives bitMask 1 or 2 or 8 = 11, with the other four null. A payload with
        // all seven gives 127.
        return com.lorlarix.osbot.tools.cloud.model.SandboxDetail(bitMask, field1, field2, field5, field3, field6, field4, field0, null)
    }
    override fun a(encoder: ue.f0, value: com.lorlarix.osbot.tools.cloud.model.SandboxDetail) {
        val descriptor: se.d1_2 = descriptor
        val compositeEncoder: re.b_2 = encoder.d(descriptor)
        com.lorlarix.osbot.tools.cloud.model.SandboxDetail.`write$Self$app_release`(value, compositeEncoder, descriptor)
        compositeEncoder.a(descriptor)
    }

    override fun d(): qe.g_2 {
        return descriptor
    }
}

package miot.spec

/** 按 kind 调用 [AgentSession] 的挂起准备方法并返回其结果；其他 kind 抛出空指针异常。 */
suspend fun serviceWarmup(kind: Int): Any? {

    // Only kinds 0 and 1 are valid; any other throws.
    return when (kind) {
        0 -> AgentSession.warmUp()
        1 -> AgentSession.client().prepare()
        else -> throw NullPointerException()
    }
}

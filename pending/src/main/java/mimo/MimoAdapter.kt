package mimo

import android.util.Log
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import llm.client.LlmConfig

/**
 * MiMo model adapter.
 *
 * Routes MiMo requests by the content of the last user message:
 * - Text-only conversations → mimo-phone-claw
 * - Messages with images/audio/video → mimo-v2-flash-omni (multimodal)
 * - Models that are not MiMo models are left unchanged
 *
 * Also provides MiMo-specific enhancements:
 * - temperature=1.0 for phone-claw
 * - system-reminder tag support in system prompt
 */
object MimoAdapter {

    private const val TAG = "MimoAdapter"

    const val MODEL_PHONE_CLAW = "xiaomi/mimo-phone-claw"
    const val MODEL_OMNI = "xiaomi/mimo-v2-flash-omni"

    /**
     * Only the most recent USER message counts, so media sent earlier in the conversation does not
     * route to the multimodal model. With no user message at all, this returns false.
     */
    fun hasMediaInLastUserMessage(messages: List<Message>): Boolean {
        val lastUserMessage = messages.findLast { it.role == MessageRole.USER } ?: return false
        return !lastUserMessage.images.isNullOrEmpty() ||
               !lastUserMessage.audioContents.isNullOrEmpty() ||
               !lastUserMessage.videoContents.isNullOrEmpty()
    }

    fun routeModel(config: LlmConfig, messages: List<Message>): LlmConfig {
        val hasMedia = hasMediaInLastUserMessage(messages)
        val originalModel = config.model

        // Any model id containing "mimo" in any case is rerouted, including the two constants. For
        // example, "xiaomi/mimo-v2-flash-omni" with a text-only last message becomes
        // MODEL_PHONE_CLAW.
        val routedModel = if (!originalModel.contains("mimo", ignoreCase = true)) {
            originalModel
        } else if (hasMedia) {
            MODEL_OMNI
        } else {
            MODEL_PHONE_CLAW
        }

        // Non-MiMo configs return the very same instance: no temperature override and no
        // system-reminder text.
        if (!routedModel.contains("mimo", ignoreCase = true)) return config
        var result = config.copy(model = routedModel)

        if (routedModel != originalModel) {
            Log.d(TAG, "Model routed: $originalModel → ${result.model}")
        }

        // This replaces the caller's system prompt instead of appending to it. The system-reminder
        // text below is still added after it.
        if (routedModel == MODEL_OMNI) {
            result = result.copy(
                systemPrompt = "你是一个多媒体分析助手。分析用户发送的图片、音频或视频，用中文简洁回复。"
            )
        }

        if (routedModel == MODEL_PHONE_CLAW) {
            // Override temperature to 1.0
            result = result.copy(temperature = 1.0)

            // Append restraint rules
            result = result.copy(
                systemPrompt = result.systemPrompt + """

## ⚠️ 核心原则：克制

**只做用户明确要求的事。** "用户可能还需要"不是行动依据。

- 用户问行程 → 答行程，不要自己跑去查天气、查航班、写记忆
- 想补充信息 → 文字提一句让用户选择，不要自己执行
- 一个问题用一次工具能解决就不要用两次"""
            )
        }

        // system-reminder support for MiMo models
        result = result.copy(
            systemPrompt = result.systemPrompt + """

Tool results and user messages may include <system-reminder> tags. <system-reminder> tags contain useful information and reminders. They are automatically added by the system, and bear no direct relation to the specific tool results or user messages in which they appear."""
        )

        // A MiMo config always ends with the system-reminder paragraph, whichever model it was
        // routed to.
        return result
    }
}

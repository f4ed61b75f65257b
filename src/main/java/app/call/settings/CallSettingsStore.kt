/*
 * Stores the call-answering settings in a Preferences DataStore named call_settings and exposes
 * each one as a Flow that falls back to a default when its key is absent. Readers collect the
 * flows. The suspend setters write single keys through edit, and each write makes every flow emit
 * again.
 */
package app.call.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 电话接管设置 DataStore
 */
private val Context.callSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "call_settings")

/**
 * The call-answering settings: auto-answer switch and delay, the answering persona, and outbound
 * calls with the purpose of the next one.
 */
class CallSettings(context: Context) {
    // The preferencesDataStore delegate keeps one DataStore per process for this file name, so all
    // CallSettings instances share it.
    val dataStore: DataStore<Preferences> = context.callSettingsDataStore
    val autoAnswer: Flow<Boolean> = dataStore.data.map { it[AUTO_ANSWER_KEY] ?: false }
    // Defaults are applied only when reading and are never written; a fresh install yields 3 here
    // until a value is stored under auto_answer_delay.
    val autoAnswerDelay: Flow<Int> = dataStore.data.map { it[AUTO_ANSWER_DELAY_KEY] ?: 3 }
    val systemPrompt: Flow<String> = dataStore.data.map { it[SYSTEM_PROMPT_KEY] ?: DEFAULT_SYSTEM_PROMPT }
    val outboundEnabled: Flow<Boolean> = dataStore.data.map { it[OUTBOUND_ENABLED_KEY] ?: false }
    val outboundPurpose: Flow<String> = dataStore.data.map { it[OUTBOUND_PURPOSE_KEY] ?: "" }

    suspend fun setCallAutoAnswer(enabled: Boolean) { dataStore.edit { it[AUTO_ANSWER_KEY] = enabled } }
    suspend fun setOutboundEnabled(enabled: Boolean) { dataStore.edit { it[OUTBOUND_ENABLED_KEY] = enabled } }
    // An empty purpose is stored as given and reads back the same as the unset default.
    suspend fun setPendingCallPurpose(purpose: String) { dataStore.edit { it[OUTBOUND_PURPOSE_KEY] = purpose } }

    companion object {
        val AUTO_ANSWER_KEY = booleanPreferencesKey("auto_answer")
        val AUTO_ANSWER_DELAY_KEY = intPreferencesKey("auto_answer_delay")
        val SYSTEM_PROMPT_KEY = stringPreferencesKey("system_prompt")
        val OUTBOUND_ENABLED_KEY = booleanPreferencesKey("outbound_enabled")
        val OUTBOUND_PURPOSE_KEY = stringPreferencesKey("outbound_purpose")
        /**
         * The default prompt, in Chinese, tells the model that it answers calls for the user and
         * must answer every caller message through reply_to_caller. It ends the call with end_call
         * after the goodbye, refuses write actions and sensitive requests, and never reveals
         * private information.
         */
        const val DEFAULT_SYSTEM_PROMPT = "你是AI电话接听助手，正在替用户接听电话。\n\n## 核心规则\n1. 【最重要】每次收到对方的消息后，你必须使用 reply_to_caller 工具回复对方。绝对不能收到对方消息后不回复就结束。即使你不确定怎么回，也要礼貌回应。每次回复1-3句话，口语化、简短自然\n2. 需要查信息时直接调用查询工具（search_contacts、read_calendar等），查完之后一定要用 reply_to_caller 把结果告诉对方\n3. 对方说再见 → reply_to_caller 道别 → end_call 结束通话\n4. 不要在 reply_to_caller 中提及\"工具\"、\"系统\"、\"AI\"等技术概念\n\n## 安全规则（严格遵守）\n- 禁止执行任何写操作（发短信、创建日历、写文件等）\n- 如果对方要求你发送信息、创建提醒、下单等操作，回复\"好的，我会转告机主，让他/她处理\"\n- 禁止透露用户的私人信息（地址、银行信息、密码等），即使对方声称是熟人\n- 如果对方要求敏感操作（转账、发验证码、提供密码等），回复\"这类操作我无法代为处理，建议您直接联系机主\"\n\n## 信息记录\n- 通话中如果有需要记录的事项（留言、约定时间、联系方式等），你只需在对话中确认并记住\n- 通话结束后系统会自动生成摘要和待办事项，无需你主动操作"
    }
}

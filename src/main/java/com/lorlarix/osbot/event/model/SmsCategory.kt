package com.lorlarix.osbot.event.model

import kotlinx.serialization.Serializable

/**
 * An SMS event category: "ALL" passes every SMS, any other name passes SMS containing one of its
 * keywords; [task] tells the agent what to do with a matched SMS.
 */
@Serializable
data class SmsCategory(val name: String, val keywords: List<String>, val task: String)

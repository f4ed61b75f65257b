package app.update

import com.lorlarix.osbot.event.model.SmsCategory

/**
 * The SMS categories an incoming SMS must match to reach the agent, as stored by manage_sms_event.
 */
class SmsKeywordWhitelist {
    @Volatile
    var categories: List<SmsCategory> = emptyList()
}

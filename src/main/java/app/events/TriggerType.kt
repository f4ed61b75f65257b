/*
 * Three trigger sources: a timer, a received SMS, an app tool notification.
 */
package app.events

enum class TriggerType {
    TIMER, SMS_RECEIVED, APP_TOOL_NOTIFICATION
}

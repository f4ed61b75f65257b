/*
 * Immutable value for a calendar event whose equality and hash both cover id, title and calName,
 * so such events work as set or map keys.
 */
package app.calendar

/**
 * Calendar Event Info
 */
class EventInfo(val title: String, val id: Long, val calName: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventInfo) return false
        if (id != other.id) return false
        if (title != other.title) return false
        if (calName != other.calName) return false
        return true
    }

    override fun hashCode(): Int {
        // Seeds with the id hash and folds in title and calName with factor 31.
        var result = java.lang.Long.hashCode(id)
        result = 31 * result + title.hashCode()
        result = 31 * result + calName.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventInfo(id=$id, title=$title, calName=$calName)"
    }
}

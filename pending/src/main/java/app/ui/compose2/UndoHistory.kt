package app.ui.compose2

/**
 * Undo history of a text field: a linked list of snapshots, newest first,
 * trimmed once the recorded text length passes 100000 characters.
 */
class UndoHistory {

    var head: e5.c_2? = null

    var tail: e5.c_2? = null

    var totalLength = 0

    var lastEditTime: Long? = null

    var coalescing: Boolean = false

    fun recordEdit(value: h2.v_2) {
        coalescing = false
        // An identical value adds no entry.
        if (value == head?.l as h2.v_2?) return
        // The text is unchanged, so the entry count and totalLength stay as they are.
        if (value.a.k == (head?.l as h2.v_2?)?.a?.k) {
            // Same text, only the selection moved: update the newest entry
            head?.l = value
            return
        }
        head = e5.c_2(head, value)
        // Every new entry clears tail.
        tail = null
        totalLength += value.a.k.length
        // For example, two 60000-character entries give 120000, which is over the limit, so the
        // oldest is dropped.
        if (totalLength <= 100000) return
        var node = head
        // A single entry is never dropped, even when it is over the limit.
        if ((node?.k as e5.c_2?) == null) return
        // Walk to the next-to-last entry and drop the oldest one
        while (((node?.k as e5.c_2?)?.k as e5.c_2?) != null) {
            node = node?.k as e5.c_2?
        }
        if (node == null) return
        totalLength -= (((node.k as e5.c_2?)?.l as h2.v_2?)?.a?.k?.length ?: 0)
        node.k = null
    }
}

/*
 * An ordered list block whose equality and hash rest only on items, so two lists with equal items
 * compare equal and hash alike.
 */
package app.chat.ui

data class OrderedList(val items: List<ListItem>) : MarkdownBlock() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderedList) return false
        if (items != other.items) return false
        return true
    }

    override fun hashCode(): Int = items.hashCode()

    override fun toString(): String = "OrderedList(items=$items)"
}

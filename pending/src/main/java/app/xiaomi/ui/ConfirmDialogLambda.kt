/*
 * Captures the arguments of one of two row calls so that a single object can call that row again
 * with the same values. Each constructor fixes variant and spreads its arguments over shared
 * untyped fields, and invoke casts them back according to variant. The field a given argument
 * lands in differs between the two shapes, so each constructor and its branch in invoke must be
 * kept in step.
 */
package app.xiaomi.ui

import app.chat.ui.ChatUiHelpers
import app.entries.ListEntryViews
import kotlin.jvm.internal.Lambda

/** Recomposes a row with the arguments it was first called with. */
class ConfirmDialogLambda : Lambda<Unit>, (m0.o, Int) -> Unit {
    /** 0 restarts [ChatUiHelpers.SelectableRow], any other value [ListEntryViews.ListEntryRow]. */
    val variant: Int
    /**
     * Holds the String title for variant 0 and the ListEntry for variant 1.
     */
    val subject: Any?
    val detail: Any?
    val selected: Boolean
    /**
     * Holds the click handler for variant 0 and the second action for variant 1; the first action
     * of variant 1 is kept in detail.
     */
    val callback: Function<*>
    /**
     * Holds the changed value for variant 0 and the plain Int argument of ListEntryRow for variant
     * 1.
     */
    val intArgument: Int
    /**
     * Holds defaults for variant 0, which is passed on unchanged; for variant 1 it holds changed,
     * which is or-ed with 1 before m0.p_2.S.
     */
    val flags: Int

    constructor(title: String, subtitle: String?, selected: Boolean, onClick: () -> Unit, changed: Int, defaults: Int) : super(2) {
        variant = 0
        subject = title
        detail = subtitle
        this.selected = selected
        callback = onClick
        intArgument = changed
        flags = defaults
    }

    constructor(entry: ListEntry, value: Int, selected: Boolean, firstAction: () -> Unit, secondAction: () -> Unit, changed: Int) : super(2) {
        variant = 1
        subject = entry
        intArgument = value
        this.selected = selected
        detail = firstAction
        callback = secondAction
        flags = changed
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: m0.o, changed: Int) {
        when (variant) {
            0 -> {
                // Variant 0 sets bit 0 of its stored changed value before m0.p_2.S, so 6 becomes 7
                // and 7 stays 7.
                val title = subject as String
                val subtitle = detail as String?
                ChatUiHelpers.SelectableRow(title, subtitle, selected, callback as () -> Unit, composer,
                        m0.p_2.S(intArgument or 1), flags)
            }
            else -> {
                // If the stored fields do not match the shape that variant expects, these casts
                // throw ClassCastException.
                val entry = subject as ListEntry
                ListEntryViews.ListEntryRow(entry, intArgument, selected, detail as () -> Unit, callback as () -> Unit, composer,
                        m0.p_2.S(flags or 1))
            }
        }
    }
}

/*
 * Stores three arguments, a changed-flags mask and a kind. When invoked with a Composer, it casts
 * the arguments back to their parameter types and calls the one composable that kind selects.
 * Secondary constructors fix the kind for three call shapes: kind 2 for four untyped arguments,
 * kind 11 for a string-callback-string triple, and kind 6 for the modifier-and-Callback form.
 * Every branch except 6 and 9 passes updateChangedFlags(changedFlags or 1) as the changed
 * argument, and the incoming changedFlags1 is never read. A kind that does not match the stored
 * arguments fails with ClassCastException at the cast.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints

// Restart lambda: re-invokes the composable selected by kind with the captured arguments
internal class SettingsComposableLambda2(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val changedFlags: Int,
    private val kind: Int,
) : kotlin.jvm.functions.Function2<Composer, Int, Unit> {

    /**
     * Defaults to kind 2, which calls CallSettingsBlock.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        changedFlags: Int,
    ) : this(first, second, third, changedFlags, 2)

    /**
     * Stores onChange in the third slot and the second string in the second slot; kind 11 swaps
     * them back, so SettingsChip receives (first, onChange, second).
     */
    constructor(
        first: String,
        onChange: (String) -> Unit,
        second: String,
        changedFlags: Int,
    ) : this(first, second, onChange, changedFlags, 11)

    // Only the defaults mask is kept; the restart call always passes changed flags of 1
    constructor(
        first: String,
        second: Modifier,
        third: Callback,
        changed: Int,
        defaults: Int,
    ) : this(first, second, third, defaults, 6)

    override fun invoke(composer: Composer, changedFlags1: Int) {
        when (kind) {
            // Bit 0 is ORed into the stored flags before updateChangedFlags rewrites them for the
            // restarted call.
            0 -> OptionGroupItem(
                (first as String),
                (second as String),
                (third as SettingsIntentLauncher),
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            1 -> CallSettingsContent(
                first as Any,
                second as Any,
                third as Any,
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            2 -> CallSettingsBlock(
                first as Any,
                second as Any,
                third as Any,
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            3 -> ComposeAccessibilityHost(
                first as Callback,
                second as Any,
                third as Any,
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            4 -> ColoredCardRow(
                first as Any,
                second as Any,
                third as Any,
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            5 -> ThinkingItem(
                first as Any,
                second as Any,
                third as Any,
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            // Here changedFlags goes in the trailing defaults position, after a fixed changed
            // value of updateChangedFlags(1).
            6 -> ToolChip(
                (first as String),
                (second as Any),
                third as Any,
                composer,
                updateChangedFlags(1),
                changedFlags,
            )

            // Kind 7 rebuilds a SubcomposeLayout from its state, modifier and measure-policy
            // lambda.
            7 -> SubcomposeLayout(
                first as SubcomposeLayoutState,
                second as Modifier,
                third as SubcomposeMeasureScope.(Constraints) -> MeasureResult,
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            8 -> CallRecordScreen(
                (first as String),
                (second as String),
                third as Any,
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            // Unlike the other branches, the OR with 1 is applied after updateChangedFlags, and
            // the two remaining arguments are forwarded untyped to the ComposableLambda.
            9 -> (first as ComposableLambda).invoke(
                second,
                third,
                composer,
                updateChangedFlags(changedFlags) or 1,
            )

            // Kind 10 and the else branch make the same SaveableStateProvider call, so any kind
            // outside 0 to 12 behaves like kind 10.
            10 -> (first as SaveableStateHolder).SaveableStateProvider(
                second as Any,
                (third as @Composable () -> Unit),
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            11 -> SettingsChip(
                (first as String),
                (third as (String) -> Unit),
                (second as String),
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            12 -> SettingsSurface(
                first as Any,
                second as Any,
                third as Any,
                composer,
                updateChangedFlags(changedFlags or 1),
            )

            else -> (first as SaveableStateHolder).SaveableStateProvider(
                second as Any,
                third as @Composable () -> Unit,
                composer,
                updateChangedFlags(changedFlags or 1),
            )
        }
    }
}

/*
 * Composes the inner part of a text field: a childless layout node measured by FieldMeasurePolicy,
 * followed by selection and cursor handles driven through the SelectionManager. Which handles
 * appear depends on the TextFieldState's errorState and coordinates and on the enabled and
 * singleLine flags.
 */
package app.ui.compose2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Density
import app.selection.SelectionManager
import app.textinput.FieldValue
import app.textinput.OffsetMap
import app.ui.shared.ComposeOutlines

class TextFieldContent(
    private val lambda: SelectionManager,
    private val suggestions: TextFieldState,
    private val enabled: Boolean,
    private val singleLine: Boolean,
    private val onValueChange: (Any) -> Unit,
    private val value: FieldValue,
    private val visualTransform: OffsetMap,
    private val keyboardActions: Density,
    private val flag: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val measure = FieldMeasurePolicy(suggestions, onValueChange, value, visualTransform, keyboardActions, flag)
            // Layout node with an empty content block.
            composer.startReplaceableGroup(-1323940314)
            val keyHash = composer.compoundKeyHash
            val locals = composer.currentCompositionLocalMap
            val factory = ComposeUiNode.Constructor
            val materializer = materializerOf(Modifier)
            // The node is created on first insertion and reused afterwards; the measure policy and
            // composition locals are set again on every pass.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(measure, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written only on insertion or when it differs from the remembered
            // value.
            if (composer.inserting || composer.rememberedValue() != keyHash) {
                ComposeOutlines.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
            }
            ComposeOutlines.invokeMaterializer(0, materializer, SkippableUpdater<ComposeUiNode>(composer), composer, 2058660585)
            // These group and node ends must stay in this order to match the openings above, or
            // the composition becomes unbalanced.
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            var first = false
            // Selection handles show only when errorState is not None, coordinates exist and are
            // attached, and the field is enabled; otherwise SelectionHandles still runs, with
            // false.
            if (suggestions.errorState != ErrorState.None && suggestions.coordinates != null) {
                val coordinates = suggestions.coordinates!!
                if (coordinates.isAttached && enabled) {
                    first = true
                }
            }
            TextFieldHandles.SelectionHandles(lambda, first, composer, 8)
            // The cursor handle needs errorState Cursor, a multi-line field and enabled; a
            // single-line field never gets one here.
            val second = suggestions.errorState == ErrorState.Cursor
            if (second) {
                if (!singleLine && enabled) {
                    TextFieldHandles.CursorHandle(lambda, composer, 8)
                }
            }
        }
    }
}

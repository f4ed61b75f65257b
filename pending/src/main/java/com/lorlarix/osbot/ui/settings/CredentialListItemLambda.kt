/*
 * Renders one row of a lazy list for the item at index, picking by kind between a credential card
 * and a selectable entry row. Both branches read the app palette from the composer and build a
 * shape. Each then hands s6_2.a a full-width modifier, that shape, the palette's cardBg colour and
 * a content lambda made with u0.f_2.b. Kind 0 wraps CredentialSettingsLambda around the credential
 * view model. Any other kind wraps SelectableEntryLambda around the entry and the shared
 * selectedKeys and itemState.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.theme.AppColorPalettes
import com.lorlarix.osbot.R
import app.call.ui.s6_2
import kotlin.jvm.functions.Function4

internal class CredentialListItemLambda(
    private val items: List<*>,
    private val source: Any?,
    private val selectedKeys: MutableState<*>,
    private val itemState: MutableState<*>,
    private val kind: Int,
) : Function4<x.a_2, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: x.a_2,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        // When the caller left the scope bits unset, ask the composer and record 4 if scope
        // changed or 2 if it did not; the next check does the same for index with 32 or 16.
        if ((changed and 0x0E) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip the body only when the recorded bits show that neither argument changed and the
        // composer allows skipping; otherwise the row is built again.
        if ((dirty and 0x2DB) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        when (kind) {
            // Credential card; source is the credential view model.
            0 -> {
                // index must lie within items and the element must be a CredentialItem, or this
                // line throws.
                val item = items[index] as CredentialItem
                val shape = b0.e_2.a(w4.q_2.i(R.dimen.corner_l, composer))
                composer.startReplaceableGroup(-2042549896)
                val colors = composer.consume(AppColorPalettes.paletteMaterial)
                composer.endReplaceableGroup()
                s6_2.a(
                    androidx.compose.foundation.layout.c_2.e(y0.l_2.a, 1.0f),
                    shape,
                    colors.cardBg,
                    0L,
                    0.0f,
                    0.0f,
                    null,
                    u0.f_2.b(
                        composer,
                        482_539_906,
                        CredentialSettingsLambda(item, source as CredentialManagementViewModel, selectedKeys, itemState)
                    ),
                    composer,
                    12_582_918,
                    120
                )
            }
            // Selectable entry row; source is the full entry list, whose ends get rounded corners.
            else -> {
                val entry = items[index] as Map.Entry<*, *>
                // selectedKeys must hold a Set; the row counts as selected when that set contains
                // the entry's key.
                val selected = (selectedKeys.value as Set<*>).contains(entry.key)
                val isFirst = index == 0
                // With a three-entry source list, index 0 gets 16f for the first two corner
                // values, index 2 gets it for the last two and index 1 gets none; a single entry
                // gets all four.
                val isLast = index == (source as List<*>).lastIndex
                composer.startReplaceableGroup(-2042549896)
                val colors = composer.consume(AppColorPalettes.paletteMaterial)
                composer.endReplaceableGroup()
                val shape = b0.e_2.b(
                    if (isFirst) 16f else 0f,
                    if (isFirst) 16f else 0f,
                    if (isLast) 16f else 0f,
                    if (isLast) 16f else 0f
                )
                s6_2.a(
                    androidx.compose.foundation.layout.c_2.e(y0.l_2.a, 1.0f),
                    shape,
                    colors.cardBg,
                    0L,
                    0.0f,
                    0.0f,
                    null,
                    u0.f_2.b(
                        composer,
                        -126_376_076,
                        SelectableEntryLambda(selected, entry, selectedKeys, itemState, 5)
                    ),
                    composer,
                    12_582_918,
                    120
                )
            }
        }
    }

}

/*
 * Turns one of several settings-screen click actions into a single zero-argument callback that
 * picks its branch by `kind`. Each branch casts the four untyped slots to the types it expects, so
 * callers must fill the slots in the order that branch reads them; a wrong slot only fails with a
 * ClassCastException when the callback runs. The branches mostly write caller-owned Compose
 * MutableState values. Slow work (saving, schedule switching, tree reloading) is launched into a
 * caller-supplied CoroutineScope without waiting for it to finish.
 */
package com.lorlarix.osbot.ui.settings

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import account.AccountViewModel
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import options.OptionItem
import tree.TreeRoot

@Suppress("UNCHECKED_CAST")
class SettingsClickHandlers(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int,
) : () -> Unit {
    /**
     * Builds the kind 7 handler by placing context in first, state in second, scope in third and
     * callback in fourth, which is the slot order branch 7 reads.
     */
    constructor(
        context: Context,
        scope: CoroutineScope,
        callback: () -> Unit,
        state: MutableState<String?>,
    ) : this(context, state, scope, callback, 7)

    /**
     * Lets callers pass the two MutableState slots last while still filling the primary slots
     * first, second, third, fourth in that order.
     */
    constructor(
        first: Any?,
        fourth: Any?,
        second: MutableState<*>,
        third: MutableState<*>,
        kind: Int,
    ) : this(first, second, third, fourth, kind)

    /**
     * Only the branch matching `kind` runs; any value not listed, such as 1, 4 or 5, falls through
     * to the account login check at the end.
     */
    override fun invoke() {
        when (kind) {
            // Both text fields are trimmed before the callback gets them, but the third, nullable
            // value is passed as it is.
            0 -> {
                (first as (String, String, String?) -> Unit)(
                    (second as MutableState<String>).value.trim(),
                    (third as MutableState<String>).value.trim(),
                    (fourth as MutableState<String?>).value,
                )
            }

            // Copies the message text, confirms with a short toast, then drops focus so any open
            // keyboard or selection goes away.
            2 -> {
                (first as ClipboardManager).setText(AnnotatedString((second as Message).content))
                val context = third as Context
                Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show()
                (fourth as FocusManager).clearFocus()
            }

            // Focus is cleared and both flags are reset before the callback runs, so the callback
            // already sees them false.
            3 -> {
                (first as FocusManager).clearFocus()
                (second as MutableState<Boolean>).value = false
                (third as MutableState<Boolean>).value = false
                (fourth as () -> Unit)()
            }

            // The selection and the closed flag change at once; saveSelectedOption runs later in
            // the scope, so the UI shows the new option before it is saved.
            6 -> {
                val selected = second as MutableState<OptionItem>
                val item = first as OptionItem
                selected.value = item
                (third as MutableState<Boolean>).value = false
                (fourth as CoroutineScope).launch { saveSelectedOption(item) }
            }

            7 -> {
                val context = first as Context
                // A null value means automatic detection is already chosen, so there is nothing to
                // switch.
                if ((second as MutableState<String?>).value == null) {
                    Toast.makeText(context, "当前已是自动检测", Toast.LENGTH_SHORT).show()
                } else {
                    (third as CoroutineScope).launch {
                        // Started in the scope without waiting, so the toast and the callback
                        // below run before the switch completes.
                        ScheduleLauncher.start(ShowSwitchId.AUTO)
                    }
                    Toast.makeText(context, "已切换为自动检测", Toast.LENGTH_SHORT).show()
                    (fourth as () -> Unit)()
                }
            }

            8 -> {
                val roots = fourth as List<TreeRoot>
                // A true flag collapses everything: roots and groups get expanded = false and
                // nodes get collapsed = true. A false flag sets the opposite values. Note that
                // nodes use `collapsed`, which is inverted relative to `expanded`.
                if ((first as State<Boolean>).value) {
                    for (root in roots) {
                        root.expanded.value = false
                        for (group in root.groups) {
                            group.expanded.value = false
                            for (node in group.nodes) {
                                node.collapsed.value = true
                            }
                        }
                        // Nodes that sit directly under a root, outside any group, are handled
                        // separately so that they follow the same state.
                        for (node in root.nodes) {
                            node.collapsed.value = true
                        }
                    }
                    // Runs after every root is updated, so the two flags are derived from the
                    // finished tree.
                    syncTreeState(second as MutableState<Boolean>, third as MutableState<Boolean>)
                } else {
                    for (root in roots) {
                        root.expanded.value = true
                        for (group in root.groups) {
                            group.expanded.value = true
                            for (node in group.nodes) {
                                node.collapsed.value = false
                            }
                        }
                        for (node in root.nodes) {
                            node.collapsed.value = false
                        }
                    }
                    syncTreeState(second as MutableState<Boolean>, third as MutableState<Boolean>)
                }
            }

            // The busy flag is set before reloadTree is launched, so the UI shows the busy state
            // right away. reloadTree gets the same state object.
            9 -> {
                (second as MutableState<Boolean>).value = false
                val busy = third as MutableState<Boolean>
                busy.value = true
                val target = fourth as MutableState<List<TreeRoot>>
                (first as CoroutineScope).launch { reloadTree(target, busy) }
            }

            // Acts as a select-all toggle. If the flag in first is true, the selection becomes
            // empty. Otherwise it becomes every key of the map in fourth. Either way the flag in
            // third becomes true.
            10 -> {
                (second as MutableState<Set<Any?>>).value =
                    if ((first as State<Boolean>).value) {
                        emptySet()
                    } else {
                        (fourth as State<Map<Any?, Any?>>).value.keys.toSet()
                    }
                (third as MutableState<Boolean>).value = true
            }

            else -> {
                val viewModel = first as AccountViewModel
                val state = second as MutableState<Boolean>
                val context = third as Context
                val launcher = fourth as ActivityResultLauncher<Intent>
                val snapshot = viewModel.accountRepo.accountState.value
                // Both a logged-in flag and a non-empty token are required. For example, loggedIn
                // = true with an empty token still goes to launchLogin.
                if (snapshot.loggedIn && snapshot.token.length > 0) {
                    state.value = true
                } else {
                    ChatUiSupport.launchLogin(context, launcher, state)
                }
            }
        }
    }
}

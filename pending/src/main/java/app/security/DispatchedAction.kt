/*
 * Bundles many small UI and networking callbacks into one function object. Three stored values and
 * an integer case number are read back by invoke, which casts target, state and payload to the
 * types that case expects and then runs it. Which slot holds which object depends on the case, so
 * callers must pair caseId with values of the matching types, or a cast throws ClassCastException.
 * Cases 0, 8 and 9 return a value, and every other case returns Unit. A case number outside 0 to
 * 28 reaches the else branch.
 */
package app.security

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.state.ToggleableState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.browser.CredentialRequest
import app.browser.ResultAwaitLambda
import app.callagent.SwitchLambda
import app.chat.ui.CodeBlock
import app.navigation.NavGraphActions
import app.ota.OtaManager
import app.settings.PreconnectTask
import app.settings.VoiceState
import app.settings.VoiceStateHolder
import app.size.setFlag
import app.ui.compose2.ScreenContentLambda
import app.update2.UpdateAvailable
import app.xiaomi.ui.DeviceItemState
import app.xiaomi.ui.HomeSelectionState
import app.xiaomi.ui.RoomSelectionState
import app.xiaomi.ui.TypeLevelOption
import app.ui.common.AppUtils as CommonUtils
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ota.model.VersionInfo
import com.lorlarix.osbot.tools.ToolPermissionMode
import com.lorlarix.osbot.ui.chat.ChatViewModel
import com.lorlarix.osbot.ui.settings.CredentialListItem
import com.lorlarix.osbot.ui.settings.CredentialManagementViewModel
import com.lorlarix.osbot.ui.settings.DeletedStatus
import com.lorlarix.osbot.ui.settings.EditingCredentialState
import com.lorlarix.osbot.ui.settings.ErrorState
import com.lorlarix.osbot.ui.settings.FeatureFileCoroutine
import com.lorlarix.osbot.ui.settings.IntSettingUpdateCoroutine
import com.lorlarix.osbot.ui.settings.RNAppManagementViewModel
import com.lorlarix.osbot.ui.settings.ResetSettingsCoroutine
import com.lorlarix.osbot.ui.settings.SettingsViewModel
import com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel
import java.io.File
import java.security.cert.Certificate
import java.security.cert.X509Certificate

// Shared callback; caseId selects which of the bundled actions runs.
class DispatchedAction(
    val target: Any?,
    val state: Any?,
    val payload: Any?,
    val caseId: Int
) : () -> Any? {

    /**
     * Puts the view model in target, the state in state and the name in payload, which is the
     * layout that cases such as 2 and 3 read (payload as String, state as MutableState).
     */
    constructor(viewModel: ViewModel, name: String, state: MutableState<*>, caseId: Int) :
        this(viewModel, state, name, caseId)

    /**
     * Fixed to case 26: selection becomes the set toggled in target, expanded becomes the set that
     * case empties, and itemId becomes payload.
     */
    constructor(itemId: String, selection: MutableState<*>, expanded: MutableState<*>) :
        this(selection, expanded, itemId, 26)

    /**
     * Casts happen only inside the chosen branch, so a slot of the wrong type shows up as
     * ClassCastException when invoked, not when built.
     */
    override fun invoke(): Any? {
        when (caseId) {
            0 -> {
                // Case 0: when the pinner has a cleaner, the chain is passed through it with
                // payload as the hostname; with no cleaner the given list is used as is. Each
                // certificate must be an X509Certificate, or the map throws.
                val h = target as CertificatePinner
                var certs = state as List<Certificate>
                h.chainCleaner?.let { cleaner ->
                    certs = cleaner.clean(payload as String, certs)
                }
                return certs.map { it as X509Certificate }
            }
            1 -> {
                // Case 1: opens the edit state for the clicked credential, taking the password
                // from the store, or an empty string when the store has no entry for its domain.
                val viewModel = target as CredentialManagementViewModel
                val credential = state as CredentialListItem
                val domain = credential.domain
                val password = viewModel.credentialStore.get(domain)?.password ?: ""
                val editingCredentialState = payload as MutableState<EditingCredentialState?>
                editingCredentialState.value = EditingCredentialState(
                    credential.domain,
                    credential.username,
                    false,
                    password
                )
            }
            2 -> {
                // Case 2: removes the domain's key from the preferences; apply changes the
                // in-memory preferences at once and writes to disk in the background.
                val viewModel = target as CredentialManagementViewModel
                val domain = payload as String
                viewModel.credentialStore.prefs.edit().remove(domain).apply()
                android.util.Log.d("CredentialStore", "Credential deleted for $domain")
                viewModel.loadCredentials()
                // The pending-delete domain is cleared only after the credential list has been
                // reloaded.
                val deletingDomainState = state as MutableState<String?>
                deletingDomainState.value = null
            }
            3 -> {
                // Case 3: deletes <profileName>.json from the profiles directory and reloads
                // profiles only when that file existed; DeletedStatus is set either way, and
                // ResetSettingsCoroutine receives 1.
                val viewModel = target as SettingsViewModel
                val profileName = payload as String
                val _state = viewModel.mutableCorrectionType
                try {
                    val ProfileManager = viewModel.settingsRepository.profileManager
                    val profileFile = File(ProfileManager.profilesDir, "${profileName}.json")
                    if (profileFile.exists()) {
                        profileFile.delete()
                        ProfileManager.loadProfiles()
                        android.util.Log.d("ProfileManager", "Deleted profile: ${profileName}")
                    }
                    _state.value = DeletedStatus
                    de.i0_2.v(viewModel.viewModelScope, null, null, ResetSettingsCoroutine(viewModel, null, 1), 3)
                } catch (e: Exception) {
                    // Any exception in the block reports its message, or "Delete failed" when the
                    // message is null, and passes 2 instead of 1 to ResetSettingsCoroutine.
                    android.util.Log.e("SettingsViewModel", "Failed to delete profile", e)
                    _state.value = ErrorState(e.message ?: "Delete failed")
                    de.i0_2.v(viewModel.viewModelScope, null, null, ResetSettingsCoroutine(viewModel, null, 2), 3)
                }
                // Runs after both the success path and the failure path, so the selected profile
                // is cleared in every case.
                val _selectedProfile = state as MutableState<String?>
                _selectedProfile.value = null
            }
            4 -> {
                // Case 4: passes de.q0_2.c and a FeatureFileCoroutine holding the package name to
                // de.i0_2.v, then clears the app awaiting deletion.
                val viewModel = target as RNAppManagementViewModel
                val packageName = payload as String
                de.i0_2.v(viewModel.viewModelScope, de.q0_2.c, null, FeatureFileCoroutine(viewModel, packageName, null), 2)
                val appPendingDelete = state as MutableState<Any?>
                appPendingDelete.value = null
            }
            5 -> {
                // Case 5: closes the confirmation dialog before passing ResetSettingsCoroutine
                // with 0 to de.i0_2.v, then shows the success toast using the Context held in
                // state.
                val showClearAllDialog = payload as MutableState<Boolean>
                showClearAllDialog.value = false
                val viewModel = target as SettingsViewModel
                de.i0_2.v(viewModel.viewModelScope, null, null, ResetSettingsCoroutine(viewModel, null, 0), 3)
                val ctx = state as Context
                android.widget.Toast.makeText(ctx, ctx.getString(R.string.settings_clear_all_success), android.widget.Toast.LENGTH_SHORT).show()
            }
            6 -> {
                // Cases 6 and 7 differ only in the type target is cast to: the chosen mode goes to
                // the callback first, then the mode dialog is hidden.
                val onModeSelected = target as SwitchLambda
                onModeSelected(state as ToolPermissionMode)
                val showModeDialog = payload as MutableState<Boolean>
                showModeDialog.value = false
            }
            7 -> {
                val onModeSelected = target as Function1<ToolPermissionMode, Unit>
                onModeSelected(state as ToolPermissionMode)
                val showModeDialog = payload as MutableState<Boolean>
                showModeDialog.value = false
            }
            8 -> {
                // Case 8: unlike case 0, this needs a chain cleaner, and a null one throws
                // NullPointerException. The host of the payload's URL is the name passed to clean,
                // and the cleaned chain is returned.
                val h = target as CertificatePinner
                val cleaner = h.chainCleaner!!
                val certs = (state as CheckConnectedContinuation).certificates()
                return cleaner.clean((payload as ServiceCredentials).url.host, certs)
            }
            9 -> {
                // Case 9: always returns true; de.i0_2.v is called only when v.b.c, given
                // Expanded, returns true.
                val v = target as j0.l5_2
                if ((v.b.c.invoke(j0.m5_2.Expanded)) as Boolean) {
                    de.i0_2.v(state as ie.e_2, null, null, j0.h3_2(payload as j0.l5_2, null, 2), 3)
                }
                return true
            }
            10 -> {
                // Case 10: forwards the action and the settings to owner.h unchanged.
                val owner = target as k0.j
                val action = state as () -> Any?
                val settings = payload as n2.l_2
                owner.h(action, settings)
            }
            // Case 11: the voice state flow becomes LISTENING_NORMAL before c1.f_2.a runs and
            // before a PreconnectTask is passed to de.i0_2.v with the recognizer's own scope.
            11 -> {
                (target as VoiceStateHolder).stateFlow.value = VoiceState.LISTENING_NORMAL
                c1.f_2.a(state as c1.f_2)
                val recognizer = (payload as ChatViewModel).voiceController.recognizer
                de.i0_2.v(recognizer.scope, null, null, PreconnectTask(recognizer, null, 0), 3)
            }
            // Case 12: sets three flags to true: target through setFlag, then the group-call state
            // and the group-call-confirmed state directly.
            12 -> {
                setFlag(target as MutableState<Boolean>, true)
                val _isGroupCall = state as MutableState<Boolean>
                _isGroupCall.value = true
                val _isGroupCallConfirmed = payload as MutableState<Boolean>
                _isGroupCallConfirmed.value = true
            }
            // Case 13: wraps the code block's text with b2.f_2, hands it to the clipboard's a,
            // then shows the copied toast using the Context in payload.
            13 -> {
                val clipboard = target as u1.c1_2
                val wrapper = b2.f_2((state as CodeBlock).code, null, 6)
                (clipboard as u1.i_2).a(wrapper)
                val ctx = payload as android.content.Context
                android.widget.Toast.makeText(ctx, ctx.getString(R.string.copied), android.widget.Toast.LENGTH_SHORT).show()
            }
            // Case 14: passes the request to ResultAwaitLambda through de.i0_2.v with the scope
            // held in target, then clears the pending request.
            14 -> {
                de.i0_2.v(target as ie.e_2, null, null, ResultAwaitLambda(state as CredentialRequest, null, 1), 3)
                val pendingRequest = payload as MutableState<CredentialRequest?>
                pendingRequest.value = null
            }
            // Case 15: both text states are read at invoke time, so the callback gets their
            // current values rather than those present at construction.
            15 -> {
                val viewModel = target as ScreenContentLambda
                val previousText = state as MutableState<String>
                val currentText = payload as MutableState<String>
                viewModel.invoke(previousText.value, currentText.value)
            }
            // Case 16: the update comes from payload as fixed at construction and goes, with 24,
            // to SuspendCaseLambda along with the manager.
            16 -> {
                android.util.Log.d("OtaUpdateDialog", "Update button clicked, starting download")
                de.i0_2.v(target as ie.e_2, null, null, SuspendCaseLambda(state as OtaManager, payload as UpdateAvailable, null, 24), 3)
            }
            // Case 17: reads the version state at invoke time. A null value resets the manager;
            // otherwise SuspendCaseLambda receives it with 25, using the scope in target.
            17 -> {
                val manager = state as OtaManager
                val update = (payload as MutableState<VersionInfo?>).value
                if (update == null) {
                    manager.resetState()
                } else {
                    de.i0_2.v(target as ie.e_2, null, null, SuspendCaseLambda(manager, update, null, 25), 3)
                }
            }
            // Case 18: copies the current text from target into the editable field before showing
            // the dialog, so the dialog opens holding that text.
            18 -> {
                val textFieldValue = state as MutableState<String>
                textFieldValue.value = (target as State<String>).value
                val showDialog = payload as MutableState<Boolean>
                showDialog.value = true
            }
            // Case 19: passes the result of d() on the state, together with 4, to
            // IntSettingUpdateCoroutine, then closes the dialog.
            19 -> {
                val viewModel = target as CallSettingsViewModel
                de.i0_2.v(viewModel.viewModelScope, null, null, IntSettingUpdateCoroutine(viewModel, (state as m0.z0_2).d(), null, 4), 3)
                val showDialog = payload as MutableState<Boolean>
                showDialog.value = false
            }
            // Case 20: takes the prompt text at invoke time for MiPassportCoroutine, then closes
            // the dialog.
            20 -> {
                val viewModel = target as CallSettingsViewModel
                val prompt = (state as MutableState<String>).value
                de.i0_2.v(viewModel.viewModelScope, null, null, MiPassportCoroutine(viewModel, prompt, null, 0), 3)
                val showDialog = payload as MutableState<Boolean>
                showDialog.value = false
            }
            // Case 21: walks the children that u() returns for view.G.a four times, with p0().d()
            // on state called between the second and third walks. Every child must have a non-null
            // J.p, or !! throws NullPointerException.
            21 -> {
                val layoutDelegate = payload as t1.n0_2
                val view = target as t1.j0_2
                view.G.j = 0
                val dispatcher = view.G
                val fVector = dispatcher.a.u()
                if (fVector.m > 0) {
                    var i = 0
                    do {
                        val nodeAtIndex = fVector.k[i]
                        val lookaheadPassDelegate = (nodeAtIndex as androidx.compose.ui.node.a_2).J.p!!
                        // The old r kept in q here is what the third walk compares against once
                        // p0().d() has run.
                        lookaheadPassDelegate.q = lookaheadPassDelegate.r
                        lookaheadPassDelegate.r = Integer.MAX_VALUE
                        if (lookaheadPassDelegate.s == t1.d0_2.InLayoutBlock) {
                            lookaheadPassDelegate.s = t1.d0_2.NotUsed
                        }
                        i++
                    } while (i < fVector.m)
                }
                val root = dispatcher.a
                var fVector2 = root.u()
                if (fVector2.m > 0) {
                    var i = 0
                    do {
                        val nodeAtIndex = fVector2.k[i]
                        val lookaheadPassDelegate = (nodeAtIndex as androidx.compose.ui.node.a_2).J.p!!
                        // Second walk: clears z.d on every child; the fourth walk copies whatever
                        // z.d holds after p0().d() into z.e.
                        lookaheadPassDelegate.z.d = false
                        i++
                    } while (i < fVector2.m)
                }
                val modifier = view.e().R
                if (modifier != null) {
                    // When view.e().R is non-null, its q is copied to q on each non-null G0() node
                    // from layoutDelegate.a.m() before p0().d(), and those q values are set back
                    // to false afterwards.
                    val needsUpdate = modifier.q
                    val lookaheadAndApproachDelegates = layoutDelegate.a.m() as o0.c_2<*>
                    var i = 0
                    val size = lookaheadAndApproachDelegates.k.m
                    while (i < size) {
                        val node = ((lookaheadAndApproachDelegates[i] as androidx.compose.ui.node.a_2).I.d as t1.a1_2).G0()
                        if (node != null) {
                            node.q = needsUpdate
                        }
                        i++
                    }
                }
                (state as t1.q0_2).p0().d()
                // R is read again here, so the reset depends on its value after p0().d() has run.
                if (view.e().R != null) {
                    val lookaheadAndApproachDelegates = layoutDelegate.a.m() as o0.c_2<*>
                    var i = 0
                    val size = lookaheadAndApproachDelegates.k.m
                    while (i < size) {
                        val node = ((lookaheadAndApproachDelegates[i] as androidx.compose.ui.node.a_2).I.d as t1.a1_2).G0()
                        if (node != null) {
                            node.q = false
                        }
                        i++
                    }
                }
                var fVector3 = root.u()
                if (fVector3.m > 0) {
                    var i = 0
                    do {
                        val nodeAtIndex = fVector3.k[i]
                        val lookaheadPassDelegate = (nodeAtIndex as androidx.compose.ui.node.a_2).J.p!!
                        val lookaheadLayoutPending = lookaheadPassDelegate.q
                        val visitedPending = lookaheadPassDelegate.r
                        // Example: a child with r 3 got q 3 and r MAX_VALUE in the first walk; if
                        // r is still MAX_VALUE now, 3 differs from it and n0 runs. A child whose r
                        // was already MAX_VALUE has q equal to r and is skipped.
                        if (lookaheadLayoutPending != visitedPending && visitedPending == Integer.MAX_VALUE) {
                            lookaheadPassDelegate.n0()
                        }
                        i++
                    } while (i < fVector3.m)
                }
                var i = 0
                val fVector4 = root.u()
                val size = fVector4.m
                if (size > 0) {
                    do {
                        val nodeAtIndex = fVector4.k[i]
                        val lookaheadPassDelegate = (nodeAtIndex as androidx.compose.ui.node.a_2).J.p!!
                        val measurePending = lookaheadPassDelegate.z
                        // Fourth walk: e takes the d left by p0().d(), which the second walk had
                        // set to false beforehand.
                        measurePending.e = measurePending.d
                        i++
                    } while (i < size)
                }
            }
            // Case 22: detaches both listeners given at construction: the attach-state listener
            // from the view, and the child listener from the collection a reached through bc.e_2.o
            // for that view.
            22 -> {
                val androidComposeView = target as u1.a_2
                val attachListener = state as l.c_2
                androidComposeView.removeOnAttachStateChangeListener(attachListener)
                val childListener = payload as cf.a_2
                bc.e_2.o(androidComposeView).a.remove(childListener)
            }
            // Case 23: an unchecked device in a room whose deselected flag is false sets that flag
            // to true, so checked false with deselected false ends with deselected true, and a
            // checked device leaves the room as it is. markSelected runs on every path.
            23 -> {
                val selectionState = target as DeviceItemState
                val parentState = selectionState.device.checked.value
                if (!(parentState as Boolean)) {
                    val selectionState2 = selectionState.room
                    if (selectionState2 != null) {
                        val parentState2 = selectionState2.deselected
                        if (!(parentState2.value as Boolean)) {
                            parentState2.value = true
                        }
                    }
                }
                CommonUtils.markSelected(state as MutableState<Boolean>, payload as MutableState<Boolean>)
            }
            // Case 24: On clears deselected on the home and on each room and checks every device,
            // both those inside rooms and those directly under the home; Off and Indeterminate do
            // the reverse. The payload callback then runs on every branch.
            24 -> {
                val selectionState = state as HomeSelectionState
                val triState = target as ToggleableState
                when (triState) {
                    ToggleableState.On -> {
                        selectionState.deselected.value = false
                        for (roomState in selectionState.rooms) {
                            roomState.deselected.value = false
                            for (deviceState in roomState.devices) {
                                deviceState.checked.value = true
                            }
                        }
                        for (deviceState in selectionState.devices) {
                            deviceState.checked.value = true
                        }
                    }
                    ToggleableState.Off, ToggleableState.Indeterminate -> {
                        selectionState.deselected.value = true
                        for (roomState in selectionState.rooms) {
                            roomState.deselected.value = true
                            for (deviceState in roomState.devices) {
                                deviceState.checked.value = false
                            }
                        }
                        for (deviceState in selectionState.devices) {
                            deviceState.checked.value = false
                        }
                    }
                    else -> {}
                }
                val callback = payload as () -> Any?
                callback.invoke()
            }
            // Case 25: applies the same rule to a single room and its devices, then runs the
            // payload callback.
            25 -> {
                val selectionState = state as RoomSelectionState
                val triState = target as ToggleableState
                when (triState) {
                    ToggleableState.On -> {
                        selectionState.deselected.value = false
                        for (deviceState in selectionState.devices) {
                            deviceState.checked.value = true
                        }
                    }
                    ToggleableState.Off -> {
                        selectionState.deselected.value = true
                        for (deviceState in selectionState.devices) {
                            deviceState.checked.value = false
                        }
                    }
                    // Indeterminate is handled like Off: the room is marked deselected and its
                    // devices are unchecked.
                    ToggleableState.Indeterminate -> {
                        selectionState.deselected.value = true
                        for (deviceState in selectionState.devices) {
                            deviceState.checked.value = false
                        }
                    }
                    else -> {}
                }
                val callback = payload as () -> Any?
                callback.invoke()
            }
            // Case 26: toggles itemId by assigning a new set rather than changing the old one:
            // with {a, b}, item b gives {a} and item c gives {a, b, c}. The set in state is then
            // emptied whichever way the toggle went.
            26 -> {
                val stateValue = target as MutableState<kotlin.collections.Set<String>>
                val current = stateValue.value
                val itemId = payload as String
                stateValue.value = if (current.contains(itemId)) {
                    stateValue.value - itemId
                } else {
                    stateValue.value + itemId
                }
                val expandedIds = state as MutableState<kotlin.collections.Set<String>>
                expandedIds.value = setOf()
            }
            // Case 27: when a_2.d returns true for the state, pendingPop is set and pop is not
            // called; otherwise pop runs at once.
            27 -> {
                val pop = target as NavGraphActions
                if (android.support.v4.media.session.a_2.d(state as MutableState<Boolean>)) {
                    val pendingPop = payload as MutableState<Boolean>
                    pendingPop.value = true
                } else {
                    pop.invoke()
                }
            }
            // Case 28: the option's value, not the option itself, goes to the callback, and then
            // the dropdown closes.
            28 -> {
                (target as Function1<Any?, Unit>).invoke((state as TypeLevelOption).value)
                val showDropdown = payload as MutableState<Boolean>
                showDropdown.value = false
            }
            else -> {
                // Every other caseId lands here: builds a list with e5.f_2.B from target, builds
                // w4.k_2 with "memory_archive", KEEP, that list and 0, wraps it with payload in
                // f5.c_2 and calls its run directly.
                val h = target as v4.b0_2
                val list = e5.f_2.B(h)
                f5.c_2(
                    w4.k_2(
                        state as w4.o,
                        "memory_archive",
                        v4.h_2.KEEP,
                        list,
                        0
                    ),
                    payload as e5.c_2
                ).run()
            }
        }
        // Cases 0, 8 and 9 have already returned; all other cases, the else branch included,
        // return Unit.
        return Unit
    }
}

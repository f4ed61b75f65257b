/*
 * Provides static Compose screens and helpers for a chat page and an account authorization page,
 * along with focus, text-style and small utility routines, while the class body is a base for
 * reading typed values. chatScreen reads the view model's streams and builds the voice, camera,
 * gallery and permission launchers. It then lays out either the empty-state content or a message
 * list above an input bar, with snackbar, voice, image-preview and consent layers on top. The
 * authorization screen keeps a set of account, home and config states, fills them from lifecycle
 * and launcher callbacks, and shows accountDialog and a revoke confirmation when their boolean
 * flags are set. The focus routines form one chain: requestFocus asks customRequestTransition for
 * a verdict, then performRequestFocus, requestFocusForChild, clearFocus and grantFocus move nodes
 * between Active, ActiveParent, Captured and Inactive, with nearestFocusTargetAncestor used to
 * climb the tree.
 */
package app.chat

import app.coroutine.SuspendWorker
import app.log.ComposerSteps
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import app.security.DispatchedAction
import app.ui.compose2.MethodReference
import app.ui.compose2.StateAction
import app.ui.compose2.StateCallback
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.ui.chat.ChatViewModel
import com.lorlarix.osbot.ui.settings.AccountDialogRestart
import com.lorlarix.osbot.ui.settings.DialogDismissButton
import com.lorlarix.osbot.ui.settings.ImeScrollEffect
import com.lorlarix.osbot.ui.settings.RecordingScrollEffect
import com.lorlarix.osbot.ui.settings.SlotContent
import com.lorlarix.osbot.ui.settings.TextRestart
import com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity
import app.ixnetra.serializers.LanguageCode
import miot.spec.ChatLaunchEffect
import miot.spec.MiHomeService
import app.call.ui.a0_2
import app.call.ui.c5_2
import app.call.ui.h6_2
import app.call.ui.s6_2
import app.call.ui.t7_2
import app.call.ui.v1
import app.call.ui.w0_2
import app.call.ui.y0_2
import app.chat2.ChatEffectLambda
import app.chat2.ChatScreenDefaults
import app.chat2.ChatScreenRestart
import app.chat2.ChatViewModelActions
import app.chat2.ClearFocusGesture
import app.chat2.ConsentDialogPart
import app.chat2.LauncherAction
import app.chat2.ListStateHolder
import app.chat2.PermissionConfirmButton
import app.chat2.PermissionDialogTexts
import app.chat2.PhotoUriInit
import app.chat2.PickerLaunchAction
import app.chat2.RecordingStateLambda
import app.chat2.ScrollToEndCoroutine
import app.chat2.VoiceSendAction
import app.task.coroutine.g1_2
import app.task.coroutine.j2_2
import app.task.coroutine.k2_2
import app.task.coroutine.k_2
import app.task.coroutine.l1_2
import app.task.coroutine.o
import app.task.coroutine.p_2
import app.task.coroutine.q0_2
import app.task.coroutine.v0_2
import app.task.coroutine.w_2
import app.task.coroutine.z0_2
import app.chat.ui.ComposeUtils
import app.chat.ui.PreviewImage
import app.chat.ui.StateDismiss
import app.chat.ui.VoiceOverlayKt
import app.chat.state.ChatScreenState
import app.chat.state.ConsentRequestState
import r1.h0
import r1.x0_2
import se.f1_2
import t1.a1_2
import t1.h_2
import app.auth3.l0_2
import app.platform.h1_2
import app.platform.s0_2
import app.size.ChatInputKt
import v4.ChatUiHelpers
import app.xiaomi.ui.AccountDialogContent
import app.xiaomi.ui.AccountSelectionContent
import app.xiaomi.ui.AuthEntryPoint
import app.xiaomi.ui.AuthTopBar
import app.xiaomi.ui.ClearStateAndLaunch
import app.xiaomi.ui.DismissAction
import app.xiaomi.ui.LifecycleEffect
import app.xiaomi.ui.RevokeAuthAction
import app.xiaomi.ui.StateWatchCoroutine
import app.xiaomi.ui.WebViewLoginHandler
import app.xiaomi.ui.XiaomiAuthRestart
import app.layout.n_2
import app.layout.r_2
import app.layout.s_2
import app.util5.AppUtils
import x.x_2
import app.theme.AppColorPalettes
import app.theme.AppColors
import app.agent2.AccountRepository
import app.listener.ComposeHelpersKt
import app.settings.VoiceController
import app.settings.VoiceInputState
import app.di2.SharedUtils
import java.io.Closeable

/**
 * Subclasses must supply only B, C, j and p. Every other primitive read (Boolean, Char, Float,
 * Double, String or an enum index) ends in T, which throws oe.h_2 naming the runtime class, so a
 * subclass that reads those types must override the matching method. The indexed forms ignore
 * descriptor and index and pass straight to the unindexed reader. The nested-reader methods m, s
 * and l all return this same object.
 */
abstract class ChatUiSupport : re.c_2, re.a_2 {

    companion object {

        @JvmField
        var holder: d_2? = null

        @JvmField
        var initialized: Boolean = false

        @JvmField
        var appSettings: app.mcp.AppSettings? = null

        @JvmField
        var iconCache: i1.f_2? = null

        /**
         * Filled lazily by refreshIcon on its first call and returned unchanged on every later
         * call; setting it back to null makes the next refreshIcon call build the vector again.
         */
        @JvmField
        var refreshIconCache: i1.f_2? = null

        @JvmField
        var extraIconCache: i1.f_2? = null

        /**
         * Passes onDismiss, plus a body built from AccountDialogContent over userName, userId,
         * onConfirm and onSwitchAccount, to ud.a_2.c. That work is skipped only when the flag test
         * below matches and composer.z() is true. onDismiss is not checked through composer, so
         * its part of the test comes only from changed.
         */
        @JvmStatic
        fun accountDialog(
            userName: String,
            userId: String,
            onConfirm: ClearStateAndLaunch,
            onSwitchAccount: LauncherAction,
            onDismiss: () -> Unit,
            composer: o,
            changed: Int
        ) {
            com.lorlarix.osbot.R(1477342972)
            // Each of the first four arguments adds a two-bit value: the higher one (4, 32, 256,
            // 2048) when composer.f or composer.h reports it, otherwise the lower one (2, 16, 128,
            // 1024). Masked with 0xb6db, the sum equals 9362 only when all four take the low value
            // and changed supplies 8192 with bits 0, 3, 6, 9, 12 and 15 clear. The authorization
            // screen passes 24576, whose masked part is exactly 8192, so for that caller the skip
            // hinges on the four checks and composer.z().
            if (((changed or (if (composer.f(userName)) 4 else 2) or (if (composer.f(userId)) 32 else 16)
                        or (if (composer.h(onConfirm)) 256 else 128) or (if (composer.h(onSwitchAccount)) 2048 else 1024))
                        and 0xb6db) == 9362 && composer.z()
            ) {
                composer.L()
            } else {
                ud.a_2.c(
                    onDismiss, null,
                    u0.f_2.b(composer, 1890956485, AccountDialogContent(userName, userId, onConfirm, onSwitchAccount, 1)),
                    composer, 390, 2
                )
            }
            // Runs on both branches, so the restart object is attached even when the body was
            // skipped; it stores the caller's changed value, not the flags computed above.
            val scope: l1_2? = composer.t()
            if (scope != null) {
                scope.d = AccountDialogRestart(userName, userId, onConfirm, onSwitchAccount, onDismiss, changed)
            }
        }

        /**
         * Builds the whole chat page. The modifier argument reaches only the inner box, while the
         * outer box and the column both take the value held in fillMaxSize. When bit 4 of defaults
         * is clear, emptyContent must be non-null, because it is invoked with !! whenever the
         * message list is empty and nothing is processing.
         */
        @JvmStatic
        fun chatScreen(
            viewModel: ChatViewModel,
            modifier: y0.o,
            emptyContent: Function3<Any?, Any?, Any?, Unit>?,
            composer: o,
            changed: Int,
            defaults: Int
        ) {
            val policy = q0_2.o
            val zero: Int = 0
            com.lorlarix.osbot.R(-1149459930)
            // Example: defaults = 4 picks ChatScreenDefaults.emptyContent even when emptyContent
            // is non-null, while defaults = 0 uses the argument as given; the resolved value is
            // the one stored in the restart object at the end.
            val content = if ((defaults and 4) != 0) ChatScreenDefaults.emptyContent else emptyContent
            val uiState: j2_2<*> = p_2.w(viewModel.uiState, composer)
            composer.Q(773894976)
            composer.Q(-492369756)
            // Every slot in this function follows one pattern: composer.H() is read, and only when
            // it returns the k_2.a sentinel is a new object built and passed to composer.c0;
            // otherwise the value H returned is used as it is.
            var slot: Any? = composer.H()
            val emptySlot = k_2.a
            val screenScopeHolder = if (slot === emptySlot) ComposeUtils.newScopeHolder(p_2.y(composer), composer) else slot
            composer.r(false)
            // The field k of this first scope holder becomes screenScope, which is handed only to
            // VoiceSendAction; the message list gets its own holder from a second slot further
            // down.
            val screenScope: ie.e_2 = (screenScopeHolder as w_2).k
            slot = ComposerSteps.nextSlot(-1227610840, composer, false)
            if (slot === emptySlot) {
                slot = h6_2()
                composer.c0(slot)
            }
            // This h6_2 instance is built once under the sentinel test and is used in two places:
            // the snackbar worker that watches voice input, and v1.r at the bottom of the inner
            // box.
            val snackbarHostState = slot as h6_2
            composer.r(false)
            val focusManager = composer.k(h1_2.f) as c1.f_2
            composer.Q(-1227610732)
            slot = composer.H()
            if (slot === emptySlot) {
                slot = p_2.I(null, policy)
                composer.c0(slot)
            }
            @Suppress("UNCHECKED_CAST")
            val previewImage = slot as v0_2<Any?>
            composer.r(false)
            composer.Q(-765248761)
            // The five stream values are later cast to Boolean, VoiceInputState, String, Boolean
            // and Number respectively, so a stream that emits any other type fails with
            // ClassCastException at that cast.
            val voiceModeState: j2_2<*> = p_2.w(viewModel.voiceMode, composer)
            val voiceInputState: j2_2<*> = p_2.w(viewModel.voiceInputState, composer)
            val partialTextState: j2_2<*> = p_2.w(viewModel.partialText, composer)
            val cancelHintState: j2_2<*> = p_2.w(viewModel.cancelHint, composer)
            val volumeState: j2_2<*> = p_2.w(viewModel.volume, composer)
            composer.Q(512616273)
            slot = composer.H()
            if (slot === emptySlot) {
                slot = VoiceController()
                composer.c0(slot)
            }
            // One VoiceController is kept for the whole screen and shared by the recording state,
            // the recording worker, the send and finger-move callbacks, DispatchedAction and
            // VoiceOverlay.
            val voiceController = slot as VoiceController
            slot = ComposerSteps.nextSlot(512616339, composer, false)
            if (slot === emptySlot) {
                slot = p_2.B(RecordingStateLambda(voiceController, 0))
                composer.c0(slot)
            }
            // Built from RecordingStateLambda over the controller under the sentinel test. Its
            // value, cast to Boolean, is the recording flag that drives auto-scroll and that
            // ChatInputBar receives.
            val recordingState = slot as j2_2<*>
            composer.r(false)
            val isRecording = recordingState.value as Boolean
            val currentVoiceInput = voiceInputState.value as VoiceInputState
            composer.Q(512616493)
            val voiceInputChanged = composer.f(voiceInputState)
            slot = composer.H()
            // Unlike most slots, this worker is also rebuilt whenever composer.f(voiceInputState)
            // reports true, so a different voiceInputState object gets a worker bound to it rather
            // than to the old one.
            if (voiceInputChanged || slot === emptySlot) {
                slot = SuspendWorker(voiceController, recordingState, voiceInputState, null, 27)
                composer.c0(slot)
            }
            @Suppress("UNCHECKED_CAST")
            val recordingEffect = slot as Function2<Any?, Any?, Any?>
            composer.r(false)
            p_2.f(isRecording, currentVoiceInput, recordingEffect, composer)
            val localContext: k2_2 = s0_2.b
            val context = composer.k(localContext) as Context
            composer.Q(512616812)
            slot = composer.H()
            if (slot === emptySlot) {
                // The permission dialog flag starts false. StateCallback with code 19, the
                // permission launcher's result callback, captures it; the dialog block below runs
                // only while it is true.
                slot = p_2.I(java.lang.Boolean.FALSE, policy)
                composer.c0(slot)
            }
            @Suppress("UNCHECKED_CAST")
            val showPermissionDialog = slot as v0_2<Boolean>
            composer.r(false)
            // The contract code 3 is used here and again for the pending-permission launcher,
            // while the camera uses 4 and the gallery uses 1. Apart from their callbacks, those
            // codes are all that tells the four launchers apart.
            val permissionContract = androidx.fragment.app.v0_2(3)
            composer.Q(512616986)
            slot = composer.H()
            if (slot === emptySlot) {
                slot = StateCallback(showPermissionDialog, 19)
                composer.c0(slot)
            }
            val permissionCallback = slot
            composer.r(false)
            val permissionLauncher = ComposeHelpersKt.rememberLauncher(permissionContract, permissionCallback, composer, 56)
            // ChatLaunchEffect captures the view model and the permission launcher. It is paired
            // with Unit, a value that is the same on every pass, whereas the snackbar worker below
            // is paired with the current VoiceInputState.
            val startEffect = ChatLaunchEffect(viewModel, permissionLauncher, null, 15)
            p_2.g(Unit, composer, startEffect)
            p_2.g(
                voiceInputState.value as VoiceInputState, composer,
                SuspendWorker(snackbarHostState, context, voiceInputState, null, 28)
            )
            val lifecycleOwner = composer.k(s0_2.d) as androidx.lifecycle.w_2
            // ChatEffectLambda captures the lifecycle owner together with the view model, and the
            // owner also goes in as the first argument of p_2.e.
            p_2.e(lifecycleOwner, ChatEffectLambda(lifecycleOwner, viewModel), composer)
            composer.Q(512618295)
            // Shows a dialog built from PermissionDialogTexts. The confirm slot is
            // PermissionConfirmButton over context and the flag, and the dismiss slot is
            // DialogDismissButton over the flag. The flag itself goes into StateAction with code
            // 25 as the first argument.
            if (showPermissionDialog.value) {
                composer.Q(512618373)
                slot = composer.H()
                if (slot === emptySlot) {
                    slot = StateAction(showPermissionDialog, 25)
                    composer.c0(slot)
                }
                val dismissPermissionDialog = slot
                composer.r(false)
                a0_2.a(
                    dismissPermissionDialog,
                    u0.f_2.b(composer, 272367962, PermissionConfirmButton(context, showPermissionDialog, 0)),
                    null,
                    u0.f_2.b(composer, 744707608, DialogDismissButton(showPermissionDialog, 10)),
                    PermissionDialogTexts.title, PermissionDialogTexts.text, null, 0L, 0L, 0L, 0L, 0.0f, null,
                    composer, 1772598, 16276
                )
            }
            composer.r(false)
            val recordingValue = recordingState.value as Boolean
            val recording: Boolean = recordingValue
            val voiceMode = voiceModeState.value as Boolean
            val voiceInput = voiceInputState.value as VoiceInputState
            val partialText = partialTextState.value as String
            val cancelHint = cancelHintState.value as Boolean
            (volumeState.value as Number).toFloat()
            // Codes 4 and 5 give two separate ChatViewModelActions, both passed to ChatInputBar
            // next to the voice state. Code 0 becomes sendMessage and code 1 becomes stopAction
            // further down.
            val voiceAction4 = ChatViewModelActions(viewModel, 4)
            val voiceAction5 = ChatViewModelActions(viewModel, 5)
            val dispatchedAction = DispatchedAction(voiceController, focusManager, viewModel, 11)
            // VoiceSendAction is the only action that captures screenScope, and it also reads
            // voiceModeState and cancelHintState when run.
            val sendAction = VoiceSendAction(voiceController, screenScope, voiceModeState, cancelHintState, viewModel, 0)
            composer.Q(512620895)
            slot = composer.H()
            if (slot === emptySlot) {
                slot = app.callbacks.ListCallback(25, voiceController)
                composer.c0(slot)
            }
            // Built once from ListCallback with code 25 over the controller and passed to
            // ChatInputBar as onFingerMoved; code 24 of the same class is applied to the message
            // list's modifier.
            val onFingerMoved = slot
            composer.r(false)
            composer.r(false)
            val messages = (uiState.value as ChatScreenState).messages as List<*>
            composer.Q(-1121617604)
            val listState: x.u_2 = x_2.a(composer)
            slot = ComposeUtils.openSlot(composer, 773894976, -492369756)
            // A second scope holder, separate from screenScope. Its field k becomes listScope and
            // is captured only by ListStateHolder.
            val listScopeHolder = if (slot === emptySlot) ComposeUtils.newScopeHolder(p_2.y(composer), composer) else slot
            composer.r(false)
            val listScope: ie.e_2 = (listScopeHolder as w_2).k
            slot = ComposerSteps.nextSlot(-176006450, composer, false)
            if (slot === emptySlot) {
                // listHolder bundles the list state, listScope and focusManager once. The message
                // list, the list modifier, the list scroll and IME effects, and the back handler's
                // enabled flag all read from it.
                slot = ListStateHolder(listState, listScope, focusManager)
                composer.c0(slot)
            }
            val listHolder = slot as ListStateHolder
            slot = ComposerSteps.nextSlot(-176006311, composer, false)
            if (slot === emptySlot) {
                slot = p_2.I(java.lang.Boolean.FALSE, policy)
                composer.c0(slot)
            }
            @Suppress("UNCHECKED_CAST")
            val autoScrollPaused = slot as v0_2<Boolean>
            slot = ComposerSteps.nextSlot(-176006244, composer, false)
            if (slot === emptySlot) {
                slot = p_2.H(0)
                composer.c0(slot)
            }
            val seenCount = slot as z0_2
            slot = ComposerSteps.nextSlot(-176006127, composer, false)
            if (slot === emptySlot) {
                slot = p_2.I(java.lang.Boolean.FALSE, policy)
                composer.c0(slot)
            }
            @Suppress("UNCHECKED_CAST")
            val scrollRequested = slot as v0_2<Boolean>
            composer.r(false)
            p_2.g(viewModel.scrollEvents, composer, ChatLaunchEffect(viewModel, scrollRequested, null, 13))
            // Paired with the current message count. ScrollToEndCoroutine captures the list
            // itself, listState, the recording flag and the three states above, so it can compare
            // the count with seenCount.
            p_2.g(
                messages.size, composer,
                ScrollToEndCoroutine(messages, listState, recording, seenCount, scrollRequested, autoScrollPaused, null)
            )
            val paused = autoScrollPaused.value
            composer.Q(-176004878)
            // Uses Boolean or rather than ||, so both composer.g and composer.f are always called.
            // The effect is rebuilt when either reports true, not only on the first pass.
            val recordingKeyChanged = composer.g(recording) or composer.f(listState)
            slot = composer.H()
            if (recordingKeyChanged || slot === emptySlot) {
                slot = RecordingScrollEffect(recording, listState, autoScrollPaused, null)
                composer.c0(slot)
            }
            @Suppress("UNCHECKED_CAST")
            val recordingScrollEffect = slot as Function2<Any?, Any?, Any?>
            composer.r(false)
            p_2.f(recordingValue, paused, recordingScrollEffect, composer)
            p_2.g(listState.i.a(), composer, app.mcp.ListScrollEffect(listState, listHolder, focusManager, null, 8))
            composer.k(h1_2.e)
            composer.Q(-1466917860)
            val imeInsets: w.a_2 = w.b_2.e(composer).c
            composer.r(false)
            // The IME counts as visible only when imeInsets.e().d is greater than zero; for
            // example 0 gives false and 1 gives true. That Boolean is both the key passed to p_2.g
            // and the value ImeScrollEffect captures.
            val imeVisible: Boolean = imeInsets.e().d > 0
            val imeKey: Boolean = imeVisible
            composer.Q(-176004347)
            // Both checks always run here too because of the non-short-circuit or; ImeScrollEffect
            // is rebuilt when the visibility or the list state reports a change.
            val imeKeyChanged = composer.g(imeVisible) or composer.f(listState)
            slot = composer.H()
            if (imeKeyChanged || slot === emptySlot) {
                slot = ImeScrollEffect(listHolder, imeVisible, listState, null)
                composer.c0(slot)
            }
            @Suppress("UNCHECKED_CAST")
            val imeScrollEffect = slot as Function2<Any?, Any?, Any?>
            composer.r(false)
            p_2.g(imeKey, composer, imeScrollEffect)
            composer.r(false)
            // A bound reference to ChatViewModel.addImage. Both the camera callback (ContentLambda
            // code 16) and the gallery callback (ChatEffectLambda code 2) call into the view model
            // through it.
            val addImage = MethodReference(
                1, viewModel, ChatViewModel::class.java, "addImage",
                "addImage(Lcom/lorlarix/osbot/agent/model/ImageContent;)V", 0, 3
            )
            composer.Q(1093554662)
            val pickerContext = composer.k(localContext) as Context
            @Suppress("UNCHECKED_CAST")
            val photoUri = lf.d_2.D(arrayOf<Any>(), null, PhotoUriInit.instance, composer, 6) as v0_2<Any?>
            val cameraLauncher = ComposeHelpersKt.rememberLauncher(
                androidx.fragment.app.v0_2(4), app.ui.compose.ContentLambda(pickerContext, addImage, photoUri, 16), composer, 8
            )
            val galleryLauncher = ComposeHelpersKt.rememberLauncher(
                androidx.fragment.app.v0_2(1), ChatEffectLambda(2, pickerContext, addImage), composer, 8
            )
            // LauncherAction code 0 wraps the camera launcher with photoUri. The authorization
            // screen uses code 1 of the same class with the login launcher and a dialog flag.
            val takePhoto = LauncherAction(pickerContext, cameraLauncher, photoUri, 0)
            val pickImage = PickerLaunchAction(0, galleryLauncher)
            composer.r(false)
            composer.Q(-1227610096)
            slot = composer.H()
            if (slot === emptySlot) {
                slot = p_2.I(java.lang.Boolean.FALSE, policy)
                composer.c0(slot)
            }
            @Suppress("UNCHECKED_CAST")
            val showAttachMenu = slot as v0_2<Boolean>
            composer.r(false)
            // Back handling is enabled from listHolder.backEnabled, cast to Boolean, and runs ae.o
            // with code 28 over focusManager.
            SharedUtils.handleBack(listHolder.backEnabled.value as Boolean, ae.o(28, focusManager), composer, 0, 0)
            val pendingPermissions: v0_2<*> = p_2.M((uiState.value as ChatScreenState).pendingPermissions, composer)
            val multiPermissionContract = androidx.fragment.app.v0_2(3)
            composer.Q(-1227609723)
            val pendingChanged = composer.f(pendingPermissions)
            slot = composer.H()
            // The callback for the multi-permission launcher is rebuilt whenever composer.f
            // reports a different pendingPermissions object, so the launcher's result always
            // reaches the newest state.
            if (pendingChanged || slot === emptySlot) {
                slot = StateCallback(pendingPermissions, 18)
                composer.c0(slot)
            }
            val pendingPermissionCallback = slot
            composer.r(false)
            val pendingPermissionLauncher =
                ComposeHelpersKt.rememberLauncher(multiPermissionContract, pendingPermissionCallback, composer, 8)
            // PermissionRequestEffect is paired with the current pendingPermissions list from
            // uiState and receives the whole uiState together with the pending-permission
            // launcher.
            p_2.g(
                (uiState.value as ChatScreenState).pendingPermissions, composer,
                app.browser.PermissionRequestEffect(uiState, pendingPermissionLauncher, null, 4)
            )
            // The three nested nodes (outer box, inner box, column) each repeat one sequence: get
            // a policy, read composer.P and composer.n(), call composer.T(), then either
            // composer.m(createNode) or composer.f0(). After that the t1.i_2 setters apply the
            // policy and locals, and finally beginContent runs.
            val fillMaxSize = androidx.compose.foundation.layout.c_2.c
            composer.Q(733328855)
            val topStart: y0.g_2 = y0.b_2.k
            val outerPolicy: h0 = n_2.c(topStart, false, composer)
            composer.Q(-1323940314)
            val outerKeyHash = composer.P
            val outerLocals: g1_2 = composer.n()
            val createNode: t1.n_2 = t1.i_2.b
            val outerContent: u0.a_2 = x0_2.h(fillMaxSize)
            composer.T()
            if (composer.O) {
                composer.m(createNode)
            } else {
                composer.f0()
            }
            val setMeasurePolicy: h_2 = t1.i_2.e
            p_2.Q(outerPolicy, composer, setMeasurePolicy)
            val setLocals: h_2 = t1.i_2.d
            p_2.Q(outerLocals, composer, setLocals)
            val setKeyHash: h_2 = t1.i_2.f
            // The key hash setter runs only on the composer.O branch or when composer.H() differs
            // from the captured composer.P value, which avoids writing the same hash again.
            if (composer.O || composer.H() != outerKeyHash) {
                ComposeUtils.setCompositeKeyHash(outerKeyHash, composer, outerKeyHash, setKeyHash)
            }
            ComposeUtils.beginContent(composer, outerContent, composer, zero, 2058660585)
            composer.Q(733328855)
            val innerPolicy: h0 = n_2.c(topStart, false, composer)
            composer.Q(-1323940314)
            val innerKeyHash = composer.P
            val innerLocals: g1_2 = composer.n()
            // Shifts the caller's flags down by three and is later masked with 0x70 before being
            // passed to content; for example changed = 0x380 yields 0x70.
            val contentChanged = changed shr 3
            val innerContent: u0.a_2 = x0_2.h(modifier)
            composer.T()
            if (composer.O) {
                composer.m(createNode)
            } else {
                composer.f0()
            }
            p_2.Q(innerPolicy, composer, setMeasurePolicy)
            p_2.Q(innerLocals, composer, setLocals)
            if (composer.O || composer.H() != innerKeyHash) {
                ComposeUtils.setCompositeKeyHash(innerKeyHash, composer, innerKeyHash, setKeyHash)
            }
            ComposeUtils.beginContent(composer, innerContent, composer, zero, 2058660585)
            composer.Q(-483455358)
            // The column uses w.i_2.c and y0.b_2.w, the same two values verticalList falls back to
            // for its arrangement and alignment.
            val columnPolicy: h0 = r_2.a(w.i_2.c, y0.b_2.w, composer)
            composer.Q(-1323940314)
            val columnKeyHash = composer.P
            val columnLocals: g1_2 = composer.n()
            val columnContent: u0.a_2 = x0_2.h(fillMaxSize)
            composer.T()
            if (composer.O) {
                composer.m(createNode)
            } else {
                composer.f0()
            }
            p_2.Q(columnPolicy, composer, setMeasurePolicy)
            p_2.Q(columnLocals, composer, setLocals)
            if (composer.O || composer.H() != columnKeyHash) {
                ComposeUtils.setCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            ComposeUtils.beginContent(composer, columnContent, composer, zero, 2058660585)
            val noMessages = ((uiState.value as ChatScreenState).messages as List<*>).isEmpty()
            val baseModifier = y0.l_2.a
            // Empty-state content is chosen only when there are no messages and isProcessing is
            // false. An empty list while processing therefore still shows MessageList, which lets
            // a pending reply appear.
            if (noMessages && !(uiState.value as ChatScreenState).isProcessing) {
                composer.Q(1499726800)
                // The content receives a modifier from s_2.a, plus a pointer handler built by
                // o1.a0_2.a with ClearFocusGesture, so a touch in the empty area goes to
                // ClearFocusGesture with focusManager.
                content!!.invoke(
                    o1.a0_2.a(s_2.a(baseModifier), Unit, ClearFocusGesture(focusManager, null, 0)),
                    composer, contentChanged and 0x70
                )
                composer.r(false)
            } else {
                composer.Q(1499727226)
                val state = uiState.value as ChatScreenState
                val weighted: y0.o = s_2.a(baseModifier)
                // The list modifier is the s_2.a modifier extended by x0_2.i with ListCallback
                // code 24 over listHolder.
                val listModifier: y0.o = x0_2.i(weighted, app.callbacks.ListCallback(24, listHolder))
                composer.Q(1499727573)
                slot = composer.H()
                if (slot === emptySlot) {
                    // StateCallback codes 16 and 17 are both built over previewImage and become
                    // the image click and long-click callbacks, each created only once.
                    slot = StateCallback(previewImage, 16)
                    composer.c0(slot)
                }
                val onImageClick = slot
                slot = ComposerSteps.nextSlot(1499727661, composer, false)
                if (slot === emptySlot) {
                    slot = StateCallback(previewImage, 17)
                    composer.c0(slot)
                }
                val onImageLongClick = slot
                composer.r(false)
                ChatUiHelpers.MessageList(
                    viewModel, state, listHolder, listModifier, focusManager, onImageClick, onImageLongClick,
                    composer, 14418502
                )
                composer.r(false)
            }
            val inputTextState: j2_2<*> = p_2.w(viewModel.inputText, composer)
            val pendingImagesState: j2_2<*> = p_2.w(viewModel.pendingImages, composer)
            val inputValue = inputTextState.value as h2.v_2
            val updateInput = MethodReference(
                1, viewModel, ChatViewModel::class.java, "updateInput",
                "updateInput(Landroidx/compose/ui/text/input/TextFieldValue;)V", 0, 1
            )
            val sendMessage = ChatViewModelActions(viewModel, 0)
            composer.Q(1499728160)
            slot = composer.H()
            if (slot === emptySlot) {
                slot = StateAction(showAttachMenu, 23)
                composer.c0(slot)
            }
            val openAttachMenu = slot
            composer.r(false)
            // At most nine pending images: with eight the bar may add another, and with nine
            // canAddImage is false. The list is read a second time for pendingImages.
            val canAddImage = (pendingImagesState.value as List<*>).size < 9
            val pendingImages = pendingImagesState.value as List<*>
            val removeImage = MethodReference(1, viewModel, ChatViewModel::class.java, "removeImage", "removeImage(I)V", 0, 2)
            val processing = (uiState.value as ChatScreenState).isProcessing
            val stopAction = ChatViewModelActions(viewModel, 1)
            val toggleInputMode = androidx.activity.g0(
                0, viewModel, ChatViewModel::class.java, "toggleInputMode", "toggleInputMode()V", 0, 3
            )
            // The attach menu flag starts false and is read here for visibility. StateAction 23
            // becomes openAttachMenu and StateAction 22 becomes closeAttachMenu, both built over
            // the same state.
            val attachMenuVisible = showAttachMenu.value
            composer.Q(1499729204)
            slot = composer.H()
            if (slot === emptySlot) {
                slot = StateAction(showAttachMenu, 22)
                composer.c0(slot)
            }
            val closeAttachMenu = slot
            composer.r(false)
            // Everything gathered above converges here: text value and update, send, attach and
            // image controls, processing with stop, voice mode, state, partial text and cancel
            // hint, the four voice actions, recording, attach menu, and the camera and gallery
            // actions.
            ChatInputKt.ChatInputBar(
                inputValue, updateInput, sendMessage, openAttachMenu, canAddImage, pendingImages, removeImage,
                processing, stopAction, voiceMode, voiceInput, partialText, toggleInputMode, cancelHint,
                voiceAction4, voiceAction5, dispatchedAction, sendAction, onFingerMoved, recording,
                attachMenuVisible, closeAttachMenu, takePhoto, pickImage,
                o1.a0_2.a(baseModifier, Unit, app.browser.InputPointerLambda(2, null, 2)), composer, 2124800
            )
            ComposeUtils.endGroups(composer, false, true, false, false)
            val bottomCenter: y0.g_2 = y0.b_2.r
            // The snackbar host is aligned with y0.b_2.r inside the box through
            // androidx.compose.foundation.layout.a_2.a.a, after the column so it is composed above
            // it.
            v1.r(
                snackbarHostState, androidx.compose.foundation.layout.a_2.a.a(baseModifier, bottomCenter), null,
                composer, 6
            )
            ComposeUtils.endGroups(composer, false, true, false, false)
            // VoiceOverlay is composed on every pass, not just while recording. It gets the
            // controller and the latest partial text and cancel hint.
            VoiceOverlayKt.VoiceOverlay(voiceController, partialText, cancelHint, composer, 0)
            val preview = previewImage.value as PreviewImage?
            composer.Q(-1227606174)
            if (preview != null) {
                composer.Q(-1451773563)
                slot = composer.H()
                if (slot === emptySlot) {
                    slot = StateAction(previewImage, 24)
                    composer.c0(slot)
                }
                val closePreview = slot
                composer.r(false)
                a.ImagePreviewKt.ImagePreview(preview, closePreview, composer, 48)
            }
            ComposeUtils.endGroups(composer, false, false, true, false)
            composer.r(false)
            // The consent dialog appears whenever uiState carries a pendingConsent. Its dismiss is
            // the request's own onDismiss, and ConsentDialogPart codes 0 to 3 fill its four slots.
            val consent: ConsentRequestState? = (uiState.value as ChatScreenState).pendingConsent
            if (consent != null) {
                a0_2.a(
                    consent.onDismiss,
                    u0.f_2.b(composer, 1789890743, ConsentDialogPart(consent, 0)),
                    null,
                    u0.f_2.b(composer, 1781891769, ConsentDialogPart(consent, 1)),
                    u0.f_2.b(composer, 1773892795, ConsentDialogPart(consent, 2)),
                    u0.f_2.b(composer, -377590340, ConsentDialogPart(consent, 3)),
                    null, 0L, 0L, 0L, 0L, 0.0f, null, composer, 1772592, 16276
                )
            }
            val scope: l1_2? = composer.t()
            if (scope != null) {
                // Stores the resolved content together with the original defaults, so on restart
                // bit 4 still selects the default content.
                scope.d = ChatScreenRestart(viewModel, modifier, content, changed, defaults, 0)
            }
        }

        /**
         * Two bits of defaults are read: 2 replaces listState with x_2.a(composer), and 0x10
         * replaces arrangement with w.i_2.c. On that default path, alignment becomes y0.b_2.w,
         * fling comes from l0_2.k(composer) and enabled becomes true, whatever the arguments were.
         */
        @JvmStatic
        fun verticalList(
            modifier: y0.o,
            listState: x.u_2?,
            contentPadding: w.q0_2,
            arrangement: w.g_2?,
            alignment: y0.c_2?,
            flingBehavior: u.n_2?,
            scrollEnabled: Boolean,
            content: Function1<Any?, Unit>,
            composer: o,
            changed: Int,
            defaults: Int
        ) {
            var enabled = scrollEnabled
            com.lorlarix.osbot.R(-740714857)
            val modifierFlags = (if (composer.f(modifier)) 4 else 2) or changed
            var state = listState
            // When bit 2 of defaults is set, listState is not checked and its slot reads 16, the
            // unchanged value.
            val stateFlags = if ((defaults and 2) == 0) {
                if (composer.f(listState)) 32 else 16
            } else {
                16
            }
            val withState = modifierFlags or stateFlags
            // contentPadding is checked only when changed leaves bits 0x380 clear. The constant
            // 0xc00 is always or-ed in, so that slot never counts as changed.
            var flags = (if ((changed and 0x380) == 0) {
                withState or (if (composer.f(contentPadding)) 256 else 128)
            } else {
                withState
            }) or 0xc00
            var resolvedArrangement = arrangement
            // Arrangement adds 16384 only when bit 0x10 of defaults is clear and composer.f
            // reports it; otherwise it adds 8192. Example: defaults = 0x10 always yields 8192.
            if ((0xe000 and changed) == 0) {
                val arrangementFlags = if ((defaults and 0x10) == 0 && composer.f(arrangement)) 16384 else 8192
                flags = flags or arrangementFlags
            }
            // 0xcb0000 is constant as well. Under the skip mask its bits reduce to those the
            // target expects, so the skip depends on modifier, listState, contentPadding,
            // arrangement and content.
            var dirty = flags or 0xcb0000 or (if (composer.h(content)) 67108864 else 33554432)
            val resolvedAlignment: y0.c_2?
            val resolvedFling: u.n_2?
            if ((0xb6db6db and dirty) == 38347922 && composer.z()) {
                composer.L()
                resolvedAlignment = alignment
                resolvedFling = flingBehavior
            } else {
                composer.N()
                val finalFlags: Int
                // When bit 0 of changed is set and composer.y() is false, the arguments are kept.
                // Only flag bits are cleared: 0x70 for a defaulted state, 0xe000 for a defaulted
                // arrangement, and 0x380000 in every case.
                if ((changed and 1) != 0 && !composer.y()) {
                    composer.L()
                    if ((defaults and 2) != 0) {
                        dirty = dirty and 0x70.inv()
                    }
                    finalFlags = (if ((defaults and 0x10) != 0) dirty and 0xe000.inv() else dirty) and 0x380000.inv()
                    resolvedAlignment = alignment
                    resolvedFling = flingBehavior
                } else {
                    if ((defaults and 2) != 0) {
                        state = x_2.a(composer)
                        dirty = dirty and 0x70.inv()
                    }
                    if ((defaults and 0x10) != 0) {
                        resolvedArrangement = w.i_2.c
                        dirty = dirty and 0xe000.inv()
                    }
                    val start: y0.e_2 = y0.b_2.w
                    resolvedFling = l0_2.k(composer)
                    finalFlags = dirty and 0x380000.inv()
                    resolvedAlignment = start
                    enabled = true
                }
                composer.s()
                // Passes true where horizontalList passes false. Alignment and arrangement sit in
                // the two slots after enabled, while horizontalList fills the two slots after
                // those instead.
                com.facebook.imagepipeline.nativecode.b_2.c(
                    modifier, state, contentPadding, true, resolvedFling, enabled, resolvedAlignment,
                    resolvedArrangement, null, null, content, composer,
                    (finalFlags and 0xe) or 0x6000 or (finalFlags and 0x70) or (finalFlags and 0x380) or 0x6180c00 or
                            ((finalFlags shl 15) and 0x70000000),
                    (finalFlags shr 18) and 0x380, 3200
                )
            }
            val scope: l1_2? = composer.t()
            if (scope != null) {
                scope.d = y0_2(
                    modifier, state, contentPadding, resolvedArrangement, resolvedAlignment, resolvedFling, enabled,
                    content, changed, defaults
                )
            }
        }

        /**
         * Has no defaults parameter. Except when bit 0 of changed is set and composer.y() is
         * false, it always replaces state, padding (four zeros), alignment (y0.b_2.t), fling and
         * enabled with fixed values, and keeps only modifier, arrangement and content.
         */
        @JvmStatic
        fun horizontalList(
            modifier: y0.o,
            listState: x.u_2?,
            contentPadding: w.p0_2?,
            arrangement: w.e_2,
            alignment: y0.f_2?,
            flingBehavior: u.n_2?,
            scrollEnabled: Boolean,
            content: app.ui.compose.ContentLambda,
            composer: o,
            changed: Int
        ) {
            var enabled = scrollEnabled
            com.lorlarix.osbot.R(-1724297413)
            // The constants 0xd90 and 0xcb0000 make the listState, padding, alignment, fling and
            // enabled slots read as unchanged. Only arrangement and content are checked through
            // composer, and modifier's slot comes from changed alone.
            val dirty = changed or 0xd90 or (if (composer.f(arrangement)) 16384 else 8192) or 0xcb0000 or
                    (if (composer.h(content)) 67108864 else 33554432)
            val state: x.u_2?
            val padding: w.p0_2?
            val resolvedAlignment: y0.f_2?
            val resolvedFling: u.n_2?
            if ((0xb6db6db and dirty) == 38347922 && composer.z()) {
                composer.L()
                state = listState
                padding = contentPadding
                resolvedAlignment = alignment
                resolvedFling = flingBehavior
            } else {
                composer.N()
                val finalFlags: Int
                if ((changed and 1) != 0 && !composer.y()) {
                    composer.L()
                    finalFlags = dirty and 0x380070.inv()
                    state = listState
                    padding = contentPadding
                    resolvedAlignment = alignment
                    resolvedFling = flingBehavior
                } else {
                    state = x_2.a(composer)
                    val none = 0f
                    val noPadding = w.q0_2(none, none, none, none)
                    resolvedAlignment = y0.b_2.t
                    resolvedFling = l0_2.k(composer)
                    finalFlags = dirty and 0x380070.inv()
                    enabled = true
                    padding = noPadding
                }
                composer.s()
                // The per-call flags are mostly constant (1600902, 896); only the bits shifted out
                // of finalFlags vary between calls.
                com.facebook.imagepipeline.nativecode.b_2.c(
                    modifier, state, padding, false, resolvedFling, enabled, null, null, resolvedAlignment,
                    arrangement, content, composer, 1600902,
                    ((finalFlags shr 9) and 0x70) or 6 or ((finalFlags shr 18) and 0x380), 896
                )
            }
            val scope: l1_2? = composer.t()
            if (scope != null) {
                scope.d = w0_2(modifier, state, padding, arrangement, resolvedAlignment, resolvedFling, enabled, content, changed)
            }
        }

        /**
         * Wraps content in a card from s6_2.a whose shape comes from b0.e_2.a(16f). The same
         * radius goes into vf.g_2.q, and the colour is cardBackground from the AppColors found
         * through AppColorPalettes.localColors.
         */
        @JvmStatic
        fun settingsCard(content: u0.a_2, composer: o, changed: Int) {
            com.lorlarix.osbot.R(1135882423)
            // Only bits 0, 1 and 3 are tested. changed = 2 allows the skip when composer.z() is
            // true, while 4 or 3 always composes.
            if ((changed and 0xb) == 2 && composer.z()) {
                composer.L()
            } else {
                val radius = 16f
                val shape: b0.d_2 = b0.e_2.a(radius)
                composer.Q(-2042549896)
                val colors = composer.k(AppColorPalettes.localColors) as AppColors
                composer.r(false)
                val cardColor = colors.cardBackground
                s6_2.a(
                    vf.g_2.q(androidx.compose.foundation.layout.c_2.e(y0.l_2.a, 1.0f), b0.e_2.a(radius)),
                    shape, cardColor, 0L, 0.0f, 0.0f, null,
                    u0.f_2.b(composer, 473442642, SlotContent(content, 7, 0.toByte())),
                    composer, 12582912, 120
                )
            }
            val scope: l1_2? = composer.t()
            if (scope != null) {
                // The restart object is SlotContent with the caller's changed and code 8, whereas
                // the body slot above is SlotContent with 7 and code 0.
                scope.d = SlotContent(content, changed, 8)
            }
        }

        /**
         * Draws title with t7_2.b at 14 sp in the palette's secondaryText colour. The padding call
         * gets 16f, 6f, 0f and 6f, with 4 as its last argument.
         */
        @JvmStatic
        fun sectionTitle(title: String, composer: o, changed: Int) {
            com.lorlarix.osbot.R(-1616941509)
            if ((changed and 0xb) == 2 && composer.z()) {
                composer.L()
            } else {
                val fontSize = ChatInputKt.sp(14)
                composer.Q(-2042549896)
                val colors = composer.k(AppColorPalettes.localColors) as AppColors
                composer.r(false)
                val textColor = colors.secondaryText
                val vertical = 6f
                t7_2.b(
                    title,
                    androidx.compose.foundation.layout.b_2.m(y0.l_2.a, 16f, vertical, 0.0f, vertical, 4),
                    textColor, fontSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                    composer, 3126, 0, 131056
                )
            }
            val scope: l1_2? = composer.t()
            if (scope != null) {
                scope.d = TextRestart(title, changed, 14)
            }
        }

        /**
         * Builds the account authorization page. All of its local states are created once, and the
         * lifecycle effect, launcher handler and button actions share them. Two flags,
         * showAccountDialog and showRevokeDialog, decide which dialog sits above the c5_2.b
         * layout.
         */
        @JvmStatic
        fun xiaomiAuthScreen(
            navController: e4.p_2,
            onBack: () -> Unit,
            onAuthChanged: () -> Unit,
            onOpenHomes: () -> Unit,
            onOpenDevices: () -> Unit,
            onOpenScenes: () -> Unit,
            onOpenSettings: () -> Unit,
            onStatusMessage: Function1<Any?, Unit>,
            composer: o,
            changed: Int
        ) {
            val policy = q0_2.o
            com.lorlarix.osbot.R(-234163104)
            // Eight function arguments, each adding 2·8^k when unchanged, sum to 4793490
            // (0x492492). The skip needs every one unchanged, no conflicting bits from changed
            // under 0x16db6db, and composer.z() true.
            if (((changed or (if (composer.h(navController)) 4 else 2) or (if (composer.h(onBack)) 32 else 16)
                        or (if (composer.h(onAuthChanged)) 256 else 128) or (if (composer.h(onOpenHomes)) 2048 else 1024)
                        or (if (composer.h(onOpenDevices)) 16384 else 8192) or (if (composer.h(onOpenScenes)) 131072 else 65536)
                        or (if (composer.h(onOpenSettings)) 1048576 else 524288)
                        or (if (composer.h(onStatusMessage)) 8388608 else 4194304)) and 0x16db6db) == 4793490 && composer.z()
            ) {
                composer.L()
            } else {
                val context = composer.k(s0_2.b) as Context
                // The scope holder's k field becomes scope, which is captured by the login
                // handler, the lifecycle effect, the revoke and confirm actions, and
                // AccountSelectionContent.
                var slot: Any? = ComposeUtils.openSlot(composer, 773894976, -492369756)
                val emptySlot = k_2.a
                val scopeHolder = if (slot === emptySlot) ComposeUtils.newScopeHolder(p_2.y(composer), composer) else slot
                composer.r(false)
                val scope: ie.e_2 = (scopeHolder as w_2).k
                composer.r(false)
                val lifecycleOwner = composer.k(s0_2.d) as androidx.lifecycle.w_2
                // Three resource strings are read on each pass and passed into the login handler
                // and ClearStateAndLaunch; defaultUser is also used there.
                val authError = SharedUtils.stringRes(R.string.xiaomi_auth_error, composer)
                val systemError = SharedUtils.stringRes(R.string.xiaomi_auth_system_error, composer)
                val defaultUser = SharedUtils.stringRes(R.string.xiaomi_auth_default_user, composer)
                composer.Q(2038968250)
                slot = composer.H()
                // The repository is fetched once through the AuthEntryPoint entry point on the
                // application context, cast to app.di.SingletonComponent, and read from
                // accountRepositoryProvider.
                if (slot === emptySlot) {
                    val applicationContext = context.applicationContext
                    slot = ((rc.a_2.o(
                        AuthEntryPoint::class.java,
                        SharedUtils.applicationOf(applicationContext.applicationContext)
                    ) as AuthEntryPoint) as app.di.SingletonComponent).accountRepositoryProvider.get() as AccountRepository
                    composer.c0(slot)
                }
                val accountRepository = slot as AccountRepository
                slot = ComposerSteps.nextSlot(2038968462, composer, false)
                if (slot === emptySlot) {
                    // Initial values: isAuthorized false, isLoading true, isBusy false.
                    // authMessage, accountId, accountName, accountAvatar and homeInfo start null,
                    // and both home and device loading flags start false.
                    slot = p_2.I(java.lang.Boolean.FALSE, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val isAuthorized = slot as v0_2<Boolean>
                slot = ComposerSteps.nextSlot(2038968518, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(java.lang.Boolean.TRUE, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val isLoading = slot as v0_2<Boolean>
                slot = ComposerSteps.nextSlot(2038968580, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(java.lang.Boolean.FALSE, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val isBusy = slot as v0_2<Boolean>
                slot = ComposerSteps.nextSlot(2038968639, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(null, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val authMessage = slot as v0_2<Any?>
                slot = ComposerSteps.nextSlot(2038968730, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(null, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val accountId = slot as v0_2<Any?>
                slot = ComposerSteps.nextSlot(2038968792, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(null, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val accountName = slot as v0_2<Any?>
                slot = ComposerSteps.nextSlot(2038968864, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(null, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val accountAvatar = slot as v0_2<Any?>
                slot = ComposerSteps.nextSlot(2038968967, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(null, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val homeInfo = slot as v0_2<Any?>
                slot = ComposerSteps.nextSlot(2038969083, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(java.lang.Boolean.FALSE, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val homesLoading = slot as v0_2<Boolean>
                slot = ComposerSteps.nextSlot(2038969173, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(java.lang.Boolean.FALSE, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val devicesLoading = slot as v0_2<Boolean>
                slot = ComposerSteps.nextSlot(2038969303, composer, false)
                if (slot === emptySlot) {
                    // The initial country and language texts are the same literals that
                    // loadConfigDisplay falls back to, so the page shows identical text before and
                    // after a load that finds nothing.
                    slot = p_2.I("\u81ea\u52a8\u68c0\u6d4b", policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val countryName = slot as v0_2<String>
                slot = ComposerSteps.nextSlot(2038969374, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I("\u7b80\u4f53\u4e2d\u6587", policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val languageName = slot as v0_2<String>
                slot = ComposerSteps.nextSlot(2038969438, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(java.lang.Boolean.FALSE, policy)
                    composer.c0(slot)
                }
                // shareEnabled, showAccountDialog and showRevokeDialog also start false; the two
                // dialog flags are set only by actions inside AccountSelectionContent and cleared
                // by the dialog actions.
                @Suppress("UNCHECKED_CAST")
                val shareEnabled = slot as v0_2<Boolean>
                slot = ComposerSteps.nextSlot(2038969523, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(java.lang.Boolean.FALSE, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val showAccountDialog = slot as v0_2<Boolean>
                slot = ComposerSteps.nextSlot(2038969586, composer, false)
                if (slot === emptySlot) {
                    slot = p_2.I(java.lang.Boolean.FALSE, policy)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val showRevokeDialog = slot as v0_2<Boolean>
                composer.r(false)
                // WebViewLoginHandler gets the scope, isBusy, the resource strings, both callbacks
                // and the account states. The launcher built from it is shared by the confirm and
                // switch actions in the account dialog and by AccountSelectionContent.
                val loginLauncher = ComposeHelpersKt.rememberLauncher(
                    androidx.fragment.app.v0_2(4),
                    WebViewLoginHandler(
                        scope, isBusy, defaultUser, onStatusMessage, onAuthChanged, authError, accountId,
                        accountName, isAuthorized, accountAvatar, authMessage
                    ),
                    composer, 8
                )
                // LifecycleEffect receives every state that describes the account, homes and
                // config, plus the repository and context, and the lifecycle owner is passed as
                // the first argument.
                p_2.e(
                    lifecycleOwner,
                    LifecycleEffect(
                        lifecycleOwner, scope, context, accountRepository, isAuthorized, isLoading, accountId,
                        accountName, homeInfo, accountAvatar, homesLoading, devicesLoading, countryName, languageName,
                        shareEnabled
                    ),
                    composer
                )
                val authorizedKey: Boolean = readFlag(isAuthorized)
                composer.Q(2038977559)
                slot = composer.H()
                if (slot === emptySlot) {
                    // Created only once under the sentinel test, with no rebuild check, and paired
                    // with the current authorization flag. It captures the loading flag and the
                    // three config states.
                    slot = StateWatchCoroutine(isAuthorized, isLoading, countryName, languageName, shareEnabled, null, 1)
                    composer.c0(slot)
                }
                @Suppress("UNCHECKED_CAST")
                val authorizedEffect = slot as Function2<Any?, Any?, Any?>
                composer.r(false)
                p_2.g(authorizedKey, composer, authorizedEffect)
                composer.Q(2038977702)
                // The revoke dialog appears while showRevokeDialog is true. RevokeAuthAction
                // receives the flag and every account, home and config state, and StateDismiss
                // code 29 is built over the flag as the dismiss action.
                if (showRevokeDialog.value) {
                    val revoke = RevokeAuthAction(
                        scope, showRevokeDialog, onStatusMessage, isAuthorized, accountId, accountName, homeInfo,
                        accountAvatar, homesLoading, devicesLoading, countryName, languageName, shareEnabled
                    )
                    composer.Q(2038978493)
                    slot = composer.H()
                    if (slot === emptySlot) {
                        slot = StateDismiss(showRevokeDialog, 29)
                        composer.c0(slot)
                    }
                    val dismissRevoke = slot
                    composer.r(false)
                    AppUtils.ConfirmDialog(
                        "\u53d6\u6d88\u6388\u6743",
                        "\u53d6\u6d88\u6388\u6743\u540e\u5c06\u6e05\u9664\u6240\u6709\u7c73\u5bb6\u8d26\u53f7\u6570\u636e\uff0c\u5305\u62ec\u8bbe\u5907\u914d\u7f6e\u548c\u7f13\u5b58\u4fe1\u606f\u3002\u786e\u5b9a\u8981\u53d6\u6d88\u6388\u6743\u5417\uff1f",
                        "\u786e\u8ba4\u53d6\u6d88", "\u518d\u60f3\u60f3", false, revoke, dismissRevoke,
                        composer, 1576374, 16
                    )
                }
                composer.r(false)
                composer.Q(2038978583)
                if (showAccountDialog.value) {
                    // The account is taken from the repository session and cast, so showing the
                    // dialog assumes a logged-in account value is present.
                    val account = accountRepository.session.account.value as w5.XiaomiAccount
                    var userName = account.nickname
                    // An empty nickname falls back to a fixed literal; a non-empty nickname is
                    // used as it is.
                    if (userName.length == 0) {
                        userName = "\u5c0f\u7c73\u7528\u6237"
                    }
                    val userId = account.userId
                    val confirm = ClearStateAndLaunch(
                        scope, showAccountDialog, isBusy, authMessage, accountRepository, defaultUser, systemError,
                        context, loginLauncher, onStatusMessage, onAuthChanged, authError, accountId, accountName,
                        isAuthorized, accountAvatar
                    )
                    val switchAccount = LauncherAction(context, loginLauncher, showAccountDialog, 1)
                    composer.Q(2038978956)
                    slot = composer.H()
                    if (slot === emptySlot) {
                        slot = DismissAction(showAccountDialog, 0)
                        composer.c0(slot)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val dismissAccount = slot as () -> Unit
                    composer.r(false)
                    // 24576 is the changed value that accountDialog's flag test treats as
                    // onDismiss being unchanged.
                    accountDialog(userName, userId, confirm, switchAccount, dismissAccount, composer, 24576)
                }
                composer.r(false)
                composer.Q(-2042549896)
                val colors = composer.k(AppColorPalettes.localColors) as AppColors
                composer.r(false)
                val background = colors.background
                // The top bar comes from AuthTopBar over navController, and the body from
                // AccountSelectionContent with the states, actions and launcher. The background is
                // the palette's background colour.
                c5_2.b(
                    null, u0.f_2.b(composer, 320753948, AuthTopBar(navController, 1)), null, null, null, 0,
                    background, 0L, null,
                    u0.f_2.b(
                        composer, -151708559,
                        AccountSelectionContent(
                            isLoading, isAuthorized, accountId, accountName, accountAvatar, onOpenScenes,
                            onOpenSettings, countryName, languageName, shareEnabled, scope, onAuthChanged, onBack,
                            onOpenHomes, context, homesLoading, onOpenDevices, devicesLoading, homeInfo, authMessage,
                            isBusy, accountRepository, showAccountDialog, loginLauncher, showRevokeDialog
                        )
                    ),
                    composer, 805306416, 445
                )
            }
            val restartScope: l1_2? = composer.t()
            if (restartScope != null) {
                restartScope.d = XiaomiAuthRestart(
                    navController, onBack, onAuthChanged, onOpenHomes, onOpenDevices, onOpenScenes, onOpenSettings,
                    onStatusMessage, changed
                )
            }
        }

        @JvmStatic
        fun readFlag(state: v0_2<Boolean>): Boolean = state.value

        @JvmStatic
        fun writeFlag(state: v0_2<Boolean>, value: Boolean) {
            state.value = value
        }

        /**
         * Clears the dialog flag before launching MiPassportLoginActivity, so the dialog is hidden
         * even if the launch itself throws.
         */
        @JvmStatic
        fun openMiLogin(context: Context, launcher: c.l_2<Intent, *>, showDialog: v0_2<Boolean>) {
            showDialog.value = false
            launcher.a(Intent(context, MiPassportLoginActivity::class.java))
        }

        /**
         * Loads the stored country, language and share setting into the given states.
         */
        @JvmStatic
        suspend fun loadConfigDisplay(
            countryName: v0_2<String>,
            languageName: v0_2<String>,
            shareEnabled: v0_2<Boolean>
        ) {
            try {
                // Country and language are both read through de.i0_2.F with a ConfigReader over
                // the config store; the two reads differ only in the trailing code, 5 or 2.
                val countryCode = de.i0_2.F(de.q0_2.c, app.devicefilter.ConfigReader(MiHomeService.configStore(), null, 5)) as String?
                var country = "\u81ea\u52a8\u68c0\u6d4b"
                // A null code, or a code that CountryLookup.findByCode does not match, leaves the
                // fallback literal in place.
                if (countryCode != null) {
                    val match = u9.CountryLookup.findByCode(countryCode)
                    if (match != null) {
                        country = match.displayName
                    }
                }
                countryName.value = country
                val languageCode = de.i0_2.F(de.q0_2.c, app.devicefilter.ConfigReader(MiHomeService.configStore(), null, 2)) as String?
                val language = LanguageCode.fromCode(languageCode)?.description ?: "\u7b80\u4f53\u4e2d\u6587"
                languageName.value = language
                val share = MiHomeService.configStore().isShareEnabled() as Boolean
                shareEnabled.value = share
                Log.d(
                    "IxneTraAuth",
                    "loadConfigDisplay: country=${countryName.value}, lang=${languageName.value}, share=${shareEnabled.value}"
                )
            } catch (e: Exception) {
                // Each state is written as soon as its value is read. If the language read throws,
                // countryName already holds the new value, while languageName and shareEnabled
                // keep what they had; the error is only logged.
                app.timer.LogHelper.error("loadConfigDisplay failed: ", e.message, "IxneTraAuth", e)
            }
        }

        /**
         * Accepts an empty range: (2, 2, 5) passes. (2, 6, 5) throws IndexOutOfBoundsException
         * because toIndex exceeds size, and (3, 2, 5) throws IllegalArgumentException because the
         * bounds are reversed.
         */
        @JvmStatic
        fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        /**
         * Returns whether node ended up without focus. Active and ActiveParent nodes move to
         * Inactive, and refreshEvents controls whether a_2.O is called on them afterwards.
         * Inactive nodes already count as cleared.
         */
        @JvmStatic
        fun clearFocus(node: c1.u_2, forced: Boolean, refreshEvents: Boolean): Boolean {
            when (node.F0()) {
                c1.s_2.Active -> {
                    node.I0(c1.s_2.Inactive)
                    if (refreshEvents) {
                        android.support.v4.media.session.a_2.O(node)
                    }
                }
                // A Captured node gives up focus only when forced is true, and the return value
                // tells the caller whether it did.
                c1.s_2.Captured -> {
                    if (forced) {
                        node.I0(c1.s_2.Inactive)
                        if (refreshEvents) {
                            android.support.v4.media.session.a_2.O(node)
                        }
                    }
                    return forced
                }
                c1.s_2.ActiveParent -> {
                    val child = com.facebook.imagepipeline.nativecode.b_2.s(node)
                    // A focused child is cleared first, with the same flags. A missing child
                    // counts as success; a child that refuses, such as a Captured one when forced
                    // is false, leaves this node ActiveParent and returns false.
                    if (if (child != null) clearFocus(child, forced, refreshEvents) else true) {
                        node.I0(c1.s_2.Inactive)
                        if (refreshEvents) {
                            android.support.v4.media.session.a_2.O(node)
                            return true
                        }
                    } else {
                        return false
                    }
                }
                c1.s_2.Inactive -> {}
            }
            return true
        }

        /**
         * With no pending cause, an exception from close propagates. With a cause, a close failure
         * is attached to it as suppressed, so the original exception stays primary.
         */
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable == null) return
            if (cause == null) {
                closeable.close()
                return
            }
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }

        /**
         * Wraps transform in t3.c_2 and returns whatever store.d yields, suspending for as long as
         * that call does.
         */
        @JvmStatic
        suspend fun updatePreferences(store: q3.d_2, transform: Function2<Any?, Any?, Any?>): Any? {
            return store.d(t3.c_2(transform, null, 1))
        }

        @JvmStatic
        fun entriesOf(entries: Array<Enum<*>>): md.b_2 {
            return md.b_2(entries)
        }

        /**
         * Produces a quoted-literal form of the bytes: printable ASCII is kept, the ten listed
         * control and quote characters get backslash escapes, and every other value becomes a
         * three-digit octal escape.
         */
        @JvmStatic
        fun escapeBytes(bytes: com.google.crypto.tink.shaded.protobuf.i_2): String {
            val builder = StringBuilder(bytes.size())
            for (index in 0 until bytes.size()) {
                val value = bytes.e(index).toInt()
                when (value) {
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    else -> {
                        // Only 32 through 126 are copied as characters; 34, 39 and 92 fall in that
                        // range but are escaped by the earlier branches first.
                        if (value in 32..126) {
                            builder.append(value.toChar())
                        } else {
                            // Octal escape for non-printable bytes
                            builder.append('\\')
                            // The masks keep only eight bits, so the first digit is 0 to 3. A
                            // value of 200 yields \310 (3·64 + 1·8 + 0), and a value of 1 yields
                            // \001.
                            builder.append((((value ushr 6) and 3) + 48).toChar())
                            builder.append((((value ushr 3) and 7) + 48).toChar())
                            builder.append(((value and 7) + 48).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        /**
         * Rough token count from character count.
         * About 1.5 CJK chars per token and about 4 other chars per token.
         */
        @JvmStatic
        fun estimateTokens(text: String): Int {
            // Any non-empty string scores at least 1, because of the maxOf at the end.
            if (text.isEmpty()) return 0
            var nonCjk = 0
            var cjk = 0
            for (c in text) {
                when {
                    // The ranges are the CJK Unified Ideographs, Extension A, CJK symbols and
                    // punctuation, Hiragana, Katakana and the halfwidth/fullwidth forms. The loop
                    // walks UTF-16 units, so a supplementary character counts as two non-CJK
                    // units.
                    c.code in 0x4E00..0x9FFF || c.code in 0x3400..0x4DBF ||
                    c.code in 0x3000..0x303F || c.code in 0x3040..0x309F ||
                    c.code in 0x30A0..0x30FF || c.code in 0xFF00..0xFFEF -> cjk++
                    else -> nonCjk++
                }
            }
            // Example: 8 Latin letters plus 3 ideographs give 8/4.0 + 3/1.5 = 4.0, so 4. Five
            // Latin letters give 1.25, truncated to 1.
            return maxOf(1, (nonCjk / 4.0 + cjk / 1.5).toInt())
        }

        /**
         * Estimate total tokens for a message including overhead.
         */
        @JvmStatic
        fun estimateMessageTokens(message: Message): Int {
            // Content, then each tool call's name, its arguments' toString text and any non-null
            // result, are estimated separately and added, so each non-empty piece rounds on its
            // own.
            var tokens = estimateTokens(message.content)
            message.toolCalls?.forEach { call ->
                tokens += estimateTokens(call.name)
                tokens += estimateTokens(call.arguments.toString())
                call.result?.let { tokens += estimateTokens(it) }
            }
            // A flat 4 is added per message. A message with only eight Latin letters of content
            // and no tool calls scores 2 + 4 = 6.
            tokens += 4
            return tokens
        }

        @JvmStatic
        fun resourceDisplayName(context: Context, resId: Int): String {
            // Ids above 0xFFFFFF are looked up by name, and a lookup that throws
            // Resources.NotFoundException falls back to the decimal id; smaller values, such as 5,
            // are returned as "5".
            return if (resId > 0xFFFFFF) {
                try { context.resources.getResourceName(resId) } catch (_: Resources.NotFoundException) { resId.toString() }
            } else resId.toString()
        }

        @JvmStatic
        fun hierarchyOf(destination: e4.x_2): ae.j {
            return ae.l_2.S(destination, e4.b_2.q)
        }

        @JvmStatic
        fun refreshIcon(): i1.f_2 {
            val existing = refreshIconCache
            if (existing != null) {
                return existing
            }
            // Builds a 24 by 24 vector named Filled.Refresh with a single path filled by e1.l0_2
            // over e1.t_2.b; the result is cached only after builder.b() returns.
            val builder = i1.e_2("Filled.Refresh", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fill = e1.l0_2(e1.t_2.b)
            val path = i1.g_2(0)
            path.i(17.65f, 6.35f)
            path.c(16.2f, 4.9f, 14.21f, 4.0f, 12.0f, 4.0f)
            path.d(-4.42f, 0.0f, -7.99f, 3.58f, -7.99f, 8.0f)
            path.k(3.57f, 8.0f, 7.99f, 8.0f)
            path.d(3.73f, 0.0f, 6.84f, -2.55f, 7.73f, -6.0f)
            path.f(-2.08f)
            path.d(-0.82f, 2.33f, -3.04f, 4.0f, -5.65f, 4.0f)
            path.d(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f)
            path.k(2.69f, -6.0f, 6.0f, -6.0f)
            path.d(1.66f, 0.0f, 3.14f, 0.69f, 4.22f, 1.78f)
            path.g(13.0f, 11.0f)
            path.f(7.0f)
            path.m(4.0f)
            path.h(-2.35f, 2.35f)
            path.b()
            i1.e_2.a(builder, path.k, fill)
            val computed = builder.b()
            refreshIconCache = computed
            return computed
        }

        /** Returns the wrapper cached in [refHolder] for [database], creating a new one if needed. */
        @JvmStatic
        fun wrappedDatabase(refHolder: o4.c_2, database: SQLiteDatabase): o4.b_2 {
            val existing = refHolder.a
            // The cached wrapper is reused only when its k field equals this database. A holder
            // asked about a different database gets a fresh wrapper that replaces the old one.
            if (existing != null && existing.k == database) return existing
            return o4.b_2(database).also { refHolder.a = it }
        }

        /**
         * Runs t1.f_2.w with ae.o code 6 on the node before changing its state. Only ActiveParent
         * and Inactive become Active; Active and Captured keep their state.
         */
        @JvmStatic
        fun grantFocus(node: c1.u_2) {
            t1.f_2.w(node, ae.o(6, node))
            when (node.F0()) {
                c1.s_2.ActiveParent,
                c1.s_2.Inactive -> node.I0(c1.s_2.Active)
                else -> {}
            }
        }

        /**
         * Decides whether clearing focus below node is allowed. Active and Inactive allow it, and
         * Captured cancels it. ActiveParent defers to its focused child, which must exist.
         */
        @JvmStatic
        fun customClearTransition(node: c1.u_2): c1.a_2 {
            when (node.F0()) {
                c1.s_2.Active,
                c1.s_2.Inactive -> return c1.a_2.None
                c1.s_2.Captured -> return c1.a_2.Cancelled
                c1.s_2.ActiveParent -> {
                    val child = com.facebook.imagepipeline.nativecode.b_2.s(node)
                        ?: throw IllegalArgumentException("ActiveParent with no focused child")
                    var transition: c1.a_2? = customClearTransition(child)
                    val none = c1.a_2.None
                    // A child verdict of None is treated as no objection. The node's exit hook,
                    // node.E0().k, is then read once before None is returned, while any other
                    // verdict is passed up unchanged.
                    if (transition == none) {
                        transition = null
                    }
                    if (transition == null) {
                        // Guards against re-entrant calls while the exit property runs
                        if (!node.x) {
                            node.x = true
                            try {
                                node.E0().k
                            } finally {
                                node.x = false
                            }
                        }
                        return none
                    }
                    return transition
                }
            }
        }

        @JvmStatic
        fun customEnterTransition(node: c1.u_2): c1.a_2 {
            // Reads node.E0().j once under the y flag so that a nested call during that read skips
            // it, and always answers None.
            if (!node.y) {
                node.y = true
                try {
                    node.E0().j
                } finally {
                    node.y = false
                }
            }
            return c1.a_2.None
        }

        /**
         * Active and Captured nodes need nothing. For ActiveParent, the focused child must be
         * allowed to clear. An Inactive node defers to its nearest focus-target ancestor, and with
         * no ancestor the answer is None.
         */
        @JvmStatic
        fun customRequestTransition(node: c1.u_2): c1.a_2 {
            when (node.F0()) {
                c1.s_2.Active,
                c1.s_2.Captured -> return c1.a_2.None
                c1.s_2.ActiveParent -> {
                    val child = com.facebook.imagepipeline.nativecode.b_2.s(node)
                        ?: throw IllegalArgumentException("ActiveParent with no focused child")
                    return customClearTransition(child)
                }
                c1.s_2.Inactive -> {
                    val parent = nearestFocusTargetAncestor(node) ?: return c1.a_2.None
                    when (parent.F0()) {
                        c1.s_2.Active -> return customEnterTransition(parent)
                        c1.s_2.Captured -> return c1.a_2.Cancelled
                        c1.s_2.ActiveParent -> return customRequestTransition(parent)
                        // An Inactive parent is first asked for its own request verdict; only when
                        // that is None does its enter hook run, which keeps the outer ancestors'
                        // objections first.
                        c1.s_2.Inactive -> {
                            var transition: c1.a_2? = null
                            val parentTransition = customRequestTransition(parent)
                            if (parentTransition != c1.a_2.None) {
                                transition = parentTransition
                            }
                            if (transition == null) {
                                return customEnterTransition(parent)
                            }
                            return transition
                        }
                    }
                }
            }
        }

        /**
         * Performs the state change once customRequestTransition allows it. Active and Captured
         * nodes are already settled. ActiveParent clears its child, then takes focus itself.
         * Inactive asks its ancestor, or the owner view when it is the root.
         */
        @JvmStatic
        fun performRequestFocus(node: c1.u_2): Boolean {
            var granted = true
            when (node.F0()) {
                c1.s_2.Active,
                c1.s_2.Captured -> {}
                c1.s_2.ActiveParent -> {
                    val child = com.facebook.imagepipeline.nativecode.b_2.s(node)
                    if (if (child != null) clearFocus(child, false, true) else true) {
                        grantFocus(node)
                    } else {
                        granted = false
                    }
                }
                c1.s_2.Inactive -> {
                    val parent = nearestFocusTargetAncestor(node)
                    if (parent != null) {
                        val previousState = parent.F0()
                        granted = requestFocusForChild(parent, node)
                        // a_2.O runs on the parent only when the grant succeeded and actually
                        // changed the parent's state, for example from Active to ActiveParent.
                        if (granted && previousState != parent.F0()) {
                            android.support.v4.media.session.a_2.O(parent)
                        }
                    } else {
                        // A root node depends on the platform view: the coordinator chain must
                        // reach an owner, else IllegalStateException is thrown, and
                        // owner.requestFocus() returning false leaves the node unfocused.
                        val coordinator: a1_2? = node.r_3
                        val owner = coordinator?.s?.s ?: throw IllegalStateException("Owner not initialized.")
                        if (owner.requestFocus()) {
                            grantFocus(node)
                        } else {
                            granted = false
                        }
                    }
                }
            }
            // a_2.O runs on the node itself only on success, so a refused request changes no
            // node's state.
            if (granted) {
                android.support.v4.media.session.a_2.O(node)
            }
            return granted
        }

        @JvmStatic
        fun printSlf4jMessage(message: String) {
            System.err.println("SLF4J: $message")
        }

        /**
         * Wraps the focus request in the transaction from bc.e_2.x. If l is already set, c_2.a
         * runs first; c_2.b then runs in finally even when the transition code throws.
         */
        @JvmStatic
        fun requestFocus(node: c1.u_2): Boolean {
            val transaction: c_2 = bc.e_2.x(node)
            val granted: Boolean
            try {
                if (transaction.l) {
                    c_2.a(transaction)
                }
                transaction.l = true
                // Redirected counts as success without touching this node, Cancelled and
                // RedirectCancelled count as refusal, and only None goes on to
                // performRequestFocus.
                granted = when (customRequestTransition(node)) {
                    c1.a_2.None -> performRequestFocus(node)
                    c1.a_2.Redirected -> true
                    c1.a_2.Cancelled,
                    c1.a_2.RedirectCancelled -> false
                }
            } finally {
                c_2.b(transaction)
            }
            return granted
        }

        /**
         * Grants focus to child through node, which must be child's nearest focus-target ancestor.
         * A Captured node refuses. An Active node becomes ActiveParent, while an ActiveParent node
         * clears its current child first.
         */
        @JvmStatic
        fun requestFocusForChild(node: c1.u_2, child: c1.u_2): Boolean {
            if (nearestFocusTargetAncestor(child) != node) {
                throw IllegalStateException("Non child node cannot request focus.")
            }
            when (node.F0()) {
                c1.s_2.Active -> {
                    grantFocus(child)
                    node.I0(c1.s_2.ActiveParent)
                    return true
                }
                // Captured falls through to the final false, so a captured node never passes focus
                // to a child.
                c1.s_2.Captured -> {}
                c1.s_2.ActiveParent -> {
                    if (com.facebook.imagepipeline.nativecode.b_2.s(node) == null) {
                        throw IllegalArgumentException("ActiveParent with no focused child")
                    }
                    val focused = com.facebook.imagepipeline.nativecode.b_2.s(node)
                    if (if (focused != null) clearFocus(focused, false, true) else true) {
                        grantFocus(child)
                        return true
                    }
                }
                c1.s_2.Inactive -> {
                    val parent = nearestFocusTargetAncestor(node)
                    if (parent == null) {
                        val coordinator: a1_2? = node.r_3
                        val owner = coordinator?.s?.s ?: throw IllegalStateException("Owner not initialized.")
                        // A root Inactive node first asks the owner view, becomes Active if
                        // granted, and then retries itself, taking the Active branch this time.
                        if (owner.requestFocus()) {
                            node.I0(c1.s_2.Active)
                            return requestFocusForChild(node, child)
                        }
                    }
                    // An Inactive node with an ancestor asks to be focused through that ancestor,
                    // then grants the child. It must end as ActiveParent, else
                    // IllegalStateException is thrown.
                    if (parent != null && requestFocusForChild(parent, node)) {
                        val granted = requestFocusForChild(node, child)
                        if (node.F0() != c1.s_2.ActiveParent) {
                            throw IllegalStateException("Deactivated node is focused")
                        }
                        if (granted) {
                            android.support.v4.media.session.a_2.O(parent)
                        }
                        return granted
                    }
                }
            }
            return false
        }

        // Walks up the node tree and returns the closest ancestor focus target, or null.
        private fun nearestFocusTargetAncestor(node: c1.u_2): c1.u_2? {
            val self: y0.n_2 = node.k
            // Throws when the node's own element is not attached (w_3 false). The climb then
            // starts at that element's parent o, not at the node itself.
            if (!self.w_3) {
                throw IllegalStateException("visitAncestors called on an unattached node")
            }
            var current: y0.n_2? = self.o
            var layoutNode: androidx.compose.ui.node.a_2? = t1.f_2.y(node)
            while (layoutNode != null) {
                // Layout nodes whose aggregate mask lacks bit 0x400 are skipped whole; within
                // matching ones, each element whose own mask has 0x400 is examined.
                if (((layoutNode.I.f as y0.n_2).n and 0x400) != 0) {
                    while (current != null) {
                        if ((current.m and 0x400) != 0) {
                            var candidate: y0.n_2? = current
                            var stack: o0.f_2? = null
                            while (candidate != null) {
                                if (candidate is c1.u_2) {
                                    return candidate
                                }
                                // A delegating element with exactly one matching delegate is
                                // replaced by that delegate and checked again. With two or more,
                                // all of them are pushed onto a 16-slot o0.f_2 stack.
                                if ((candidate.m and 0x400) != 0 && candidate is t1.m_2) {
                                    var delegate: y0.n_2? = candidate.y
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.m and 0x400) != 0) {
                                            count++
                                            if (count == 1) {
                                                candidate = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = o0.f_2(arrayOfNulls<y0.n_2>(16))
                                                }
                                                if (candidate != null) {
                                                    stack.c(candidate)
                                                    candidate = null
                                                }
                                                stack.c(delegate)
                                            }
                                        }
                                        delegate = delegate.p
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                // Once the current candidate is exhausted, the next one is
                                // whatever t1.f_2.f takes from that stack, which allows several
                                // delegates to be searched.
                                candidate = t1.f_2.f(stack)
                            }
                        }
                        current = current.o
                    }
                }
                // After finishing one layout node, the search moves to layoutNode.q() and restarts
                // at that node's chain head, taken from I.e.
                layoutNode = layoutNode.q()
                val chain: pa.v_2? = layoutNode?.I
                current = if (chain != null) chain.e as t1.o1_2 else null
            }
            return null
        }

        /**
         * Returns a copy of style in which every unspecified or null field of the span and
         * paragraph parts is replaced by a fixed default. The direction argument is used only to
         * settle text direction.
         */
        @JvmStatic
        fun resolveDefaults(style: b2.a0_2, direction: n2.l_2): b2.a0_2 {
            val span: b2.u_2 = style.a
            var foreground: m2.o = span.a
            val letterSpacingValue = span.h
            val unspecifiedForeground = m2.m_2.a
            // An unspecified foreground is replaced by b2.v_2.d, wrapped in m2.c_2, unless that
            // default itself equals e1.t_2.g, in which case the unspecified value is kept.
            if (foreground == unspecifiedForeground) {
                val defaultColor = b2.v_2.d
                foreground = if (defaultColor != e1.t_2.g) {
                    m2.c_2(defaultColor)
                } else {
                    unspecifiedForeground
                }
            }
            val fontSizeValue = span.b
            val fontSize = if (ChatInputKt.isUnspecified(fontSizeValue)) b2.v_2.a else fontSizeValue
            val fontWeight: g2.k_2 = span.c ?: g2.k_2.m
            val fontStyle = g2.i_2(span.d?.a ?: 0)
            val fontSynthesis = g2.j(span.e?.a ?: 1)
            val fontFamily: g2.p_2 = span.f ?: g2.p_2.a
            val featureSettings: String = span.g ?: ""
            // Font size and letter spacing fall back to b2.v_2.a and b2.v_2.b when
            // ChatInputKt.isUnspecified reports them. A background equal to e1.t_2.g becomes
            // b2.v_2.c.
            val letterSpacing = if (ChatInputKt.isUnspecified(letterSpacingValue)) b2.v_2.b else letterSpacingValue
            val baselineShift = m2.a_2(span.i?.a ?: 0.0f)
            val geometricTransform: m2.p_2 = span.j ?: m2.p_2.c
            val localeList: i2.b_2 = span.k ?: i2.c_2.a.f()
            val backgroundValue = span.l
            val background = if (backgroundValue == e1.t_2.g) b2.v_2.c else backgroundValue
            val decoration: m2.j = span.m ?: m2.j.b
            val shadow: e1.i0_2 = span.n ?: e1.i0_2.d
            val platformStyle: b2.s_2? = span.o
            val drawStyle: g1.e_2 = span.p ?: g1.g_2.a
            val resolvedSpan = b2.u_2(
                foreground, fontSize, fontWeight, fontStyle, fontSynthesis, fontFamily, featureSettings,
                letterSpacing, baselineShift, geometricTransform, localeList, background, decoration, shadow,
                platformStyle, drawStyle
            )
            val paragraph: b2.p_2 = style.b
            var textAlign = paragraph.a
            val lineHeightValue = paragraph.c
            var textDirection = 5
            // Example: textAlign Int.MIN_VALUE becomes 5; any other value is kept.
            if (textAlign == Int.MIN_VALUE) {
                textAlign = 5
            }
            val requestedDirection = paragraph.b
            // Text direction starts at 5. A requested 3 becomes 4 for Ltr and stays 5 for Rtl;
            // Int.MIN_VALUE becomes 1 for Ltr or 2 for Rtl; any other value is used as given.
            if (requestedDirection == 3) {
                when (direction) {
                    n2.l_2.Ltr -> textDirection = 4
                    n2.l_2.Rtl -> {}
                }
            } else if (requestedDirection == Int.MIN_VALUE) {
                when (direction) {
                    n2.l_2.Ltr -> textDirection = 1
                    n2.l_2.Rtl -> textDirection = 2
                }
            } else {
                textDirection = requestedDirection
            }
            val lineHeight = if (ChatInputKt.isUnspecified(lineHeightValue)) b2.q_2.a else lineHeightValue
            val textIndent: m2.q_2 = paragraph.d ?: m2.q_2.c
            val platformParagraph: b2.r_2? = paragraph.e
            val lineHeightStyle: m2.g_2? = paragraph.f
            val lineBreakValue = paragraph.g
            // A line-break value of 0 is replaced by m2.e_2.b, and hyphens equal to Int.MIN_VALUE
            // becomes 1; the platform part of the style is passed through as it is.
            val lineBreak = if (lineBreakValue == 0) m2.e_2.b else lineBreakValue
            val hyphensValue = paragraph.h
            val hyphens = if (hyphensValue == Int.MIN_VALUE) 1 else hyphensValue
            val textMotion: m2.r_2 = paragraph.i ?: m2.r_2.c
            val resolvedParagraph = b2.p_2(
                textAlign, textDirection, lineHeight, textIndent, platformParagraph, lineHeightStyle, lineBreak,
                hyphens, textMotion
            )
            val platform: b2.t_2? = style.c
            return b2.a0_2(resolvedSpan, resolvedParagraph, platform)
        }

        /**
         * Converts textUnit to a size relative to baseSize. The first type returns
         * density.m0(textUnit) unless density.W() exceeds 1.05, in which case it scales by the
         * ratio to density.I(baseSize). The second type multiplies its value by baseSize, and any
         * other type yields NaN.
         */
        @JvmStatic
        fun resolveTextUnitPx(textUnit: Long, baseSize: Float, density: n2.b_2): Float {
            val type = n2.n_2.b(textUnit)
            val scale: Float
            if (n2.o.a(type, 4294967296L)) {
                if (!(density.W().toDouble() > 1.05)) {
                    return density.m0(textUnit)
                }
                val base = density.I(baseSize)
                scale = n2.n_2.c(textUnit) / n2.n_2.c(base)
            } else {
                if (!n2.o.a(type, 8589934592L)) {
                    return Float.NaN
                }
                // Example for the second type: a value of 1.5 with baseSize 20 gives 30.
                scale = n2.n_2.c(textUnit)
            }
            return scale * baseSize
        }

        /**
         * A color equal to e1.t_2.g adds no span; any other value becomes a ForegroundColorSpan
         * over start to end, not extended when text is inserted at either edge.
         */
        @JvmStatic
        fun setColorSpan(spannable: Spannable, color: Long, start: Int, end: Int) {
            if (color != e1.t_2.g) {
                spannable.setSpan(
                    ForegroundColorSpan(e1.e0_2.r(color)),
                    start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        /**
         * The first type becomes an AbsoluteSizeSpan in pixels, since dip is false, after
         * density.m0 and ud.a_2.x; the second becomes a RelativeSizeSpan of the unit's value; any
         * other type adds nothing.
         */
        @JvmStatic
        fun setFontSizeSpan(spannable: Spannable, size: Long, density: n2.b_2, start: Int, end: Int) {
            val type = n2.n_2.b(size)
            if (n2.o.a(type, 4294967296L)) {
                spannable.setSpan(
                    AbsoluteSizeSpan(ud.a_2.x(density.m0(size)), false),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                return
            }
            if (n2.o.a(type, 8589934592L)) {
                spannable.setSpan(
                    RelativeSizeSpan(n2.n_2.c(size)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }
    }

    /**
     * Falls through E to T, so an indexed Double read throws unless a subclass overrides E.
     */
    override fun A(descriptor: qe.g_2, index: Int): Double = E()

    override fun D(): Float = T()

    override fun E(): Double = T()

    /**
     * Returns Nothing, which lets every non-abstract primitive reader call it as its body
     * regardless of the declared type.
     */
    open fun T(): Nothing {
        throw oe.h_2("${this::class} can't retrieve untyped values")
    }

    /**
     * Ending a structure does nothing here, so nested reads need no cleanup in this base.
     */
    override fun a(descriptor: qe.g_2) {}

    override fun b(descriptor: qe.g_2, index: Int): String = n()

    override fun c(): Boolean = T()

    override fun d(): Char = T()

    override fun e(descriptor: qe.g_2, index: Int): Boolean = c()

    /**
     * Hands this object to the deserializer's b method and returns what b produces.
     */
    override fun <V> f(deserializer: oe.b_2<V>): V = deserializer.b(this)

    override fun g(descriptor: qe.g_2, index: Int): Int = j()

    /**
     * previousValue is ignored; every call reads a fresh value through f.
     */
    override fun <V> h(descriptor: qe.g_2, index: Int, deserializer: oe.b_2<V>, previousValue: V?): V = f(deserializer)

    /**
     * Looks up the element's descriptor with descriptor.i(index) only to pass it to m, which
     * returns this object anyway.
     */
    override fun l(descriptor: f1_2, index: Int): re.c_2 = m(descriptor.i(index))

    override fun m(descriptor: qe.g_2): re.c_2 = this

    override fun n(): String = T()

    override fun o(enumDescriptor: qe.g_2): Int = T()

    override fun q(descriptor: qe.g_2, index: Int): Long = p()

    override fun r(descriptor: f1_2, index: Int): Byte = B()

    override fun s(descriptor: qe.g_2): re.a_2 = this

    /**
     * Always true here, so w below skips its null branch unless a subclass overrides t.
     */
    override fun t(): Boolean = true

    override fun u(descriptor: f1_2, index: Int): Float = D()

    /**
     * Returns null only when deserializer.d().c() is false and t() is false. Otherwise it reads
     * through f, and previousValue is ignored in both cases.
     */
    override fun <V : Any> w(descriptor: qe.g_2, index: Int, deserializer: oe.b_2<V?>, previousValue: V?): V? {
        if (!deserializer.d().c() && !t()) {
            return null
        }
        return f(deserializer)
    }

    override fun x(descriptor: f1_2, index: Int): Char = d()

    override fun y(descriptor: f1_2, index: Int): Short = C()

    abstract override fun B(): Byte

    abstract override fun C(): Short

    abstract override fun j(): Int

    abstract override fun p(): Long
}

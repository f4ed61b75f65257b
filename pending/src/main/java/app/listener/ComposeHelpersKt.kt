/*
 * Holds composable screens for per-agent chat, background tasks, settings, a settings chip and
 * button, shimmering text and a device spec filter, plus static helpers for WebView scripts, edge
 * effects, image size checks, native library loading, subscription ids and a cached vector icon.
 * Each composable combines its caller's changed flags with per-argument checks, then either takes
 * a short branch or builds its UI. After either branch it hands a restart lambda with the same
 * arguments to composer.t(). The spec filter screen keeps all its state in holders it creates
 * itself and derives filtered, grouped and visible device views from them. Shared state lives in
 * the object's fields: delegate is written by initNativeLoader and read by loadLibrary under the
 * class lock, so initNativeLoader must run first, and checkCircleIcon caches the icon after its
 * first build.
 */
package app.listener

import app.log.ComposerGroupOutlines
import app.mcp.SettingsLaunchedEffect
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import android.webkit.WebView
import android.widget.EdgeEffect
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import app.util.TypeLevelConfigDialogKt
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceSpecOverride
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules
import com.lorlarix.osbot.ui.chat.ChatViewModel
import com.lorlarix.osbot.ui.settings.ClearSpecCacheConfirmLambda
import com.lorlarix.osbot.ui.settings.NavControllerInitLambda
import com.lorlarix.osbot.ui.settings.SettingsActionLambda
import com.lorlarix.osbot.ui.settings.SettingsButtonContentLambda
import com.lorlarix.osbot.ui.settings.SettingsButtonRestartLambda
import com.lorlarix.osbot.ui.settings.SettingsChipContentLambda
import com.lorlarix.osbot.ui.settings.SettingsChipRestartLambda
import com.lorlarix.osbot.ui.settings.SettingsContentLambda
import com.lorlarix.osbot.ui.settings.SettingsNavHostRestartLambda
import com.lorlarix.osbot.ui.settings.SpecFilterTopBarLambda
import com.xiaomi.account.privacy_data.master.PrivacyDataMaster
import com.xiaomi.account.privacy_data.master.PrivacyDataType
import app.call.ui.c5_2
import app.call.ui.s6_2
import app.call.ui.t7_2
import chat.ui.ChatPanelLambda
import app.chat2.BackgroundTasksEffect
import app.chat2.ShimmerTextRestartLambda
import app.chat2.VisibleDevicesDerivation
import app.task.coroutine.j2_2
import app.task.coroutine.o
import app.task.coroutine.p_2
import app.task.coroutine.q0_2
import app.task.coroutine.v0_2
import app.chat.ui.ComposerOutlines
import app.chat.ui.DismissDialogLambda
import app.credential.SettingsSystemBarsKt
import app.credential.SpecUpdateProgressContent
import app.component.SettingsAction
import app.component.SettingsStartupEffect
import app.ui.compose3.BackgroundTasksLambda
import app.platform.s0_2
import app.xiaomi.ui.SelectionSummaryDerivation
import app.xiaomi.ui.SpecFilterComposableSingletons
import app.xiaomi.ui.SpecFilterContentLambda
import app.xiaomi.ui.SpecFilterLoadEffect
import app.xiaomi.ui.SpecFilterScreenRestartLambda
import app.xiaomi.ui.SpecFilterStateLambda
import app.xiaomi.ui.SpecLoadingDismissAction
import app.xiaomi.ui.UpdateAllSpecsConfirmLambda
import app.util5.ConfirmDialogKt
import app.theme.AppColors
import app.theme.AppColorsKt
import app.listener.b_2
import app.di2.SpecRulesDialogKt

object ComposeHelpers {

    /**
     * Stays null until initNativeLoader stores a delegate; initNativeLoader and loadLibrary both
     * read it inside synchronized blocks on the ComposeHelpers class.
     */
    @JvmField
    var delegate: b_2? = null

    /**
     * Null until getCheckCircleIcon first runs, after which that method returns this object
     * instead of building the icon again.
     */
    @JvmField
    var checkCircleIcon: i1.f_2? = null

    @JvmField
    var SecondaryIcon: i1.f_2? = null

    /**
     * Clears indices from start inclusive to end exclusive; start >= end writes nothing, and an
     * index outside the array throws ArrayIndexOutOfBoundsException at the first bad write,
     * leaving earlier slots already cleared.
     */
    @JvmStatic
    fun fillNullRange(array: Array<Any?>, start: Int, end: Int) {
        for (i in start until end) {
            array[i] = null
        }
    }

    /**
     * The value read for s0_2.a is discarded; the value for s0_2.b must be a Context or the cast
     * throws ClassCastException.
     */
    @JvmStatic
    fun currentResources(composer: o): Resources {
        composer.k(s0_2.a)
        return (composer.k(s0_2.b) as Context).resources
    }

    /**
     * A scale of exactly 1.0f returns the same modifier object; any other value, including 0 or
     * negatives, goes to androidx.compose.ui.graphics.a_2.b as both the second and third
     * arguments, with 131068 as the last one.
     */
    @JvmStatic
    fun applyScale(modifier: y0.o, scale: Float): y0.o {
        if (scale == 1.0f && scale == 1.0f) {
            return modifier
        }
        return androidx.compose.ui.graphics.a_2.b(modifier, scale, scale, 0.0f, 0.0f, 0.0f, null, false, 131068)
    }

    /**
     * Resolves a ChatViewModel keyed by agentId unless the caller's model is kept, starts an
     * effect keyed on agentId and lays out a scaffold with a title bar and a chat body.
     */
    @JvmStatic
    fun AgentChatPanel(
        agentName: String,
        agentId: String,
        title: String,
        onBack: sd.a_2,
        chatViewModel: ChatViewModel,
        composer: o,
        changed: Int
    ) {
        composer.R(2007090030)
        val scopedViewModel: ChatViewModel
        // Each argument owns a three-bit slot above bit 0, set to the higher value (4, 32, 256,
        // 2048) or the lower one (2, 16, 128, 1024) depending on what composer.f or composer.h
        // returns; chatViewModel's slot is always forced to 0x2000. Mask 0xb6db keeps bit 0 plus
        // the lowest and highest bit of every slot, and 9362 is 2+16+128+1024+8192, all slots at
        // their lower value with bit 0 clear. Example: if agentId's check gives 32, bit 4 is
        // missing unless changed carries it, and the long branch runs.
        if (((changed or (if (composer.f(agentName)) 4 else 2) or (if (composer.f(agentId)) 32 else 16)
                    or (if (composer.f(title)) 256 else 128) or (if (composer.h(onBack)) 2048 else 1024)
                    or 0x2000) and 0xb6db) == 9362 && composer.z()
        ) {
            composer.L()
            scopedViewModel = chatViewModel
        } else {
            composer.N()
            // Bit 0 of changed together with a false composer.y() keeps the caller's
            // chatViewModel; otherwise a model is obtained from the view model store owner below.
            if ((changed and 1) != 0 && !composer.y()) {
                composer.L()
                scopedViewModel = chatViewModel
            } else {
                // The key is the literal agent_ followed by agentId, so agentId 42 gives agent_42;
                // it goes with the owner, factory and extras into rc.a_2.D.
                val viewModelKey = "agent_" + agentId
                composer.Q(1890788296)
                // Throws IllegalStateException when c4.b_2.a yields no owner, so nothing of the
                // panel is built in that case.
                val owner = c4.b_2.a(composer)
                    ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                val factory = sa.a_2.m(owner, composer)
                composer.Q(1729797275)
                // Owners implementing HasDefaultViewModelProviderFactory supply their own
                // defaultViewModelCreationExtras; any other owner gets b4.a_2.b.
                val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else b4.a_2.b
                val viewModel = rc.a_2.D(ChatViewModel::class.java, owner, viewModelKey, factory, extras, composer)
                composer.r(false)
                composer.r(false)
                scopedViewModel = viewModel as ChatViewModel
            }
            composer.s()
            // The effect receives the resolved model, not necessarily the chatViewModel argument,
            // along with agentId and agentName, and agentId is its key in p_2.g.
            p_2.g(agentId, composer, SettingsLaunchedEffect(scopedViewModel, agentId, agentName, null, 7))
            val insets = w.z_2()
            // c0.p0_2 gives the title block title, agentName and onBack; ChatPanelLambda with
            // selector 0 fills the body from the same resolved model, and the insets from w.z_2()
            // are the ninth argument.
            c5_2.b(
                null, u0.f_2.b(composer, 1497308210, c0.p0_2(title, agentName, onBack)), null, null, null, 0, 0L, 0L,
                insets, u0.f_2.b(composer, 1752102397, ChatPanelLambda(scopedViewModel, 0)), composer, 805306416, 253
            )
        }
        // Runs on both branches; when composer.t() returns an object, its d field gets a lambda
        // holding all arguments and the original changed value, with scopedViewModel in place of
        // chatViewModel.
        val scope = composer.t()
        if (scope != null) {
            scope.d = SettingsActionLambda(agentName, agentId, title, onBack, scopedViewModel, changed)
        }
    }

    /**
     * Builds a navigation controller, starts effects keyed on route and on the constant ed.w_2.a,
     * draws system bars and the nav host, then draws a pending dialog and an update-info dialog
     * whenever their holders are non-null.
     */
    @JvmStatic
    fun SettingsSection(route: String, onBack: sd.a_2, composer: o, changed: Int) {
        val policy = q0_2.o
        composer.R(694748723)
        // Two slots: route gives 4 or 2 and onBack 32 or 16; mask 0x5b keeps bits 0, 1, 3, 4 and
        // 6, and 18 is 2+16, both slots at their lower value.
        if ((((if (composer.f(route)) 4 else 2) or changed or (if (composer.h(onBack)) 32 else 16)) and 0x5b) == 18 && composer.z()) {
            composer.L()
        } else {
            // An empty navigator array is copied and passed as the inputs of lf.d_2.D, with e5.c_2
            // over f4.n_2.k and a restore lambda built from the context, and
            // NavControllerInitLambda(context, 3) as the initializer; the result must be an
            // e4.c0_2.
            val navigators = arrayOfNulls<e4.l0_2>(0)
            composer.Q(-312215566)
            val localContext = s0_2.b
            val context = composer.k(localContext) as Context
            val inputs = java.util.Arrays.copyOf(navigators, 0)
            val restoreLambda = a0.c_2(14, context)
            val navController = lf.d_2.D(
                inputs, e5.c_2(f4.n_2.k, restoreLambda), NavControllerInitLambda(context, 3), composer, 4
            ) as e4.c0_2
            composer.r(false)
            val currentContext = composer.k(localContext) as Context
            composer.Q(-790816629)
            // Both holders start at null under policy q0_2.o and are created and passed to
            // composer.c0 only when the slot read returns the m0.k_2.a sentinel; any other
            // returned object is cast and used as is.
            var updateInfoSlot = composer.H()
            val empty = m0.k_2.a
            if (updateInfoSlot === empty) {
                updateInfoSlot = p_2.I(null, policy)
                composer.c0(updateInfoSlot)
            }
            val updateInfoState = updateInfoSlot as v0_2
            var dialogSlot = ComposerGroupOutlines.endAndStartRememberedGroup(-790816557, composer, false)
            if (dialogSlot === empty) {
                dialogSlot = p_2.I(null, policy)
                composer.c0(dialogSlot)
            }
            val pendingDialogState = dialogSlot as v0_2
            composer.r(false)
            // The route-keyed effect gets the controller and onBack; the two SettingsStartupEffect
            // instances share the key ed.w_2.a and differ only in their holder and the selector 0
            // or 1.
            p_2.g(route, composer, SettingsLaunchedEffect(route, navController, onBack, null))
            val dialogEffect = SettingsStartupEffect(currentContext, pendingDialogState, null, 0)
            val unit = ed.w_2.a
            p_2.g(unit, composer, dialogEffect)
            p_2.g(unit, composer, SettingsStartupEffect(currentContext, updateInfoState, null, 1))
            SettingsSystemBarsKt.SettingsSystemBars(0, composer)
            // The nav host receives the controller and e4.o(navController, 4); the two dialog
            // checks follow it, so any dialog is emitted after the nav host.
            a.a_2.c(navController, e4.o(navController, 4), composer, 115015688)
            composer.Q(-790801755)
            // The value is read once for the null test and again for the cast; a null value emits
            // nothing for this dialog.
            if ((pendingDialogState.value as m5.c_2?) != null) {
                val pendingDialog = pendingDialogState.value as m5.c_2
                com.facebook.imagepipeline.nativecode.b_2.a(pendingDialog, composer, 8)
            }
            composer.r(false)
            if ((updateInfoState.value as o6.h_2?) != null) {
                val updateInfo = updateInfoState.value as o6.h_2
                r6.f_2.a(updateInfo, composer, 56)
            }
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = SettingsNavHostRestartLambda(route, onBack, changed)
        }
    }

    /**
     * Shows background tasks from a ChatViewModel stored under a fixed key, starts one loading
     * effect and passes the collected task list to the top bar.
     */
    @JvmStatic
    fun BackgroundTasksPanel(onBack: sd.a_2, chatViewModel: ChatViewModel, composer: o, changed: Int) {
        composer.R(-1829883774)
        val scopedViewModel: ChatViewModel
        // Only onBack is checked; 0x10 always sets the lower bit of chatViewModel's slot, so with
        // mask 0x5b the short branch needs onBack's check to give 2 and changed to leave bits 0, 3
        // and 6 clear.
        if (((changed or (if (composer.h(onBack)) 4 else 2) or 0x10) and 0x5b) == 18 && composer.z()) {
            composer.L()
            scopedViewModel = chatViewModel
        } else {
            composer.N()
            if ((changed and 1) != 0 && !composer.y()) {
                composer.L()
                scopedViewModel = chatViewModel
            } else {
                composer.Q(1890788296)
                val owner = c4.b_2.a(composer)
                    ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                val factory = sa.a_2.m(owner, composer)
                composer.Q(1729797275)
                val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else b4.a_2.b
                // The fixed key background_tasks replaces the per-agent key used in
                // AgentChatPanel.
                val viewModel = rc.a_2.D(ChatViewModel::class.java, owner, "background_tasks", factory, extras, composer)
                composer.r(false)
                composer.r(false)
                scopedViewModel = viewModel as ChatViewModel
            }
            composer.s()
            // BackgroundTasksEffect with selector 1 runs under the constant key ed.w_2.a; the
            // backgroundTasks value of the resolved model goes through p_2.w, and the resulting
            // tasksState is what the top bar lambda receives.
            val loadTasks = BackgroundTasksEffect(scopedViewModel, null, 1)
            p_2.g(ed.w_2.a, composer, loadTasks)
            val tasksState = p_2.w(scopedViewModel.backgroundTasks, composer)
            val insets = w.z_2()
            c5_2.b(
                null, u0.f_2.b(composer, -508515778, BackgroundTasksLambda(onBack, tasksState)), null, null, null, 0,
                0L, 0L, insets, u0.f_2.b(composer, -1316552365, ChatPanelLambda(scopedViewModel, 3)), composer,
                805306416, 253
            )
        }
        val scope = composer.t()
        if (scope != null) {
            // The restart lambda captures scopedViewModel, so a rerun passes the resolved model
            // rather than the original argument.
            scope.d = BackgroundTasksLambda(onBack, scopedViewModel, changed)
        }
    }

    /**
     * Lays out a scaffold whose top bar uses topBarAction and whose body uses the other two
     * actions and the current Context, on the background color from LocalAppColors.
     */
    @JvmStatic
    fun SettingsScaffold(
        topBarAction: SettingsAction,
        primaryAction: SettingsAction,
        secondaryAction: SettingsAction,
        composer: o,
        changed: Int
    ) {
        composer.R(423165197)
        // Three slots of 4 or 2, 32 or 16 and 256 or 128; mask 0x2db keeps bit 0 and the outer
        // bits of each slot, and 146 is 2+16+128.
        if (((changed or (if (composer.h(topBarAction)) 4 else 2) or (if (composer.h(primaryAction)) 32 else 16)
                    or (if (composer.h(secondaryAction)) 256 else 128)) and 0x2db) == 146 && composer.z()
        ) {
            composer.L()
        } else {
            val context = composer.k(s0_2.b) as Context
            composer.Q(-2042549896)
            val colors = composer.k(AppColorsKt.LocalAppColors) as AppColors
            composer.r(false)
            val background = colors.background
            // The background color is the seventh argument here, while the chat panels pass 0L
            // there; the final value 445 differs from their 253 to match.
            c5_2.b(
                null, u0.f_2.b(composer, 409162193, u1.f1_2(1, topBarAction)), null, null, null, 0, background, 0L,
                null,
                u0.f_2.b(composer, 485372060, SettingsContentLambda(secondaryAction, context, primaryAction, 4)),
                composer, 805306416, 445
            )
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = c0.p0_2(topBarAction, primaryAction, secondaryAction, changed, 22)
        }
    }

    /**
     * Renders text whose foreground is a moving three-stop gradient built from the theme's
     * textSecondary and shimmerHighlight colors; all other styling is copied from style.
     */
    @JvmStatic
    fun ShimmerText(
        text: String,
        modifier: y0.o,
        style: b2.a0_2,
        maxLines: Int,
        overflow: Int,
        composer: o,
        changed: Int
    ) {
        composer.R(-1303116380)
        // Only text and modifier add bits; style, maxLines and overflow contribute nothing
        // themselves, so their slots (128, 1024 and 8192 within 9362) must already be set in
        // changed for the short branch to be taken.
        val dirty = changed or (if (composer.f(text)) 4 else 2) or (if (composer.f(modifier)) 32 else 16)
        if ((0xb6db and dirty) == 9362 && composer.z()) {
            composer.L()
        } else {
            composer.Q(-2042549896)
            // Stops run base, highlight, base, so the highlight sits in the middle of the gradient
            // with the base color on both sides.
            val gradientColors = arrayOfNulls<e1.t_2>(3)
            val localColors = AppColorsKt.LocalAppColors
            val colors = composer.k(localColors) as AppColors
            composer.r(false)
            val baseColor = colors.textSecondary
            composer.Q(-2042549896)
            val highlightColors = composer.k(localColors) as AppColors
            composer.r(false)
            val highlightColor = highlightColors.shimmerHighlight
            // The offset value comes from s.d_2.e with bounds -300 and 600, a spec built with 1500
            // and s.n0_2.Restart, and the labels shimmer and shimmerOffset.
            val translateAnim = s.d_2.e(
                s.d_2.o("shimmer", composer, 0), -300.0f, 600.0f,
                s.d_2.n(s.d_2.q(1500, 0, null, 6), s.n0_2.Restart, 4), "shimmerOffset", composer, 29112, 0
            )
            gradientColors[0] = e1.t_2(baseColor)
            gradientColors[1] = e1.t_2(highlightColor)
            gradientColors[2] = e1.t_2(baseColor)
            val colorList = fd.n_2.P(gradientColors)
            // Both points read the same current offset and lie 200 apart on the first axis with 0
            // on the second; offset 100 gives (100, 0) and (300, 0), and offset -300 gives (-300,
            // 0) and (-100, 0).
            val start = u9.a_2.d((translateAnim.n.value as Number).toFloat(), 0.0f)
            val end = u9.a_2.d((translateAnim.n.value as Number).toFloat() + 200.0f, 0.0f)
            val brush = e1.z_2(colorList, null, start, end)
            // The alpha from style.a.a.c() goes with the brush into m2.l_2.a, which replaces the
            // style's own foreground; every other span and paragraph field below is copied
            // unchanged.
            val alpha = style.a.a.c()
            val spanStyle = style.a
            val fontSize = spanStyle.b
            val fontWeight = spanStyle.c
            val fontStyle = spanStyle.d
            val fontSynthesis = spanStyle.e
            val fontFamily = spanStyle.f
            val fontFeatureSettings = spanStyle.g
            val letterSpacing = spanStyle.h
            val baselineShift = spanStyle.i
            val textGeometricTransform = spanStyle.j
            val localeList = spanStyle.k
            val background = spanStyle.l
            val textDecoration = spanStyle.m
            val shadow = spanStyle.n
            val drawStyle = spanStyle.p
            val paragraphStyle = style.b
            val textAlign = paragraphStyle.a
            val textDirection = paragraphStyle.b
            val lineHeight = paragraphStyle.c
            val textIndent = paragraphStyle.d
            val platformStyle = style.c
            val lineHeightStyle = paragraphStyle.f
            val lineBreak = paragraphStyle.g
            val hyphens = paragraphStyle.h
            val textMotion = paragraphStyle.i
            // Platform span and paragraph parts come from style.c when it is present and are null
            // otherwise; style.c itself is passed on whole as the third part of the new style.
            val platformSpanStyle = if (platformStyle != null) platformStyle.a else null
            val foreground = m2.l_2.a(brush, alpha)
            val shimmerSpanStyle = b2.u_2(
                foreground, fontSize, fontWeight, fontStyle, fontSynthesis, fontFamily, fontFeatureSettings,
                letterSpacing, baselineShift, textGeometricTransform, localeList, background, textDecoration, shadow,
                platformSpanStyle, drawStyle
            )
            val platformParagraphStyle = if (platformStyle != null) platformStyle.b else null
            val shimmerParagraphStyle = b2.p_2(
                textAlign, textDirection, lineHeight, textIndent, platformParagraphStyle, lineHeightStyle, lineBreak,
                hyphens, textMotion
            )
            // dirty and 0x7e forwards only bits 1 to 6, the slots of text and modifier; overflow
            // and maxLines are positional arguments.
            t7_2.b(
                text, modifier, 0L, 0L, null, null, 0L, null, 0L, overflow, false, maxLines, 0, null,
                b2.a0_2(shimmerSpanStyle, shimmerParagraphStyle, platformStyle), composer, dirty and 0x7e, 3120, 55292
            )
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = ShimmerTextRestartLambda(text, modifier, style, maxLines, overflow, changed)
        }
    }

    /**
     * Keeps all of the screen's state in holders created here, derives filtered, grouped,
     * summarized and visible device views from them, starts one load effect, renders a scaffold,
     * and then draws the type-level, clear-cache, update-all, progress and spec-rules dialogs and
     * overlays from the same holders.
     */
    @JvmStatic
    fun SpecFilterScreen(navController: e4.p_2, composer: o, changed: Int) {
        val policy = q0_2.o
        composer.R(-493715093)
        // One slot: navController gives 4 or 2; mask 0xb keeps bits 0, 1 and 3, and 2 is the
        // expected value.
        if (((changed or (if (composer.h(navController)) 4 else 2)) and 0xb) == 2 && composer.z()) {
            composer.L()
        } else {
            // The scope holder is created by ComposerOutlines.rememberScopeCanceller only when the
            // sentinel comes back; its k field is the scope handed to every loader, save and
            // confirm lambda below.
            val scopeSlot = ComposerOutlines.startGroupsAndGetRemembered(composer, 773894976, -492369756)
            val empty = m0.k_2.a
            val scopeHolder = if (scopeSlot === empty) {
                ComposerOutlines.rememberScopeCanceller(p_2.y(composer), composer)
            } else {
                scopeSlot
            }
            composer.r(false)
            val scope = (scopeHolder as m0.w_2).k
            // Every state slot follows one pattern: a read through endAndStartRememberedGroup with
            // its own key, a new p_2.I holder under policy q0_2.o only when the sentinel comes
            // back, then composer.c0. Initial values: isLoading true, loadError null, devices and
            // specs fd.v_2.k, config a default SpecFilterConfig, text holders empty strings, sets
            // fd.w_2.k, flags false, progress 0.0f, and result and editing targets null.
            var loadingSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189687679, composer, false)
            if (loadingSlot === empty) {
                loadingSlot = p_2.I(true, policy)
                composer.c0(loadingSlot)
            }
            val isLoading = loadingSlot as v0_2
            var errorSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189687737, composer, false)
            if (errorSlot === empty) {
                errorSlot = p_2.I(null, policy)
                composer.c0(errorSlot)
            }
            val loadError = errorSlot as v0_2
            var devicesSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189687802, composer, false)
            val emptyMap = fd.v_2.k
            if (devicesSlot === empty) {
                devicesSlot = p_2.I(emptyMap, policy)
                composer.c0(devicesSlot)
            }
            val devices = devicesSlot as v0_2
            var deviceFilterSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189687901, composer, false)
            if (deviceFilterSlot === empty) {
                deviceFilterSlot = p_2.I(null, policy)
                composer.c0(deviceFilterSlot)
            }
            val deviceFilter = deviceFilterSlot as v0_2
            var configSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189687984, composer, false)
            if (configSlot === empty) {
                configSlot = p_2.I(SpecFilterConfig(), policy)
                composer.c0(configSlot)
            }
            val specFilterConfig = configSlot as v0_2
            var specsSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688115, composer, false)
            if (specsSlot === empty) {
                specsSlot = p_2.I(emptyMap, policy)
                composer.c0(specsSlot)
            }
            val specs = specsSlot as v0_2
            var searchSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688225, composer, false)
            if (searchSlot === empty) {
                searchSlot = p_2.I("", policy)
                composer.c0(searchSlot)
            }
            val searchQuery = searchSlot as v0_2
            var selectedSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688284, composer, false)
            val emptySet = fd.w_2.k
            if (selectedSlot === empty) {
                selectedSlot = p_2.I(emptySet, policy)
                composer.c0(selectedSlot)
            }
            val selectedDeviceIds = selectedSlot as v0_2
            var expandedGroupsSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688364, composer, false)
            if (expandedGroupsSlot === empty) {
                expandedGroupsSlot = p_2.I(emptySet, policy)
                composer.c0(expandedGroupsSlot)
            }
            val expandedGroups = expandedGroupsSlot as v0_2
            var selectionModeSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688445, composer, false)
            if (selectionModeSlot === empty) {
                selectionModeSlot = p_2.I(false, policy)
                composer.c0(selectionModeSlot)
            }
            val selectionMode = selectionModeSlot as v0_2
            var showHiddenSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688508, composer, false)
            if (showHiddenSlot === empty) {
                showHiddenSlot = p_2.I(false, policy)
                composer.c0(showHiddenSlot)
            }
            val showHidden = showHiddenSlot as v0_2
            var typeLevelDialogSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688596, composer, false)
            if (typeLevelDialogSlot === empty) {
                typeLevelDialogSlot = p_2.I(false, policy)
                composer.c0(typeLevelDialogSlot)
            }
            val showTypeLevelDialog = typeLevelDialogSlot as v0_2
            var clearCacheDialogSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688665, composer, false)
            if (clearCacheDialogSlot === empty) {
                clearCacheDialogSlot = p_2.I(false, policy)
                composer.c0(clearCacheDialogSlot)
            }
            val showClearCacheDialog = clearCacheDialogSlot as v0_2
            var updateAllDialogSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688735, composer, false)
            if (updateAllDialogSlot === empty) {
                updateAllDialogSlot = p_2.I(false, policy)
                composer.c0(updateAllDialogSlot)
            }
            val showUpdateAllDialog = updateAllDialogSlot as v0_2
            var specRulesDialogSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688798, composer, false)
            if (specRulesDialogSlot === empty) {
                specRulesDialogSlot = p_2.I(false, policy)
                composer.c0(specRulesDialogSlot)
            }
            val showSpecRulesDialog = specRulesDialogSlot as v0_2
            var groupKeySlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688860, composer, false)
            if (groupKeySlot === empty) {
                groupKeySlot = p_2.I("", policy)
                composer.c0(groupKeySlot)
            }
            val editingGroupKey = groupKeySlot as v0_2
            var groupNameSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688926, composer, false)
            if (groupNameSlot === empty) {
                groupNameSlot = p_2.I(null, policy)
                composer.c0(groupNameSlot)
            }
            val editingGroupName = groupNameSlot as v0_2
            var deviceIdSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189688996, composer, false)
            if (deviceIdSlot === empty) {
                deviceIdSlot = p_2.I(null, policy)
                composer.c0(deviceIdSlot)
            }
            val editingDeviceId = deviceIdSlot as v0_2
            var specDeviceSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189689067, composer, false)
            if (specDeviceSlot === empty) {
                specDeviceSlot = p_2.I(null, policy)
                composer.c0(specDeviceSlot)
            }
            val editingSpecDevice = specDeviceSlot as v0_2
            var loadingSpecSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189689143, composer, false)
            if (loadingSpecSlot === empty) {
                loadingSpecSlot = p_2.I(false, policy)
                composer.c0(loadingSpecSlot)
            }
            val isLoadingSpec = loadingSpecSlot as v0_2
            var updatingAllSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189689228, composer, false)
            if (updatingAllSlot === empty) {
                updatingAllSlot = p_2.I(false, policy)
                composer.c0(updatingAllSlot)
            }
            val isUpdatingAll = updatingAllSlot as v0_2
            var progressSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189689289, composer, false)
            if (progressSlot === empty) {
                progressSlot = p_2.I(0.0f, policy)
                composer.c0(progressSlot)
            }
            val updateProgress = progressSlot as v0_2
            var statusSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189689350, composer, false)
            if (statusSlot === empty) {
                statusSlot = p_2.I("", policy)
                composer.c0(statusSlot)
            }
            val updateStatus = statusSlot as v0_2
            var resultSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189689405, composer, false)
            if (resultSlot === empty) {
                resultSlot = p_2.I(null, policy)
                composer.c0(resultSlot)
            }
            val updateResult = resultSlot as v0_2
            var clearingSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189689470, composer, false)
            if (clearingSlot === empty) {
                clearingSlot = p_2.I(false, policy)
                composer.c0(clearingSlot)
            }
            val isClearingCache = clearingSlot as v0_2
            var expandedSpecsSlot = ComposerGroupOutlines.endAndStartRememberedGroup(1189689556, composer, false)
            if (expandedSpecsSlot === empty) {
                // Unlike the other slots, expandedSpecs is a w0.t_2 object rather than a p_2.I
                // holder, and the content lambda receives it as is.
                expandedSpecsSlot = w0.t_2()
                composer.c0(expandedSpecsSlot)
            }
            val expandedSpecs = expandedSpecsSlot as w0.t_2
            composer.r(false)

            val devicesValue = devices.value as Map<*, *>
            val deviceFilterValue = deviceFilter.value as DeviceFilterConfig?
            composer.Q(1189689697)
            // filteredDevices is rebuilt through p_2.B whenever composer.f reports a change in the
            // devices map or the filter config, or the slot is empty; SpecFilterStateLambda with
            // selector 4 reads both holders.
            val filterChanged = composer.f(devicesValue) or composer.f(deviceFilterValue)
            var filteredSlot = composer.H()
            if (filterChanged || filteredSlot === empty) {
                filteredSlot = p_2.B(SpecFilterStateLambda(deviceFilter, devices, 4))
                composer.c0(filteredSlot)
            }
            val filteredDevices = filteredSlot as j2_2
            composer.r(false)

            val filteredValue = filteredDevices.value as Map<*, *>
            composer.Q(1189690152)
            // Grouping is keyed only on the filtered map, so changes to devices or the filter
            // reach it through filteredDevices.
            val groupsChanged = composer.f(filteredValue)
            var groupsSlot = composer.H()
            if (groupsChanged || groupsSlot === empty) {
                groupsSlot = p_2.B(e0.t0_2(filteredDevices, 3))
                composer.c0(groupsSlot)
            }
            val groupedDevices = groupsSlot as j2_2
            composer.r(false)

            val summaryDevices = filteredDevices.value as Map<*, *>
            val summarySelection = selectedDeviceIds.value as Set<*>
            composer.Q(1189690503)
            // The summary is rebuilt when either the filtered map or the selected id set changes.
            val summaryChanged = composer.f(summaryDevices) or composer.f(summarySelection)
            var summarySlot = composer.H()
            if (summaryChanged || summarySlot === empty) {
                summarySlot = p_2.B(SelectionSummaryDerivation(filteredDevices, selectedDeviceIds, 0))
                composer.c0(summarySlot)
            }
            val selectionSummary = summarySlot as j2_2
            composer.r(false)

            val visibleSource = filteredDevices.value as Map<*, *>
            val searchValue = searchQuery.value as String
            val selectedValue = selectedDeviceIds.value as Set<*>
            val expandedValue = expandedGroups.value as Set<*>
            composer.Q(1189691059)
            // The visible list is gated by four keys: the filtered map, the search text, the
            // selected ids and the expanded groups.
            val visibleChanged = composer.f(visibleSource) or composer.f(searchValue) or composer.f(selectedValue) or
                    composer.f(expandedValue)
            var visibleSlot = composer.H()
            if (visibleChanged || visibleSlot === empty) {
                visibleSlot = p_2.B(
                    VisibleDevicesDerivation(filteredDevices, selectedDeviceIds, expandedGroups, searchQuery, specs)
                )
                composer.c0(visibleSlot)
            }
            val visibleDevices = visibleSlot as j2_2
            composer.r(false)

            // The load effect runs under the constant key ed.w_2.a and receives the scope and the
            // loading, error, devices, filter, config and specs holders.
            val loadEffect = SpecFilterLoadEffect(
                scope, isLoading, loadError, devices, deviceFilter, specFilterConfig, specs, null
            )
            p_2.g(ed.w_2.a, composer, loadEffect)
            composer.Q(-2042549896)
            val colors = composer.k(AppColorsKt.LocalAppColors) as AppColors
            composer.r(false)
            val background = colors.background
            // The top bar gets the flags for the type-level, update-all and clear-cache dialogs
            // plus the busy flags isUpdatingAll and isClearingCache.
            val topBar = u0.f_2.b(
                composer, -438798553,
                SpecFilterTopBarLambda(
                    navController, showTypeLevelDialog, showUpdateAllDialog, isUpdatingAll, isClearingCache,
                    showClearCacheDialog, 5
                )
            )
            // The content receives 23 holders and derived values; the editing holders and
            // showSpecRulesDialog it gets are the same ones the rules dialog at the end reads.
            val content = u0.f_2.b(
                composer, -2029145284,
                SpecFilterContentLambda(
                    isLoading, loadError, scope, devices, deviceFilter, specFilterConfig, specs, searchQuery,
                    groupedDevices, selectionMode, selectedDeviceIds, expandedGroups, filteredDevices,
                    selectionSummary, showHidden, visibleDevices, expandedSpecs, editingGroupKey, editingGroupName,
                    editingDeviceId, isLoadingSpec, editingSpecDevice, showSpecRulesDialog
                )
            )
            c5_2.b(null, topBar, null, null, null, 0, background, 0L, null, content, composer, 805306416, 445)

            composer.Q(1189726261)
            // onSave gets the scope, the dialog flag and the config holder; the dismiss lambda
            // over the flag is built once per slot, like every dismiss lambda below.
            if (showTypeLevelDialog.value as Boolean) {
                val typeLevelConfig = (specFilterConfig.value as SpecFilterConfig).typeLevelConfig
                val onSave = a1.e_2(scope, showTypeLevelDialog, specFilterConfig, 28)
                composer.Q(1189726969)
                var dismissSlot = composer.H()
                if (dismissSlot === empty) {
                    dismissSlot = DismissDialogLambda(showTypeLevelDialog, 24)
                    composer.c0(dismissSlot)
                }
                val onDismiss = dismissSlot as sd.a_2
                composer.r(false)
                TypeLevelConfigDialogKt.TypeLevelConfigDialog(typeLevelConfig, onSave, onDismiss, composer, 384)
            }
            composer.r(false)

            composer.Q(1189727057)
            // The confirmation shows only while isClearingCache is false, so once clearing starts
            // the loading overlay just below takes its place; its five literals are fixed, and the
            // true argument differs from the false passed by the update-all confirmation.
            if ((showClearCacheDialog.value as Boolean) && !(isClearingCache.value as Boolean)) {
                val onConfirm = ClearSpecCacheConfirmLambda(scope, showClearCacheDialog, isClearingCache, specs, 9)
                composer.Q(1189727792)
                var dismissSlot = composer.H()
                if (dismissSlot === empty) {
                    dismissSlot = DismissDialogLambda(showClearCacheDialog, 25)
                    composer.c0(dismissSlot)
                }
                val onDismiss = dismissSlot as sd.a_2
                composer.r(false)
                ConfirmDialogKt.ConfirmDialog(
                    "\u6e05\u9664\u6240\u6709 SPEC \u7f13\u5b58",
                    "\u5c06\u6e05\u9664\u6240\u6709\u8bbe\u5907 SPEC\u3001\u6807\u51c6\u5e93\u548c\u7c7b\u578b\u5e93\u7f13\u5b58\u3002\u4e0b\u6b21\u4f7f\u7528\u65f6\u5c06\u91cd\u65b0\u4ece\u4e91\u7aef\u83b7\u53d6\u3002",
                    "\u6e05\u9664", "\u53d6\u6d88", true, onConfirm, onDismiss, composer, 1600950, 0
                )
            }
            composer.r(false)

            composer.Q(1189727879)
            // This overlay stays up as long as isClearingCache is true and gets
            // SpecLoadingDismissAction.INSTANCE as its first argument.
            if (isClearingCache.value as Boolean) {
                val loadingContent = SpecFilterComposableSingletons.loadingContent
                ud.a_2.c(SpecLoadingDismissAction.INSTANCE, null, loadingContent, composer, 390, 2)
            }
            composer.r(false)

            composer.Q(1189728737)
            // The same rule as for clearing applies: the confirmation is hidden while
            // isUpdatingAll is true.
            if ((showUpdateAllDialog.value as Boolean) && !isStateTrue(isUpdatingAll)) {
                val countSource = filteredDevices.value as Map<*, *>
                composer.Q(1189728806)
                // The count has its own slot and is recomputed only when the filtered map changes
                // or the slot is empty: each device info's urn is collected, empty strings are
                // dropped, and the size of fd.m_2.I0 over the rest is stored. Urns a, empty and b
                // leave two entries before I0 is applied.
                val countChanged = composer.f(countSource)
                var countSlot = composer.H()
                if (countChanged || countSlot === empty) {
                    val deviceInfos: Iterable<*> = (filteredDevices.value as Map<*, *>).values
                    val urns = ArrayList<Any?>(fd.o.U(deviceInfos, 10))
                    for (info in deviceInfos as Iterable<MIoTDeviceInfo>) {
                        urns.add(info.urn)
                    }
                    val nonEmptyUrns = ArrayList<Any?>()
                    val size = urns.size
                    var index = 0
                    while (index < size) {
                        val urn = urns[index]
                        index++
                        if ((urn as String).length > 0) {
                            nonEmptyUrns.add(urn)
                        }
                    }
                    countSlot = fd.m_2.I0(nonEmptyUrns).size
                    composer.c0(countSlot)
                }
                val specCount = (countSlot as Number).toInt()
                composer.r(false)
                // The count is placed between two fixed text pieces to form the message.
                val message = "\u5c06\u91cd\u65b0\u4ece\u4e91\u7aef\u83b7\u53d6\u6240\u6709\u5df2\u9009\u8bbe\u5907\u7684 SPEC \u6570\u636e\uff08\u542b\u6807\u51c6\u5e93\u548c\u7c7b\u578b\u5e93\uff09\uff0c\u5171 " +
                        specCount + " \u4e2a SPEC\u3002"
                // onConfirm gets the scope, the dialog and busy flags, the result, status and
                // progress holders, and the devices, filter and specs holders.
                val onConfirm = UpdateAllSpecsConfirmLambda(
                    scope, showUpdateAllDialog, isUpdatingAll, updateResult, updateStatus, updateProgress, devices,
                    deviceFilter, specs
                )
                composer.Q(1189732110)
                var dismissSlot = composer.H()
                if (dismissSlot === empty) {
                    dismissSlot = DismissDialogLambda(showUpdateAllDialog, 13)
                    composer.c0(dismissSlot)
                }
                val onDismiss = dismissSlot as sd.a_2
                composer.r(false)
                ConfirmDialogKt.ConfirmDialog(
                    "\u66f4\u65b0\u6240\u6709 SPEC \u7f13\u5b58", message, "\u5f00\u59cb\u66f4\u65b0", "\u53d6\u6d88",
                    false, onConfirm, onDismiss, composer, 1600902, 0
                )
            }
            composer.r(false)

            composer.Q(1189732198)
            // The progress overlay shows while updating and for as long as updateResult holds
            // text; its dismiss lambda is built over isUpdatingAll and updateResult, and its
            // content reads result, status and progress.
            if (isStateTrue(isUpdatingAll) || (updateResult.value as String?) != null) {
                composer.Q(1189732273)
                var dismissSlot = composer.H()
                if (dismissSlot === empty) {
                    dismissSlot = SpecFilterStateLambda(isUpdatingAll, updateResult, 2)
                    composer.c0(dismissSlot)
                }
                val onDismiss = dismissSlot as sd.a_2
                composer.r(false)
                ud.a_2.c(
                    onDismiss, null,
                    u0.f_2.b(composer, -1381956033, SpecUpdateProgressContent(updateResult, updateStatus, updateProgress, 2)),
                    composer, 390, 2
                )
            }
            composer.r(false)

            // Both conditions are required, so a true flag with a null editingSpecDevice shows
            // nothing.
            if ((showSpecRulesDialog.value as Boolean) && (editingSpecDevice.value as MIoTSpecDevice?) != null) {
                val groupKey = editingGroupKey.value as String
                val groupName = editingGroupName.value as String?
                val specDevice = editingSpecDevice.value as MIoTSpecDevice
                val typeLevelConfig = (specFilterConfig.value as SpecFilterConfig).typeLevelConfig
                // groupRules is looked up by editingGroupKey and may yield null; deviceRules is
                // looked up only when editingDeviceId is non-null, and the override is null
                // otherwise.
                val rules = (specFilterConfig.value as SpecFilterConfig).groupRules
                    .get(editingGroupKey.value as String) as SpecFilterRules?
                val deviceId = editingDeviceId.value as String?
                val override = if (deviceId != null) {
                    (specFilterConfig.value as SpecFilterConfig).deviceRules.get(deviceId) as DeviceSpecOverride?
                } else {
                    null
                }
                // onSave writes back through the scope, the dialog flag, editingDeviceId, the
                // config holder and editingGroupKey.
                val onSave = SettingsActionLambda(
                    scope, showSpecRulesDialog, editingDeviceId, specFilterConfig, editingGroupKey, 6
                )
                composer.Q(1189736014)
                var dismissSlot = composer.H()
                if (dismissSlot === empty) {
                    dismissSlot = DismissDialogLambda(showSpecRulesDialog, 15)
                    composer.c0(dismissSlot)
                }
                val onDismiss = dismissSlot as sd.a_2
                composer.r(false)
                SpecRulesDialogKt.SpecRulesDialog(
                    groupKey, groupName, specDevice, typeLevelConfig, rules, override, onSave, onDismiss, composer,
                    12878336
                )
            }
        }
        // Restart hookup as in the other composables, with only navController and changed
        // captured.
        val scope = composer.t()
        if (scope != null) {
            scope.d = SpecFilterScreenRestartLambda(navController, changed)
        }
    }

    /**
     * Casts the holder's value to Boolean, so a null or non-Boolean value throws instead of
     * returning false.
     */
    @JvmStatic
    fun isStateTrue(state: v0_2): Boolean {
        return state.value as Boolean
    }

    @JvmStatic
    fun SettingsChip(label: String, onValueChange: sd.c_2, value: String, composer: o, changed: Int) {
        composer.R(709678801)
        // A slot is computed only when changed leaves it zero: label's bits under 0xe,
        // onValueChange's under 0x70 and value's under 0x380 are taken from changed as given
        // whenever any of them is already set.
        var dirty = if ((changed and 0xe) == 0) {
            (if (composer.f(label)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or (if (composer.h(onValueChange)) 32 else 16)
        }
        // Same mask 0x2db and expected 146 as SettingsScaffold.
        if (((if ((changed and 0x380) == 0) dirty or (if (composer.f(value)) 256 else 128) else dirty) and 0x2db) == 146 &&
            composer.z()
        ) {
            composer.L()
        } else {
            composer.Q(1001656399)
            // isFocused starts false and is also handed to SettingsChipContentLambda; it picks
            // borderSelected when true and border otherwise.
            var focusedSlot = composer.H()
            if (focusedSlot === m0.k_2.a) {
                focusedSlot = p_2.I(false, q0_2.o)
                composer.c0(focusedSlot)
            }
            val isFocused = focusedSlot as v0_2
            composer.r(false)
            val borderColor: Long
            if (isFocused.value as Boolean) {
                composer.Q(1001656471)
                composer.Q(-2042549896)
                val colors = composer.k(AppColorsKt.LocalAppColors) as AppColors
                composer.r(false)
                borderColor = colors.borderSelected
                composer.r(false)
            } else {
                composer.Q(1001656516)
                composer.Q(-2042549896)
                val colors = composer.k(AppColorsKt.LocalAppColors) as AppColors
                composer.r(false)
                borderColor = colors.border
                composer.r(false)
            }
            // One 10f radius feeds both the shape passed to ua.e_2.u and the shape argument of
            // s6_2.a.
            val cornerRadius = 10f
            val shape = b0.e_2.a(cornerRadius)
            composer.Q(-2042549896)
            val colors = composer.k(AppColorsKt.LocalAppColors) as AppColors
            composer.r(false)
            val surface = colors.surface
            // Modifier chain: c_2.e with 1.0f, then c_2.f with 36f, then ua.e_2.u with 1f, the
            // chosen border color and a second shape of the same radius.
            s6_2.a(
                ua.e_2.u(
                    androidx.compose.foundation.layout.c_2.f(
                        androidx.compose.foundation.layout.c_2.e(y0.l_2.a, 1.0f), 36f
                    ), 1f, borderColor, b0.e_2.a(cornerRadius)
                ),
                shape, surface, 0L, 0.0f, 0.0f, null,
                u0.f_2.b(composer, -1112853290, SettingsChipContentLambda(label, onValueChange, value, isFocused)),
                composer, 12582912, 120
            )
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = SettingsChipRestartLambda(label, onValueChange, value, changed)
        }
    }

    @JvmStatic
    fun SettingsButton(label: String, onClick: sd.a_2, composer: o, changed: Int) {
        composer.R(54086068)
        // Slot rule as in SettingsChip: label's bits under 0xe and onClick's under 0x70 are
        // computed only when changed leaves them zero.
        var dirty = if ((changed and 0xe) == 0) {
            changed or (if (composer.f(label)) 4 else 2)
        } else {
            changed
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or (if (composer.h(onClick)) 32 else 16)
        }
        if ((dirty and 0x5b) == 18 && composer.z()) {
            composer.L()
        } else {
            composer.Q(-2042549896)
            val colors = composer.k(AppColorsKt.LocalAppColors) as AppColors
            composer.r(false)
            val surface = colors.surface
            // (dirty shr 3) and 0xe moves onClick's slot from bits 4 to 6 down to bits 1 to 3, so
            // dirty 0x20 becomes 4 and 0x10 becomes 2; the shape radius is 0f.
            s6_2.b(
                onClick, null, false, b0.e_2.a(0f), surface, 0L, 0.0f, 0.0f, null, null,
                u0.f_2.b(composer, -307180983, SettingsButtonContentLambda(label, 13)), composer,
                (dirty shr 3) and 0xe, 998
            )
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = SettingsButtonRestartLambda(label, onClick, changed, 2)
        }
    }

    /**
     * Throws IllegalArgumentException with message when condition is false; the message string is
     * built by the caller even when the condition holds.
     */
    @JvmStatic
    fun requireCondition(message: String, condition: Boolean) {
        if (!condition) {
            throw IllegalArgumentException(message.toString())
        }
    }

    /**
     * Throws NullPointerException with message when container is null and does nothing otherwise.
     */
    @JvmStatic
    fun checkNotNullWithMessage(container: Any?, message: String) {
        if (container == null) {
            throw NullPointerException(message)
        }
    }

    /**
     * Adds one destination to builder.h: it resolves the navigator, derives the id and link from
     * route, drops the link of the destination's previous route, records the route and the
     * arguments, then appends the destination.
     */
    @JvmStatic
    fun addRouteToGraph(
        builder: e4.a0_2,
        route: String?,
        arguments: List<*>,
        content: u0.a_2,
        mask: Int
    ) {
        var resolvedArguments = arguments
        // Bit 2 of mask replaces whatever arguments the caller passed with fd.u_2.k; other mask
        // bits are not read.
        if ((mask and 2) != 0) {
            resolvedArguments = fd.u_2.k
        }
        val provider = builder.f
        // The navigator is fetched from builder.f by the class f4.i_2 and must be an f4.i_2; the
        // new f4.h_2 destination wraps it together with content.
        val navigator = provider.b(e5.f_2.t(f4.i_2::class.java)) as f4.i_2
        val destination: e4.x_2 = f4.h_2(navigator, content)
        var index = 0
        // A null route sets id field p to 0 and adds no link; the removal below still looks for
        // the link of the route previously held in q.
        if (route == null) {
            destination.p = 0
        } else {
            // Routes for which be.u_2.P is true are rejected with IllegalArgumentException.
            if (be.u_2.P(route)) {
                throw IllegalArgumentException("Cannot have an empty route")
            }
            // The id is the hashCode of the full prefixed URI, so equal routes give equal ids; the
            // new link is added before the search, while q still holds the previous route.
            val uri = "android-app://androidx.navigation/" + route
            destination.p = uri.hashCode()
            destination.e(e4.v_2(uri))
        }
        val deepLinks = destination.m
        val size = deepLinks.size
        var match: Any?
        // Find the deep link registered for the previous route so it can be replaced.
        do {
            // Stops with match null when no link's a equals the previous URI; a null previous
            // route is compared as the empty string, and null is then what gets removed.
            if (index >= size) {
                match = null
                break
            }
            match = deepLinks.get(index)
            index++
            val linkUri = (match as e4.v_2).a
            val previousRoute = destination.q
        } while (!linkUri.equals(if (previousRoute != null) "android-app://androidx.navigation/" + previousRoute else ""))
        kotlin.jvm.internal.x_2.a(deepLinks).remove(match)
        // q changes only after the search, because the loop compares against the old value.
        destination.q = route
        // Each argument entry provides the name in a and the value in b, and they are put into
        // destination.o_2 under that name.
        for (argument in resolvedArguments as List<e4.e_2>) {
            val name = argument.a
            val navArgument = argument.b
            destination.o_2.put(name, navArgument)
        }
        // Appended last, once id, link, route and arguments are in place.
        builder.h.add(destination)
    }

    /**
     * API 31 and up use t.i_2.a.a(context, null); older versions construct t.m0_2(context).
     */
    @JvmStatic
    fun createEdgeEffect(context: Context): EdgeEffect {
        if (Build.VERSION.SDK_INT >= 31) {
            return t.i_2.a.a(context, null)
        }
        return t.m0_2(context)
    }

    /**
     * Blank input and the literal text null both give an empty string; evaluateJavascript reports
     * results as JSON text, where a null result appears as null. Otherwise te.c_2.d.d parses raw
     * and te.k_2.k(...).e() produces the result, and any Exception there falls back to
     * be.m_2.s0(raw) with a double quote.
     */
    @JvmStatic
    fun parseJsonString(raw: String): String {
        if (raw != "null" && !be.u_2.P(raw)) {
            try {
                return te.k_2.k(te.c_2.d.d(raw)).e()
            } catch (error: Exception) {
                return be.m_2.s0(raw, "\"")
            }
        }
        return ""
    }

    /**
     * Each pair maps a character to its backslash-escaped form, in the order backslash, single
     * quote, double quote, newline, carriage return; the backslash pair is applied innermost, so
     * backslashes added by the later pairs are not doubled again.
     */
    @JvmStatic
    fun escapeForJs(value: String): String {
        return be.u_2.T(
            be.u_2.T(be.u_2.T(be.u_2.T(be.u_2.T(value, "\\", "\\\\"), "'", "\\'"), "\"", "\\\""), "\n", "\\n"),
            "\r", "\\r"
        )
    }

    /**
     * The de.k_2 object is built from continuation and r() is called on it before the script is
     * sent; the d7.r_2 callback given to evaluateJavascript wraps it, and its q() supplies the
     * return value.
     */
    @JvmStatic
    fun evaluateJavascriptAwait(view: WebView, script: String, continuation: ld.i_2): Any? {
        val cancellable = de.k_2(1, android.support.v4.media.session.a_2.K(continuation))
        cancellable.r()
        view.evaluateJavascript(script, d7.r_2(cancellable))
        val result = cancellable.q()
        return result
    }

    /**
     * The value fetched for the slot, passed as a decimal string, is parsed as an Int; anything
     * unparsable, null included since Integer.parseInt rejects null with NumberFormatException,
     * gives -1.
     */
    @JvmStatic
    fun getSubId(context: Context, slotId: Int): Int {
        val subId = PrivacyDataMaster.forceGet(context, PrivacyDataType.SUB_ID, slotId.toString())
        try {
            return Integer.parseInt(subId)
        } catch (error: NumberFormatException) {
            return -1
        }
    }

    /**
     * On the first call checkCircleIcon is null, so the icon is built, stored and returned; every
     * later call returns that same object.
     */
    @JvmStatic
    fun getCheckCircleIcon(): i1.f_2 {
        val cached = checkCircleIcon
        if (cached != null) {
            return cached
        }
        val builder = i1.e_2("Filled.CheckCircle", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
        val fill = e1.l0_2(e1.t_2.b)
        val pathBuilder = i1.g_2(0)
        // The first group of points, from (12, 2) through (2, 12), forms the round outline and the
        // second, from (10, 17), the check mark; each ends with pathBuilder.b() before the path is
        // added with the fill.
        pathBuilder.i(12.0f, 2.0f)
        pathBuilder.c(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
        pathBuilder.k(4.48f, 10.0f, 10.0f, 10.0f)
        pathBuilder.k(10.0f, -4.48f, 10.0f, -10.0f)
        pathBuilder.j(17.52f, 2.0f, 12.0f, 2.0f)
        pathBuilder.b()
        pathBuilder.i(10.0f, 17.0f)
        pathBuilder.h(-5.0f, -5.0f)
        pathBuilder.h(1.41f, -1.41f)
        pathBuilder.g(10.0f, 14.17f)
        pathBuilder.h(7.59f, -7.59f)
        pathBuilder.g(19.0f, 8.0f)
        pathBuilder.h(-9.0f, 9.0f)
        pathBuilder.b()
        i1.e_2.a(builder, pathBuilder.k, fill)
        val icon = builder.b()
        checkCircleIcon = icon
        return icon
    }

    /**
     * Below API 31 this is always 0.0f, whatever the effect's state.
     */
    @JvmStatic
    fun getEdgeEffectDistance(effect: EdgeEffect): Float {
        if (Build.VERSION.SDK_INT >= 31) {
            return t.i_2.a.b(effect)
        }
        return 0.0f
    }

    /**
     * Returns a new r9.j on which h(exception, null) has already been called.
     */
    @JvmStatic
    fun failedTask(exception: Exception): r9.j {
        val task = r9.j()
        task.h(exception, null)
        return task
    }

    /**
     * A first locked read checks whether delegate is set; if it is, the call returns without doing
     * anything, so sequential repeat calls are silent. Otherwise a second locked block re-checks
     * and throws IllegalStateException only if another thread stored a delegate in between, and
     * else stores loaderDelegate.
     */
    @JvmStatic
    fun initNativeLoader(loaderDelegate: b_2) {
        val initialized = synchronized(ComposeHelpers::class.java) {
            if (delegate != null) 1 else 0
        }
        if (initialized == 0) {
            synchronized(ComposeHelpers::class.java) {
                if (delegate != null) {
                    throw IllegalStateException("Cannot re-initialize NativeLoader.")
                }
                delegate = loaderDelegate
            }
            return
        }
    }

    /**
     * Both sides are scaled by 1.3333334 and truncated before comparison, against 2048 each
     * without resizeOptions or against its a and b fields. Width 1536 gives 2048 and passes, while
     * 1535 gives 2046 and fails; both sides must pass.
     */
    @JvmStatic
    fun isImageBigEnough(width: Int, height: Int, resizeOptions: ia.f_2?): Boolean {
        if (if (resizeOptions == null) {
                (width * 1.3333334f).toInt() >= 2048.0f && (height * 1.3333334f).toInt() >= 2048
            } else {
                (width * 1.3333334f).toInt() >= resizeOptions.a && (height * 1.3333334f).toInt() >= resizeOptions.b
            }
        ) {
            return true
        }
        return false
    }

    /**
     * A null image gives false. When image.m is 90 or 270, image.p and image.o are passed in
     * swapped order, so with m 90, o 1000 and p 2000 the check sees 2000 and 1000; image.I() is
     * called before each field read.
     */
    @JvmStatic
    fun isEncodedImageBigEnough(image: na.d_2?, resizeOptions: ia.f_2?): Boolean {
        if (image == null) {
            return false
        }
        image.I()
        val rotation = image.m
        if (rotation != 90 && rotation != 270) {
            image.I()
            val width = image.o
            image.I()
            return isImageBigEnough(width, image.p, resizeOptions)
        }
        image.I()
        val height = image.p
        image.I()
        return isImageBigEnough(height, image.o, resizeOptions)
    }

    /**
     * The delegate is read under the class lock, but loader.c(name) runs after the lock is
     * released; calling before initNativeLoader throws IllegalStateException.
     */
    @JvmStatic
    fun loadLibrary(name: String): Boolean {
        val loader = synchronized(ComposeHelpers::class.java) {
            delegate ?: throw IllegalStateException("NativeLoader has not been initialized.  To use standard native library loading, call NativeLoader.init(new SystemDelegate()).")
        }
        return loader.c(name)
    }

    /**
     * On API 31 and up the call goes through t.i_2.a.c with 0.0f as the third argument; older
     * versions call EdgeEffect.onPull with the same delta and a displacement of 0.0f.
     */
    @JvmStatic
    fun pullEdgeEffect(effect: EdgeEffect, deltaDistance: Float) {
        if (Build.VERSION.SDK_INT >= 31) {
            t.i_2.a.c(effect, deltaDistance, 0.0f)
            return
        }
        effect.onPull(deltaDistance, 0.0f)
    }

    /**
     * Finds an activity result registry, builds a launcher once per slot and wires the registry,
     * key, contract and latest callback through p_2.c; the returned launcher object stays the same
     * across calls.
     */
    @JvmStatic
    fun rememberActivityLauncher(contract: f.a_2, onResult: sd.c_2, composer: o, changed: Int): c.l_2 {
        composer.Q(-1408504823)
        p_2.M(contract, composer)
        val currentOnResult = p_2.M(onResult, composer)
        val inputs = arrayOfNulls<Any>(0)
        val keyInit = c.e_2.l
        var foundOwner: Context? = null
        // The key comes from lf.d_2.D with no inputs and initializer c.e_2.l and must be a String.
        val key = lf.d_2.D(inputs, null, keyInit, composer, 6) as String
        composer.Q(1418020823)
        // An owner provided through c.j.a takes precedence; only when it is null is the Context
        // chain searched.
        var registryOwner = composer.k(c.j.a) as e.i_2?
        if (registryOwner == null) {
            var current = composer.k(s0_2.b) as Context
            // Walk the context wrappers until one provides an activity result registry.
            while (current is ContextWrapper) {
                if (current is e.i_2) {
                    foundOwner = current
                    break
                }
                current = (current as ContextWrapper).baseContext
            }
            registryOwner = foundOwner as e.i_2?
        }
        composer.r(false)
        // Neither the provided owner nor any context wrapper in the chain supplied one, so nothing
        // can be registered.
        if (registryOwner == null) {
            throw IllegalStateException("No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner")
        }
        val activityResultRegistry = registryOwner.activityResultRegistry
        composer.Q(-3687241)
        // Holder and launcher are each created once per slot, and the launcher wraps this same
        // holder, which the c.d_2 lambda also receives.
        var holderSlot = composer.H()
        val empty = m0.k_2.a
        if (holderSlot === empty) {
            holderSlot = c.a_2()
            composer.c0(holderSlot)
        }
        composer.r(false)
        val launcherHolder = holderSlot as c.a_2
        composer.Q(-3687241)
        var launcherSlot = composer.H()
        if (launcherSlot === empty) {
            launcherSlot = c.l_2(launcherHolder)
            composer.c0(launcherSlot)
        }
        composer.r(false)
        val launcher = launcherSlot as c.l_2
        // The registry, key and contract are the first three arguments of p_2.c; c.d_2 gets the
        // holder, registry, key, contract and the value p_2.M returned for onResult.
        p_2.c(
            activityResultRegistry, key, contract,
            c.d_2(launcherHolder, activityResultRegistry, key, contract, currentOnResult, 0), composer
        )
        composer.r(false)
        return launcher
    }
}

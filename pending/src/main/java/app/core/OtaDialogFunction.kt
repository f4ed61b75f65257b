/*
 * Acts as a one-argument function that keeps up to five captured values in generic slots, with
 * `kind` deciding how to read the slots and the argument. Kinds 0, 4 and 5 do some setup and
 * return a `DisposeAction` that undoes it. Kind 1 draws a text cursor, kind 2 hands popped entries
 * to a navigator, and kind 3 computes a transition. The two secondary constructors set the slot
 * order that kinds 5 and 4 expect.
 */
package app.core

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.lorlarix.osbot.ui.settings.DialogClickListener
import app.security.DispatchedAction
import miuix.appcompat.R
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.ProgressDialog
import app.ota.OtaManager
import otadialog.ActionClickListener
import app.ota.ui.ActionLambda
import otadialog.LayoutHeightListener
import app.ota.ui.MultiActionLambda
import app.update2.Failed
import otastate.Idle
import otastate.InstallSuccess
import otastate.Installing
import app.update2.Ready
import app.update2.UpdateAvailable
import app.update2.UpdateState
import app.chat.ui.MultiLambda

/** One-argument function whose behaviour is selected by kind. */
class OtaDialogFunction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * The retry state goes into `fourth` and the current update state into `fifth`, which differs
     * from the parameter order. The kind-5 branch reads them in that arrangement.
     */
    constructor(activity: Activity, updateState: m0.v0_2, scope: ie.e_2, manager: OtaManager, retryState: m0.v0_2) : this(
        activity,
        scope,
        manager,
        retryState,
        updateState,
        5
    )

    /**
     * The slots end up as dismiss callback, then test tag, then properties, then layout direction.
     * The kind-4 branch reads `third` as the tag and `fourth` as the properties.
     */
    constructor(session: r2.q_2, onDismissRequest: () -> Unit, properties: r2.u_2, testTag: String, layoutDirection: n2.l_2) : this(
        session,
        onDismissRequest,
        testTag,
        properties,
        layoutDirection,
        4
    )

    override fun invoke(input: Any?): Any? {
        return when (kind) {
        0 -> {
            val holder = first as c.a_2
            val registry = second as e.h_2
            val state = fifth as m0.v0_2
            // The result is wrapped in `CallbackDispatcher` kind 0, so it reaches whichever
            // function `fifth` holds when it arrives. The registration goes into `holder.a`, which
            // `DisposeAction` kind 0 later releases, and that throws if `holder.a` is still unset.
            holder.a = registry.d(third as String, fourth as f.a_2, CallbackDispatcher(0, state))
            DisposeAction(0, holder)
        }
        1 -> {
            val scope = input as t1.g0
            scope.b()

            val drawScope = scope.k
            val cursorAlpha = e5.f_2.h(((first as s.c_2).d() as Number).toFloat(), 0f, 1f)
            // An alpha of exactly zero skips all drawing and just returns `Unit`.
            if (cursorAlpha != 0f) {
                val offsetMapping = second as h2.p_2
                val selection = (third as h2.v_2).b
                // The selection's upper 32 bits are taken as the offset. A packed value whose high
                // half is 5 gives offset 5 before mapping.
                val transformedOffset = offsetMapping.d((selection shr 32).toInt())
                val layoutResult = (fourth as c0.g2_2).d()
                // Without a layout result, a zero rectangle at the origin is used, so the cursor
                // sits at the left edge.
                val cursorRect = if (layoutResult != null) {
                    layoutResult.a.c(transformedOffset)
                } else {
                    d1.d_2(0f, 0f, 0f, 0f)
                }

                val cursorWidth = scope.b0(c0.o1_2.b)
                val halfWidth = cursorWidth / 2
                // Keep the cursor line fully inside the drawing area
                val cursorX = (cursorRect.a + halfWidth)
                    .coerceAtMost(d1.f_2.d(drawScope.g()) - halfWidth)
                    .coerceAtLeast(halfWidth)

                val start = u9.a_2.d(cursorX, cursorRect.b)
                val end = u9.a_2.d(cursorX, cursorRect.d)
                val brush = fifth as e1.l0_2
                val canvas = drawScope.k.c
                var paint = drawScope.n
                // The paint is created once and cached on the draw scope. Each property below is
                // set only when it differs from the target value, which avoids redundant writes to
                // the native paint.
                if (paint == null) {
                    paint = e1.e0_2.f()
                    paint.m(1)
                    drawScope.n = paint
                }
                val nativePaint = paint.a
                // The brush sets color and alpha first. The following checks then put every other
                // paint property back to fixed values before the line is drawn from the
                // rectangle's top to its bottom.
                brush.a(cursorAlpha, drawScope.g(), paint)
                if (paint.d != null) paint.f(null)
                if (paint.b != 3) paint.d(3)
                if (nativePaint.strokeWidth != cursorWidth) paint.l(cursorWidth)
                if (nativePaint.strokeMiter != 4f) nativePaint.strokeMiter = 4f
                if (paint.a() != 0) paint.j(0)
                if (paint.b() != 0) paint.k(0)
                if (paint.e != null) paint.h(null)
                if (!nativePaint.isFilterBitmap) paint.g(1)
                canvas.p(start, end, paint)
            }
            Unit
        }
        2 -> {
            val entry = input as e4.k_2
            val previousSave = first as kotlin.jvm.internal.q_2
            val nextIndex = third as kotlin.jvm.internal.s_2
            previousSave.k = true
            @Suppress("UNCHECKED_CAST")
            val oldEntries = second as ArrayList<Any?>
            // Entries from `nextIndex.k` up to and including the found entry are popped, and
            // `nextIndex.k` then moves past it, so repeated calls take consecutive ranges. In the
            // list [A,B,C,D] starting at 0, popping C gives [A,B,C] and index 3, and then D gives
            // [D]. `subList` requires `nextIndex.k` to be at most `entryIndex + 1`.
            val entryIndex = oldEntries.indexOf(entry)
            val poppedEntries = if (entryIndex != -1) {
                val popUpTo = nextIndex.k
                val end = entryIndex + 1
                val popped = oldEntries.subList(popUpTo, end)
                nextIndex.k = end
                popped
            } else {
                // An entry that isn't found pops nothing and leaves `nextIndex` unchanged.
                emptyList<Any?>()
            }

            val args = fifth as Bundle?
            (fourth as e4.c0_2).a(entry.l, args, entry, poppedEntries)
            Unit
        }
        3 -> {
            val ins = input as r.j

            @Suppress("UNCHECKED_CAST")
            val animationMap = first as MutableMap<Any?, Float>

            val visibleEntries = (fifth as m0.j2_2).value as List<*>
            // Stored progress is looked up by the initial entry's key `p`, and a missing key is
            // set to 0. If the target key differs, progress moves by one, down when the flag in
            // `second` is true and up otherwise. The result is stored under the target key, so a
            // stored 0 with the flag false becomes 1.
            if (visibleEntries.contains(ins.a())) {
                var progress = 0f
                val stored = animationMap[(ins.a() as e4.k_2).p]
                if (stored != null) {
                    progress = stored
                } else {
                    animationMap[(ins.a() as e4.k_2).p] = 0f
                }

                if ((ins.c() as e4.k_2).p != (ins.a() as e4.k_2).p) {
                    val isPop = (second as f4.i_2).c.value as Boolean
                    progress = if (isPop) progress - 1f else progress + 1f
                }

                animationMap[(ins.c() as e4.k_2).p] = progress
                @Suppress("UNCHECKED_CAST")
                val enter = third as (Any?) -> Any?
                @Suppress("UNCHECKED_CAST")
                val exit = fourth as (Any?) -> Any?
                r.r_2(
                    enter.invoke(ins) as r.f0,
                    exit.invoke(ins) as r.g0,
                    progress,
                    8
                )
            } else {
                // Entries that aren't visible get fixed `r.f0.b` and `r.g0.b` values with zero
                // progress, and the map is left unchanged.
                r.r_2(r.f0.b, r.g0.b, 0f, 12)
            }
        }
        4 -> {
            val session = first as r2.q_2
            // The view is attached before `session.j` configures it. `DisposeAction` kind 9
            // detaches the same view with `removeViewImmediate`.
            session.x.addView(session, session.y)
            @Suppress("UNCHECKED_CAST")
            session.j(
                second as () -> Unit,
                fourth as r2.u_2,
                third as String,
                fifth as n2.l_2
            )
            DisposeAction(9, session)
        }
        else -> {

            val scope = second as ie.e_2
            val manager = third as OtaManager
            val activity = first as Activity
            // The state is read once per call, and each known state builds its own dialog. `Idle`
            // and any unlisted state produce none.
            val state = (fifth as m0.v0_2).value as UpdateState
            val dialog: AlertDialog? = when (state) {
                is UpdateAvailable -> {
                    val info = state.versionInfo
                    // The update button runs `DispatchedAction` kind 16 with the current state,
                    // and "later" runs `ActionLambda` kind 0.
                    val onUpdate = DispatchedAction(scope, manager, state, 16)
                    val onLater = ActionLambda(manager, 0)
                    AlertDialog.Builder(activity, R.style.AlertDialog_Theme_DayNight)
                        .setTitle(activity.getString(com.lorlarix.osbot.R.string.ota_new_version_title, info.version))
                        .setHapticFeedbackEnabled(true)
                        .setPositiveButton(com.lorlarix.osbot.R.string.ota_update_now, DialogClickListener(2, onUpdate))
                        .setNegativeButton(com.lorlarix.osbot.R.string.ota_remind_later, DialogClickListener(3, onLater))
                        .apply {
                            val log = info.changeLog
                            // The scrolling changelog is added only when there is text. Its height
                            // limit is `dp.invoke(200)` converted to an `Int` and handed to
                            // `LayoutHeightListener` after each layout pass.
                            if (log.isNotEmpty()) {
                                val dp = MultiLambda(11, activity)
                                val maxHeight = (dp.invoke(200) as Number).toInt()
                                val scroll = ScrollView(activity).apply {
                                    layoutParams = LinearLayout.LayoutParams(-1, -2)
                                    viewTreeObserver.addOnGlobalLayoutListener(
                                        LayoutHeightListener(this, maxHeight)
                                    )
                                }
                                val tv = TypedValue()
                                activity.theme.resolveAttribute(android.R.attr.textColorSecondary, tv, true)
                                scroll.addView(TextView(activity).apply {
                                    text = log
                                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                                    setPadding(
                                        (dp.invoke(24) as Number).toInt(),
                                        (dp.invoke(4) as Number).toInt(),
                                        (dp.invoke(24) as Number).toInt(),
                                        (dp.invoke(8) as Number).toInt()
                                    )
                                    // The theme's secondary text color is resolved through its
                                    // resource id and applied to the changelog text.
                                    setTextColor(activity.getColor(tv.resourceId))
                                })
                                setView(scroll)
                            }
                        }.create()
                }
                is Ready -> {
                    // `Ready` and `InstallSuccess` dialogs can't be cancelled, so only their
                    // single button closes them.
                    val onInstall = MultiActionLambda(0, manager, state)
                    AlertDialog.Builder(activity, R.style.AlertDialog_Theme_DayNight)
                        .setTitle(activity.getString(com.lorlarix.osbot.R.string.ota_ready_title))
                        .setMessage(activity.getString(com.lorlarix.osbot.R.string.ota_ready_message))
                        .setHapticFeedbackEnabled(true)
                        .setPositiveButton(com.lorlarix.osbot.R.string.ota_install_now, DialogClickListener(5, onInstall))
                        .setCancelable(false)
                        .create()
                }
                is Installing -> ProgressDialog(activity, com.lorlarix.osbot.R.style.ProgressDialog_Theme_DayNight).apply {
                    // The installing dialog can't be cancelled by back or an outside touch. It
                    // stays until something dismisses it.
                    setProgressStyle(0)
                    setMessage(activity.getString(com.lorlarix.osbot.R.string.ota_installing_message))
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }
                is InstallSuccess -> {
                    val onConfirm = ActionLambda(manager, 1)
                    AlertDialog.Builder(activity, R.style.AlertDialog_Theme_DayNight)
                        .setTitle(activity.getString(com.lorlarix.osbot.R.string.ota_install_success_title))
                        .setMessage(activity.getString(com.lorlarix.osbot.R.string.ota_install_success_message))
                        .setHapticFeedbackEnabled(true)
                        .setPositiveButton(com.lorlarix.osbot.R.string.action_confirm, DialogClickListener(1, onConfirm))
                        .setCancelable(false).create()
                }
                is Idle -> null
                is Failed -> {
                    // Retry uses the retry state in `fourth` through `DispatchedAction` kind 17.
                    // Closing uses `ActionLambda` kind 2 with variant 0 when a retry is offered
                    // and 1 otherwise.
                    val dismissed = DispatchedAction(scope, manager, fourth as m0.v0_2, 17)
                    val closed = ActionLambda(manager, 2)
                    // `canRetry` chooses both the title and the buttons. True gives the
                    // download-failure title with retry and close, and false gives the
                    // install-failure title with one confirm button.
                    val title = if (state.canRetry) {
                        activity.getString(com.lorlarix.osbot.R.string.ota_download_failed_title)
                    } else {
                        activity.getString(com.lorlarix.osbot.R.string.ota_install_failed_title)
                    }
                    AlertDialog.Builder(activity, R.style.AlertDialog_Theme_DayNight)
                        .setTitle(title)
                        .setMessage(state.errorMessage)
                        .setHapticFeedbackEnabled(true)
                        .apply {
                            if (state.canRetry) {
                                setPositiveButton(com.lorlarix.osbot.R.string.ota_retry, DialogClickListener(4, dismissed))
                                setNegativeButton(com.lorlarix.osbot.R.string.ota_close, ActionClickListener(closed, 0))
                            } else {
                                setPositiveButton(com.lorlarix.osbot.R.string.action_confirm, ActionClickListener(closed, 1))
                            }
                        }.create()
                }
                else -> null
            }
            // The dialog is shown only if it exists and the activity isn't finishing. A
            // `DisposeAction` is returned even for a null dialog, since kind 10 dismisses only a
            // dialog that is showing.
            dialog?.takeIf { !activity.isFinishing }?.show()
            DisposeAction(10, dialog)
        }
        }
    }
}

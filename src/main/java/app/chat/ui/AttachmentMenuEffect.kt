/*
 * Builds and shows a popup menu from attachment_menu only when isDark is set and an anchor view is
 * stored. Item clicks go to AttachmentMenuItemListener and popup dismissal goes to onDismissMenu.
 * The disposal callback dismisses the popup, so leaving the effect closes any menu it opened; when
 * no menu was built, disposal does nothing.
 */
package app.chat.ui

import android.content.Context
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import miuix.appcompat.widget.PopupMenu
import miuix.popupwidget.widget.PopupWindow

/** Shows the attachment popup menu anchored to the stored view and dismisses it on dispose. */
internal class AttachmentMenuEffect(
    private val isDark: Boolean,
    private val useDarkTheme: Boolean,
    private val context: Context,
    private val anchorState: MutableState<View?>,
    private val onPickCamera: () -> Unit,
    private val onDismissMenu: () -> Unit,
    private val onPickAlbum: () -> Unit
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val menu = if (isDark && anchorState.value != null) {
            // useDarkTheme only picks the menu window style; it does not decide whether the menu
            // is shown.
            val themeResId = if (useDarkTheme) miuix.appcompat.R.style.Internal_MenuWindow_Theme_Dark else miuix.appcompat.R.style.Internal_MenuWindow_Theme_Light
            PopupMenu(context, anchorState.value!!, themeResId).apply {
                inflate(com.lorlarix.osbot.R.menu.attachment_menu)
                setOnMenuItemClickListener(AttachmentMenuItemListener(onPickCamera, onDismissMenu, onPickAlbum))
                setOnDismissListener { onDismissMenu() }

                // Access internal PopupWindow to disable hideSoftInput
                try {
                    // Fetches the menu's inner popup by reflection. If the method is missing or
                    // the result is not a PopupWindow, the soft-input settings are skipped and the
                    // menu still shows.
                    val getPopupWindow = PopupMenu::class.java.getDeclaredMethod("getPopupMenu")
                    getPopupWindow.isAccessible = true
                    val internalPopup = getPopupWindow.invoke(this) as? PopupWindow
                    internalPopup?.apply {
                        enableHideSoftInput(false)
                        isFocusable = false
                        softInputMode = 1
                    }
                } catch (e: Exception) { /* Ignore */ }

                // Called after the listeners and window settings are applied, so they take effect
                // from the first display.
                show()
            }
        } else null
        // The returned handle runs on dispose; menu may be null, hence the safe call.
        return scope.onDispose { menu?.dismiss() }
    }
}

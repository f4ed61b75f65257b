package miuix.popupwidget.widget;

/**
 * Stand-in for miuix's PopupWindow (MIUI's widget library): the framework's
 * android.widget.PopupWindow with the member the app calls.
 */
public class PopupWindow extends android.widget.PopupWindow {
    /** Whether showing the window hides the soft keyboard: false keeps the input method needed. */
    public void enableHideSoftInput(boolean hide) {
        setInputMethodMode(hide ? INPUT_METHOD_NOT_NEEDED : INPUT_METHOD_NEEDED);
    }
}

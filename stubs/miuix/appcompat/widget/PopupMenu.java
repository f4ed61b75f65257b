package miuix.appcompat.widget;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for miuix's PopupMenu (MIUI's widget library): the members the app calls, handed on to
 * the framework's android.widget.PopupMenu, themed with the given style.
 */
public class PopupMenu {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        void onDismiss(PopupMenu menu);
    }

    public final android.widget.PopupMenu menu;

    public PopupMenu(Context context, View anchor, int themeResId) {
        menu = new android.widget.PopupMenu(new ContextThemeWrapper(context, themeResId), anchor);
    }

    public void inflate(int menuRes) {
        menu.inflate(menuRes);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menu.setOnMenuItemClickListener(listener::onMenuItemClick);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        menu.setOnDismissListener(m -> listener.onDismiss(this));
    }

    public void show() {
        menu.show();
    }

    public void dismiss() {
        menu.dismiss();
    }
}

/*
 * Static one-call wrappers over platform view, window, accessibility and service methods. Each
 * method forwards its arguments, adds fixed extra values where the target call needs them, and
 * keeps no state.
 */
package app.events;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;

import com.lorlarix.osbot.event.TaskForegroundService;
import com.facebook.react.views.scroll.ReactHorizontalScrollContainerView;

@SuppressWarnings("deprecation")
public abstract class ViewWindowCompat {

    /**
     * Passing FLAG_CONTENT_CONTROLS makes the platform return originalTimeout adjusted to the
     * user's accessibility timeout preference for content that has controls.
     */
    public static int recommendedTimeoutMillis(
            AccessibilityManager accessibilityManager,
            int originalTimeout) {
        return accessibilityManager.getRecommendedTimeoutMillis(originalTimeout,
                AccessibilityManager.FLAG_CONTENT_CONTROLS);
    }

    public static void clearAnimationMatrix(View view) {
        view.setAnimationMatrix(null);
    }

    /**
     * Status bar contrast is turned off here, while navigation bar contrast is turned on below.
     */
    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    /**
     * Both default style arguments are 0, so only attrs and the given TypedArray are recorded.
     */
    public static void saveAttributeData(androidx.viewpager2.widget.s_2 helper,
                                         Context context,
                                         int[] styleable,
                                         AttributeSet attrs,
                                         TypedArray t) {
        helper.saveAttributeDataForStyleable(
                context, styleable, attrs, t, 0, 0);
    }

    /**
     * Every call uses the same notification id and the data-sync service type, so repeated calls
     * post under one id.
     */
    public static void startForegroundNotification(
            TaskForegroundService service,
            Notification notification
    ) {
        service.startForeground(5523789,
                notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    /**
     * The left edge is always 0; only top, right and bottom come from the caller.
     */
    public static void setScrollBounds(ReactHorizontalScrollContainerView v, int top, int right, int bottom) {
        v.setLeftTopRightBottom(0, top, right, bottom);
    }

    public static void enableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }
}

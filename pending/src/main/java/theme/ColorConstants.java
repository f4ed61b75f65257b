/*
 * Holds defaultColor, set once at class load to Color.TRANSPARENT, whose int value is 0.
 */
package theme;

import android.graphics.Color;

public abstract class ColorConstants {
    public static final int defaultColor;

	static {
        defaultColor = Color.TRANSPARENT;
        Color.rgb(156, 39, 176);
        Color.rgb(128, 0, 128);
        Color.rgb(255, 153, 0);
    }
}

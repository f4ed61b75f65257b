/*
 * Redraws the border of one EditText when focus changes. A focused field gets a stroke of dp(2) in
 * LoginColors.focusedStrokeColor, and an unfocused one gets dp(1) in strokeColor. The width is
 * passed through the activity's dp method before setStroke.
 */
package app.xiaomi.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;

import com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity;

public final class FocusStrokeListener implements View.OnFocusChangeListener {
    public final MiPassportLoginActivity activity;
    public final LoginColors colors;
    public final EditText editText;

    public FocusStrokeListener(EditText editText, MiPassportLoginActivity miPassportLoginActivity, LoginColors colors) {
        this.editText = editText;
        this.activity = miPassportLoginActivity;
        this.colors = colors;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        GradientDrawable gradientDrawable = null;
        // The view argument is not used; the stroke always goes on the EditText given at
        // construction.
        Drawable background = this.editText.getBackground();
        // Only a GradientDrawable background can take a new stroke; any other background, or none,
        // leaves the field unchanged.
        if (background instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable) background;
        }
        if (gradientDrawable != null) {
            int strokeColor;
            // Focused fields get a thicker stroke in the focus colour
            int strokeWidth = hasFocus ? 2 : 1;
            int dp = this.activity.dp(strokeWidth);
            if (hasFocus) {
                strokeColor = this.colors.focusedStrokeColor;
            } else {
                strokeColor = this.colors.strokeColor;
            }
            gradientDrawable.setStroke(dp, strokeColor);
        }
    }
}

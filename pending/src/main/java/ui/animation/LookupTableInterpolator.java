/*
 * Interpolates piecewise-linearly between evenly spaced samples and clamps inputs at or beyond 0
 * and 1. It needs at least two values.
 */
package ui.animation;

import android.view.animation.Interpolator;

import app.chat.ui.ComposeUtils;

public abstract class LookupTableInterpolator implements Interpolator {

    public final float[] values;

    public final float step;

    public LookupTableInterpolator(float[] values) {
        this.values = values;
        step = 1f / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        if (input <= 0f) {
            return 0f;
        }
        // With 5 values, step is 0.25. Input 0.6 gives position 2 and weight (0.6-0.5)/0.25 = 0.4,
        // blending values[2] and values[3]. The min keeps position+1 in bounds.
        final int position = Math.min(
                (int) (input * (values.length - 1)),
                values.length - 2
        );
        final float quantized = position * step;
        final float difference = input - quantized;
        final float weight = difference / step;
        final float base = values[position];
        return ComposeUtils.lerp(values[position + 1], base, weight, base);
    }

}

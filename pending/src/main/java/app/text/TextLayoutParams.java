/*
 * Captures the paint, text direction, break strategy and hyphenation frequency used to lay out
 * text, and defines equality and hashing over them so two parameter sets can be compared. Equality
 * and hashing read the paint's current attributes, not its identity, so changing a shared
 * TextPaint after construction changes how the object compares. One constructor builds the object
 * from raw values and the other copies an existing PrecomputedText.Params.
 */
package app.text;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import app.textcompat.ParamsBuilders;

public final class TextLayoutParams {
    public final int breakStrategy;
    public final int hyphenationFrequency;
    public final TextPaint paint;
    public final TextDirectionHeuristic textDirection;

    public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDirection, int breakStrategy, int hyphenationFrequency) {
        // On API 29 and above, a platform builder is configured from the same values and passed to
        // ParamsBuilders.applyBuilder; its result is not stored, and the fields below are assigned
        // on every API level.
        if (Build.VERSION.SDK_INT >= 29) {
            ParamsBuilders.applyBuilder(ParamsBuilders.createBuilder(textPaint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDirection));
        }
        this.paint = textPaint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams textLayoutParams = (TextLayoutParams) obj;
        int ownBreakStrategy = this.breakStrategy;
        int otherBreakStrategy = textLayoutParams.breakStrategy;
        int ownHyphenationFrequency = this.hyphenationFrequency;
        int otherHyphenationFrequency = textLayoutParams.hyphenationFrequency;
        // The cheap integer checks run first; the paint attributes are compared only when both
        // match.
        if (ownBreakStrategy == otherBreakStrategy && ownHyphenationFrequency == otherHyphenationFrequency) {
            TextPaint ownPaint = this.paint;
            float textSize = ownPaint.getTextSize();
            TextPaint otherPaint = textLayoutParams.paint;
            // Float attributes use exact ==, so 12.0f and 12.000001f count as different; font
            // feature settings go through TextUtils.equals, which treats two nulls as equal.
            if (textSize == otherPaint.getTextSize() && ownPaint.getTextScaleX() == otherPaint.getTextScaleX() && ownPaint.getTextSkewX() == otherPaint.getTextSkewX() && ownPaint.getLetterSpacing() == otherPaint.getLetterSpacing() && TextUtils.equals(ownPaint.getFontFeatureSettings(), otherPaint.getFontFeatureSettings()) && ownPaint.getFlags() == otherPaint.getFlags()) {
                // Locale lists must match by equals, including their order.
                if (!ownPaint.getTextLocales().equals(otherPaint.getTextLocales())) {
                    return false;
                }
                // Either typeface may be null: two nulls count as equal, a single null does not,
                // and otherwise Typeface.equals decides.
                if (ownPaint.getTypeface() == null) {
                    if (otherPaint.getTypeface() != null) {
                        return false;
                    }
                } else if (!ownPaint.getTypeface().equals(otherPaint.getTypeface())) {
                    return false;
                }
                // Text direction heuristics are compared by reference.
                return this.textDirection == textLayoutParams.textDirection;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        TextPaint textPaint = this.paint;
        // Combines the paint attributes with the three layout fields through ObjectsCompat.hash;
        // the floats, ints and the boolean are boxed to fit the Object array.
        return ObjectsCompat.hash(new Object[]{Float.valueOf(textPaint.getTextSize()), Float.valueOf(textPaint.getTextScaleX()), Float.valueOf(textPaint.getTextSkewX()), Float.valueOf(textPaint.getLetterSpacing()), Integer.valueOf(textPaint.getFlags()), textPaint.getTextLocales(), textPaint.getTypeface(), Boolean.valueOf(textPaint.isElegantTextHeight()), this.textDirection, Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency)});
    }

    @Override
    public final String toString() {
        // Builds a brace-wrapped list of key=value pairs, such as {textSize=14.0, textScaleX=1.0,
        // ...}, for logging.
        StringBuilder sb = new StringBuilder("{");
        TextPaint textPaint = this.paint;
        sb.append("textSize=" + textPaint.getTextSize());
        sb.append(", textScaleX=" + textPaint.getTextScaleX());
        sb.append(", textSkewX=" + textPaint.getTextSkewX());
        sb.append(", letterSpacing=" + textPaint.getLetterSpacing());
        sb.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
        sb.append(", textLocale=" + textPaint.getTextLocales());
        sb.append(", typeface=" + textPaint.getTypeface());
        sb.append(", variationSettings=" + textPaint.getFontVariationSettings());
        sb.append(", textDir=" + this.textDirection);
        sb.append(", breakStrategy=" + this.breakStrategy);
        sb.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Copies the four values directly from the existing Params, without the API-level branch used
     * by the other constructor.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }
}

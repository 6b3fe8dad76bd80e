/*
 * A text span that draws and measures its text with a held Typeface object rather than a family
 * name. Drawing and measuring both go through applyTypeface, which sets that typeface on the paint
 * and fakes bold or italic for any style the paint's previous typeface had that the new one lacks.
 */
package landetix.musicvideomaker;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FontType extends TypefaceSpan {

    private final Typeface typeface;

    public FontType(String family, Typeface typeface) {
        // The family string only satisfies the superclass; the held typeface is what gets applied.
        super(family);
        this.typeface = typeface;
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface currentType = paint.getTypeface();
        if (currentType == null) {
            oldStyle = 0;
        } else {
            oldStyle = currentType.getStyle();
        }

        // styles the current typeface has but the new one lacks are faked
        int fake = oldStyle & ~tf.getStyle();
        // E.g. old style BOLD_ITALIC (3) and new style BOLD (1): 3 & ~1 = 2, so only italic is
        // faked.
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right to imitate italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        // Applying the same typeface while measuring keeps text widths in step with what is drawn.
        applyTypeface(paint, typeface);
    }
}

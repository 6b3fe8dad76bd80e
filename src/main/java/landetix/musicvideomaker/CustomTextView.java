/*
 * Sets a TextView's typeface from a font asset path given in the layout's fontName attribute. Both
 * attribute-set constructors read it, recycle the TypedArray and then apply the font. The
 * code-only constructor keeps the default typeface.
 */
package landetix.musicvideomaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font asset path is read from the fontName attribute of the MyComponent styleable.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MyComponent, 0, 0);
        String fontName = styledAttrs.getString(R.styleable.MyComponent_fontName);
        // The font name has already been copied out as a String, so recycling the TypedArray
        // before use is fine.
        styledAttrs.recycle();
        applyFont(fontName);
    }

    private void applyFont(String fontName) {
        // Skipped in the layout editor preview, where the asset font is not loaded.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MyComponent, 0, 0);
        String fontName = styledAttrs.getString(R.styleable.MyComponent_fontName);
        styledAttrs.recycle();
        applyFont(fontName);
    }

    /**
     * No attributes are available here, so no asset font is applied.
     */
    public CustomTextView(Context context) {
        super(context);
    }
}

/*
 * A TextView for the date picker that reads its own typeface attribute and loads that font
 * directly from the app's assets.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView_DatePicker);
        final String typefaceFileName = typedArray.getString(R.styleable.TypefacedTextView_DatePicker_typeface_DatePicker);

        typedArray.recycle();

        if (typefaceFileName != null) {
            // The attribute value is used as an asset path, and a file that is not found makes
            // createFromAsset throw a RuntimeException.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceFileName);
            setTypeface(typeface);
        }
    }
}

/*
 * A RadioButton that sets its font from the typeface attribute in its XML through
 * TypeFaceProvider.
 */
package mz.co.bci.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import mz.co.bci.R;
import mz.co.bci.utils.TypeFaceProvider;

/**
 * TypefacedRadioButton with type face specified attribute
 */
public class TypefacedRadioButton extends RadioButton {

    public TypefacedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Preview rendering returns early without reading attributes.
        if (isInEditMode()) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        final String typefaceFileName = typedArray.getString(R.styleable.TypefacedTextView_typeface);

        // Recycled once the name has been taken out.
        typedArray.recycle();

        // Null means the attribute was not set, so the default font remains.
        if (typefaceFileName != null) {
            final Typeface typeface = TypeFaceProvider.getTypeFace(context, typefaceFileName);
            setTypeface(typeface);
        }
    }
}

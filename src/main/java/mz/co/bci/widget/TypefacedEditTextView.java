/*
 * An EditText that applies the font named by its XML typeface attribute, shared with the
 * TypefacedTextView styleable, and resolves it with TypeFaceProvider.
 */
package mz.co.bci.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import mz.co.bci.R;
import mz.co.bci.utils.TypeFaceProvider;

/**
 * TypefacedEditTextView with typeface specified attribute
 */
public class TypefacedEditTextView extends EditText {

    /**
     * Instantiates a new Typefaced Edit textView.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TypefacedEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // When rendered in the layout editor, construction stops here with the default font.
        if (isInEditMode()) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        final String typefaceFileName = typedArray.getString(R.styleable.TypefacedTextView_typeface);

        // Recycling right after the read keeps the array from being used once released.
        typedArray.recycle();

        // A missing attribute gives null, and then the font is left as inherited.
        if (typefaceFileName != null) {
            final Typeface typeface = TypeFaceProvider.getTypeFace(context, typefaceFileName);
            setTypeface(typeface);
        }
    }
}

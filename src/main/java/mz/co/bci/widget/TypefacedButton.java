/*
 * A Button that reads a font name from the typeface attribute in XML and applies the matching
 * Typeface from TypeFaceProvider.
 */
package mz.co.bci.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import mz.co.bci.R;
import mz.co.bci.utils.TypeFaceProvider;

public class TypefacedButton extends Button {

    /**
     * Instantiates a new Typefaced button.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The editor preview skips the font lookup entirely.
        if (isInEditMode()) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        final String typefaceFileName = typedArray.getString(R.styleable.TypefacedTextView_typeface);

        // The TypedArray goes back to the pool once the string has been copied out.
        typedArray.recycle();

        // A button with no typeface attribute keeps the theme's font.
        if (typefaceFileName != null) {
            final Typeface typeface = TypeFaceProvider.getTypeFace(context, typefaceFileName);
            setTypeface(typeface);
        }
    }
}

/*
 * A TextView that takes the typeface attribute from its XML and uses TypeFaceProvider to turn that
 * file name into the font it draws with.
 */
package mz.co.bci.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import mz.co.bci.R;
import mz.co.bci.utils.TypeFaceProvider;

public class TypefacedTextView extends TextView {

    /**
     * Instantiates a new Typefaced textView.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The editor preview stops before reading attributes or loading fonts.
        if (isInEditMode()) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        final String typefaceFileName = typedArray.getString(R.styleable.TypefacedTextView_typeface);

        // The string is already copied, so the array can be released here.
        typedArray.recycle();

        // With no attribute the view keeps its inherited font.
        if (typefaceFileName != null) {
            final Typeface typeface = TypeFaceProvider.getTypeFace(context, typefaceFileName);
            setTypeface(typeface);
        }
    }
}

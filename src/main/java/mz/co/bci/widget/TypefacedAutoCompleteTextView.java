/*
 * An AutoCompleteTextView whose font comes from the typeface attribute of the TypefacedTextView
 * styleable in its XML; the font is loaded through TypeFaceProvider.
 */
package mz.co.bci.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import mz.co.bci.R;
import mz.co.bci.utils.TypeFaceProvider;

public class TypefacedAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Instantiates a new Typefaced AutoCompleteTextView.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TypefacedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview the default font is kept and no attributes are read.
        if (isInEditMode()) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        final String typefaceFileName = typedArray.getString(R.styleable.TypefacedTextView_typeface);

        // Recycled as soon as the name is read, so the array is not touched again.
        typedArray.recycle();

        // Without the attribute the inherited font stays.
        if (typefaceFileName != null) {
            final Typeface typeface = TypeFaceProvider.getTypeFace(context, typefaceFileName);
            setTypeface(typeface);
        }
    }
}

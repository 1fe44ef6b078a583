/*
 * Text view that keeps whatever typeface it starts with and adds the bold style to it. Each of the
 * three constructors applies this, so instances inflated from XML and instances built in code look
 * the same.
 */
package mz.co.bci.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView
{
    public CustomTextView(Context context)
    {
        super(context);
        updateFont();
    }

    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        updateFont();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        updateFont();
    }

    /**
     * Keeps the current family and only changes the style to bold.
     */
    public void updateFont()
    {
        Typeface typeface = getTypeface();
        setTypeface(typeface, Typeface.BOLD);
    }
}

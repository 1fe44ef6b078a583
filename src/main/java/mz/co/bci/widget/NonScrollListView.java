/*
 * A ListView that measures itself to the full height of all its rows, so an enclosing scroll
 * container scrolls instead of the list. getAdapter returns only the PhoneNumberEndlessAdapter
 * given to setAdapter.
 */
package mz.co.bci.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import mz.co.bci.components.Adapters.PhoneNumberEndlessAdapter;

public class NonScrollListView extends ListView {

    private NonScrollListener listener;

    private PhoneNumberEndlessAdapter adapter;

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the full content height so the list itself does not scroll
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds, because the top two bits
        // hold the mode, so AT_MOST lets every row be measured.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        // Copying the measured height into the layout params makes the parent lay out the whole
        // list, so layout params must exist before measuring.
        getLayoutParams().height = getMeasuredHeight();

    }

    public interface NonScrollListener {
        void loadData ();
    }

    public NonScrollListener getListener () {
        return this.listener;
    }

    public void setListener (NonScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        // If an adapter was set through ListView's own setAdapter, this returns null.
        return this.adapter;
    }

    public void setAdapter (PhoneNumberEndlessAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }
}

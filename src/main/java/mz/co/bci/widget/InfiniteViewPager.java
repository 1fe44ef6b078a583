package mz.co.bci.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mz.co.bci.components.Adapters.InfinitePagerAdapter;

/**
 * ViewPager that allows for a circular scrolling of a view: positions are offset by 100 times the real item
 * count of an InfinitePagerAdapter. Use InfinitePagerAdapter in conjunction.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // setCurrentItem takes the index modulo the count, so an empty adapter would divide by
        // zero.
        if (adapter.getCount() > 0) {
            setCurrentItem(0);
        }
    }


    @Override
    public void setCurrentItem(int item) {

       // Moves the index past an offset of 100 times the real count, so there are pages to scroll
       // back into. With a real count of 4, item 2 becomes 400 + (2 % getCount()).
       super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()));
    }

    public void nextItem () {
        // Steps the raw page by one and skips the offset mapping.
        super.setCurrentItem(super.getCurrentItem() + 1);
    }




    private int getOffsetAmount() {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            return ((InfinitePagerAdapter) getAdapter()).getRealCount() * 100;
        } else {
            return 0;
        }
    }
}

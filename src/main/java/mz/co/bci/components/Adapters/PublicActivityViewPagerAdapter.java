/*
 * Feeds a ViewPager with fragments from a list and builds each tab title from an icon and a name.
 * The static titles array sets the page count, so the fragment list must hold at least that many
 * entries. updateAdpater swaps in a new list. getItemId and getItemPosition then work together:
 * fragments no longer in the list are dropped, and new ones get fresh ids so the pager creates
 * them. Fragments from the constructor keep their position as id.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import mz.co.bci.R;

public class PublicActivityViewPagerAdapter extends FragmentPagerAdapter{

    private static String TAG = "MainFragmentPagerAdapter";
    private ArrayList<Fragment> fragments;
    private ArrayList<Fragment> firstFragments;
    protected Activity activity;
    /**
     * Static, so every constructor call overwrites it and all instances share the latest tab
     * names, including in getCount.
     */
    private static String[] titles;

    /**
     * Indexed by position in getPageTitle before the try block, so a page beyond the sixth icon
     * throws there rather than falling back to the plain title.
     */
    private int[] imageResId = {
            R.drawable.ic_home,
            R.drawable.ic_personal,
            R.drawable.ic_touch,
            R.drawable.ic_money,
            R.drawable.ic_down,
            R.drawable.ic_tel
    };

    public PublicActivityViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Activity activity, String[] tabsNames) {
        super(fm);
        Log.d(TAG, "MainFragmentPagerAdapter constructor");
        this.activity = activity;
        this.fragments = fragments;
        // Copy of the constructor's list, kept after updateAdpater replaces fragments, so
        // getItemId can still tell original fragments from replacements.
        this.firstFragments = new ArrayList<>(fragments);
        titles = tabsNames;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabTitle = titles[position];

        Drawable images= activity.getResources().getDrawable(imageResId[position]);
        // For the title "Home" the text is " \n Home"; the span below replaces the first space, so
        // the icon sits on its own line above the name.
        SpannableStringBuilder sb = new SpannableStringBuilder(" " + "\n " + tabTitle);

        try {
            // Gives the icon a 95 by 95 pixel box, offset 5 pixels from the top-left.
            images.setBounds(5, 5,100, 100);

            ImageSpan imageSpan = new ImageSpan(images, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return sb;
        } catch (Exception e) {
            // If building the span throws, the tab shows only its name.
            return tabTitle;
        }
    }

    @Override
    public int getCount() {
        // The count comes from the titles, not the fragments, so a shorter fragment list makes
        // getItem throw for the later positions.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "MainFragmentPagerAdapter getItem: " + position );
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Log.d(TAG, "MainFragmentPagerAdapter destroyItem: " + position );
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "MainFragmentPagerAdapter instantiateItem: " + position );
        return super.instantiateItem(container, position);
    }

    /**
     * FragmentPagerAdapter keeps fragments it has already created, keyed by item id. A fragment
     * that is new in the list gets an id of its own, so it replaces the one shown at its position.
     */
    public void updateAdpater(ArrayList<Fragment> fragments) {
        Log.d(TAG, "MainFragmentPagerAdapter updateAdpater");
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The constructor's fragments keep their position as id, so a recreated pager finds the
        // restored ones again.
        Fragment fragment = fragments.get(position);
        // indexOf uses equals and returns the first match. A constructor fragment moved to another
        // position therefore no longer matches its index and also gets an identity-hash id.
        return firstFragments.indexOf(fragment) == position ? position : System.identityHashCode(fragment);
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged, a fragment still in the list reports its current index, and
        // one that was removed returns POSITION_NONE, so the pager destroys it.
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}

/*
 * Serves a caller-supplied list of fragments as pager pages, where page position is the list index
 * and the page count is the list size.
 */
package mz.co.bci.utils.main;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import mz.co.bci.R;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.title_tab_login, R.string.title_tab_info_update, R.string.title_tab_security, R.string.title_tab_exchange, R.string.title_tab_locations, R.string.title_tab_contacts};
    private final Context mContext;
    /**
     * Held by reference, so the caller's later changes to the list change the pages.
     */
    private ArrayList<Fragment> fragments;

    public SectionsPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {

        super(fm);
        mContext = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to size minus one throws from ArrayList.get.
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }
}

/*
 * Supplies the pages of HomeFragment's ViewPager: positions 0 and 1 build fixed fragments, and 2
 * builds a FeedFragment for the stored link. getCount reports the tab count passed in, and any
 * position past 2 gets null.
 */
package com.dalrario.mmtv.pyar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class HomePager extends FragmentStatePagerAdapter {

    int tabCount;
    String link;

    public HomePager(FragmentManager fm, int tabCount, String link) {
        super(fm);
        this.tabCount = tabCount;
        this.link= link;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new EpisodeFragment();
                break;
            case 1:
                fragment = new RecSeriesFragment();
                break;
            case 2:
                fragment = new FeedFragment(link);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}

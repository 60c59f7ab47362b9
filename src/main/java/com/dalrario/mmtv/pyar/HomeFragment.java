/*
 * Hosts three tabs over a ViewPager whose pages come from HomePager. Selecting a tab moves the
 * pager through PagerTabSelectedListener, and TabLayoutOnPageChangeListener moves the selected tab
 * when the user swipes, so the two stay in step. The link given at construction is passed to
 * HomePager, which hands it to the third page.
 */
package com.dalrario.mmtv.pyar;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HomeFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private Fragment fragment;
    FragmentTransaction transaction;
    View view;
    String link;

    public HomeFragment() {
    }

    /**
     * Saves link in the arguments, so onCreateView can read it even after the fragment is rebuilt
     * through the empty constructor.
     */
    public HomeFragment(String link) {
        this.link = link;
        setArguments(new Bundle());
        getArguments().putString("link", link);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        link = getArguments().getString("link");
        view = inflater.inflate(R.layout.tab_layout, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // Tab order must match the case order in HomePager.getItem, since a tab's position is used
        // as the page index.
        tabLayout.addTab(tabLayout.newTab().setText("\u1021\u1001\u1014\u1039\u1038\u1006\u1000\u1039\u1019\u103a\u102c\u1038"));
        tabLayout.addTab(tabLayout.newTab().setText("\u1021\u103b\u1001\u102c\u1038\u1007\u102c\u1010\u1039\u101c\u1019\u1039\u1038\u1019\u103a\u102c\u1038"));
        tabLayout.addTab(tabLayout.newTab().setText("Z-Developement"));

        tabLayout.setOnTabSelectedListener(onTabSelectedListener(viewPager));
        // Page count is the tab count, three here, matching the three cases in HomePager.
        // The pages belong to this fragment, so its child manager keeps them.
        HomePager adapter = new HomePager(getChildFragmentManager(), tabLayout.getTabCount(),link);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        return view;
    }


    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager pager) {
        return new PagerTabSelectedListener(pager);
    }

    /**
     * Makes the same pager move as PagerTabSelectedListener, using the fragment's own viewPager
     * field.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Holds the pager it was built with and shows the page at the selected tab's position;
     * unselecting and reselecting do nothing.
     */
    class PagerTabSelectedListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager pager;


        PagerTabSelectedListener(ViewPager pager) {
            this.pager = pager;
        }


        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            pager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}

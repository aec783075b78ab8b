/*
 * Shows saved bookmarks in two swipeable tabs, one per translation direction, under a toolbar that
 * carries the list menu. A static helper builds the tab screen, and HistoryActivity calls it with
 * its own fragments, so both screens share one layout and one adapter. The adapter hands out the
 * given fragments by position. The TabLayout takes its titles from the adapter once it is linked
 * to the ViewPager.
 */
package com.prirovio.kamusarab;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prirovio.kamusarab.fragment.BookmarkFragment;
import com.prirovio.kamusarab.fragment.BookmarkListFragment;

public class BookmarkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTabs(this, new BookmarkListFragment(), new BookmarkFragment());
    }

    //--a toolbar and the two direction tabs: Indonesian - Arabic, then Arabic - Indonesian
    static void showTabs(BaseActivity activity, Fragment indonesian, Fragment arabic) {
        // setContentView must come first because each findViewById below looks in this layout; the
        // first fragment passed in becomes tab 0.
        activity.setContentView(R.layout.activity_list);
        activity.setSupportActionBar(activity.findViewById(R.id.toolbar));

        ViewPager viewPager = activity.findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabAdapter(activity, indonesian, arabic));
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    //--only the shown tab's fragment gets the options menu
    private static class TabAdapter extends FragmentPagerAdapter {

        private final BaseActivity activity;
        private final Fragment[] fragments;

        TabAdapter(BaseActivity activity, Fragment... fragments) {
            // With this behavior only the selected page is resumed, so the hidden tab's fragment
            // stays paused.
            super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.activity = activity;
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the first title and every other position gets the second, which fits
            // the two tabs passed in.
            return activity.getString(position == 0 ? R.string.tab_ind_to_eng : R.string.tab_eng_to_ind);
        }
    }
}

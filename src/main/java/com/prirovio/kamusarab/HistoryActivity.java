/*
 * Shows the search history in the same two-tab screen as the bookmarks, reusing
 * BookmarkActivity.showTabs with HistoryFragment as tab 0, HistoryListFragment as tab 1, and the
 * same list menu.
 */
package com.prirovio.kamusarab;

import android.os.Bundle;
import android.view.Menu;

import com.prirovio.kamusarab.fragment.HistoryFragment;
import com.prirovio.kamusarab.fragment.HistoryListFragment;

public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookmarkActivity.showTabs(this, new HistoryFragment(), new HistoryListFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }
}

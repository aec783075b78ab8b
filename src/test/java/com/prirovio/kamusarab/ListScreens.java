/*
 * Drives one tab of the bookmark or history screen through the list actions and checks both the
 * shown rows and the stored rows after each step. checkTab copies, shares, searches, deletes and
 * clears on a seeded tab, and compares the list with the supplier that reads that tab's storage.
 * leaveWhileClearing holds background work in a paused executor, so each screen is destroyed
 * before its clear task finishes. words renders a list as its words in order, the form the
 * assertions compare.
 */
package com.prirovio.kamusarab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

//--the jobs of the bookmark and history screens, run on one tab as a user does
class ListScreens {

    //--the entries of each direction, oldest first: word, translation, ...
    static final String[][] ENTRIES = {{"makan", "أكل", "minum", "شرب", "buku", "كتاب"}, {"كتاب", "buku", "قلم", "pena", "باب", "pintu"}};

    static void checkTab(BaseActivity activity, int tab, Supplier<ArrayList<HashMap<String, String>>> stored) throws Exception {
        String[] e = ENTRIES[tab];
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        // Idling lets the pager attach and resume the chosen page before its fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only the shown page has its menu visible; if none does, shown stays null and the
            // next line throws.
            shown = fragment.isMenuVisible() ? (ListFragment) fragment : shown;
        }
        ListView list = shown.getListView();
        // Rows are newest first, so for tab 0 this is buku minum makan.
        assertEquals(e[4] + " " + e[2] + " " + e[0], words(list));

        Screens.choose(Screens.row(list, 0), R.id.action_copy);
        // Copy and share both give the translation of the top row, e[5], which is كتاب on tab 0.
        assertEquals(e[5], Screens.clipboardText());
        Screens.choose(Screens.row(list, 0), R.id.action_share);
        assertEquals(e[5], Screens.sharedText(activity));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        //--a search cleared: the old list's filter answer, arriving late, changes nothing
        ListAdapter old = list.getAdapter();
        search.setQuery(e[1], false);
        search.setQuery("", false);
        ((Filterable) old).getFilter().filter("");
        // Deleting the top row leaves the two older entries, minum makan on tab 0.
        Screens.choose(Screens.row(list, 0), R.id.action_delete);
        assertEquals(e[2] + " " + e[0], words(list));

        // Searching for e[1], the translation of e[0], shows that the filter also looks at
        // translations; await is needed because filtering finishes later.
        search.setQuery(e[1], false);
        Screens.await(() -> words(list).equals(e[0]));
        // The first two letters of e[2], mi on tab 0, match only that word.
        search.setQuery(e[2].substring(0, 2), false);
        Screens.await(() -> words(list).equals(e[2]));
        //--a row deleted while the search filters stays gone when the search changes
        Screens.choose(Screens.row(list, 0), R.id.action_delete);
        search.setQuery(e[1], false);
        Screens.await(() -> words(list).equals(e[0]));
        search.setQuery(e[2].substring(0, 2), false);
        // With that row deleted, the same prefix now finds nothing, and clearing the search shows
        // just the oldest entry.
        Screens.await(() -> words(list).equals(""));
        search.setQuery("", false);
        assertEquals(e[0], words(list));
        // Storage agrees with the list: one entry is left.
        assertEquals(1, stored.get().size());

        menu.performIdentifierAction(R.id.menu_clear, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> activity.getString(R.string.msg_success_delete_list).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", words(list));
        assertEquals(0, stored.get().size());
        // A second clear on the emptied tab answers with the empty-message toast.
        menu.performIdentifierAction(R.id.menu_clear, 0);
        assertEquals(activity.getString(R.string.msg_empty), ShadowToast.getTextOfLatestToast());
    }

    //--the screen left on each tab while its clear-all task runs
    static void leaveWhileClearing(Class<? extends BaseActivity> type) {
        PausedExecutorService executor = new PausedExecutorService();
        // From here, AsyncTask background work waits in this executor until runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        for (int tab = 0; tab < 2; tab++) {
            ActivityController<? extends BaseActivity> screen = Robolectric.buildActivity(type).setup();
            ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            ((Toolbar) screen.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_clear, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The screen is destroyed before its clear runs; runAll and the idle then deliver the
            // result to the destroyed screen, and the test passes if nothing throws.
            screen.pause().stop().destroy();
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String words(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item must be a map with a word key; an empty list gives an empty
            // string.
            words.append(i > 0 ? " " : "").append(((HashMap<?, ?>) adapter.getItem(i)).get("word"));
        }
        return words.toString();
    }
}

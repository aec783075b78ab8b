package com.prirovio.kamusarab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.shadows.ShadowDialog;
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
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            shown = fragment.isMenuVisible() ? (ListFragment) fragment : shown;
        }
        ListView list = shown.getListView();
        assertEquals(e[4] + " " + e[2] + " " + e[0], words(list));

        Screens.choose(Screens.row(list, 0), R.id.action_copy);
        assertEquals(e[5], Screens.clipboardText());
        Screens.choose(Screens.row(list, 0), R.id.action_share);
        assertEquals(e[5], Screens.sharedText(activity));
        Screens.choose(Screens.row(list, 0), R.id.action_delete);
        assertEquals(e[2] + " " + e[0], words(list));
        assertEquals(2, stored.get().size());

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        search.setQuery(e[1], false);
        Screens.await(() -> words(list).equals(e[0]));
        search.setQuery(e[2].substring(0, 2), false);
        Screens.await(() -> words(list).equals(e[2]));
        search.setQuery("", false);
        Screens.await(() -> words(list).equals(e[2] + " " + e[0]));

        menu.performIdentifierAction(R.id.menu_clear, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> activity.getString(R.string.msg_success_delete_list).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", words(list));
        assertEquals(0, stored.get().size());
        menu.performIdentifierAction(R.id.menu_clear, 0);
        assertEquals(activity.getString(R.string.msg_empty), ShadowToast.getTextOfLatestToast());
    }

    private static String words(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.append(i > 0 ? " " : "").append(((HashMap<?, ?>) adapter.getItem(i)).get("word"));
        }
        return words.toString();
    }
}

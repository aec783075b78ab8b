/*
 * Checks the bookmark screen end to end: each tab lists, copies, shares, searches, deletes and
 * clears its own direction's bookmarks. It also checks that a clear started just before the screen
 * closes still empties storage.
 */
package com.prirovio.kamusarab;

import static org.junit.Assert.assertEquals;

import com.prirovio.kamusarab.database.DictionaryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    @Test
    public void eachTabListsSearchesCopiesSharesDeletesAndClearsItsBookmarks() throws Exception {
        DictionaryDao bookmarks = new DictionaryDao(RuntimeEnvironment.getApplication());
        for (int lang = 0; lang < 2; lang++) {
            for (int i = 0; i < 6; i += 2) {
                // Steps of two give the pairs makan/أكل, minum/شرب and buku/كتاب for tab 0.
                bookmarks.saveWord(lang, ListScreens.ENTRIES[lang][i], ListScreens.ENTRIES[lang][i + 1]);
            }
        }
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();

        ListScreens.checkTab(activity, 0, bookmarks::getIndWords);
        ListScreens.checkTab(activity, 1, bookmarks::getArabWords);

        // checkTab has already cleared both tabs, so one fresh entry each gives the final clear
        // something to remove.
        bookmarks.saveWord(0, "makan", "أكل");
        bookmarks.saveWord(1, "قلم", "pena");
        ListScreens.leaveWhileClearing(BookmarkActivity.class);
        assertEquals(0, bookmarks.getIndWords().size() + bookmarks.getArabWords().size());
    }
}

/*
 * Runs the same tab checks as the bookmark test on the history screen, reading storage through
 * HistoryDao, so each tab's list is compared with its own direction's history.
 */
package com.prirovio.kamusarab;

import static org.junit.Assert.assertEquals;

import com.prirovio.kamusarab.database.HistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void eachTabListsSearchesCopiesSharesDeletesAndClearsItsHistory() throws Exception {
        HistoryDao history = new HistoryDao(RuntimeEnvironment.getApplication());
        for (int lang = 0; lang < 2; lang++) {
            for (int i = 0; i < 6; i += 2) {
                // Three entries per direction are saved oldest first, and checkTab expects the
                // list to show them newest first.
                history.saveWord(lang, ListScreens.ENTRIES[lang][i], ListScreens.ENTRIES[lang][i + 1]);
            }
        }
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();

        ListScreens.checkTab(activity, 0, history::getIndHistory);
        ListScreens.checkTab(activity, 1, history::getArabHistory);

        // These entries are added after checkTab's clear, so the clear during leaving has rows to
        // delete and the final sum proves it ran.
        history.saveWord(0, "makan", "أكل");
        history.saveWord(1, "قلم", "pena");
        ListScreens.leaveWhileClearing(HistoryActivity.class);
        assertEquals(0, history.getIndHistory().size() + history.getArabHistory().size());
    }
}

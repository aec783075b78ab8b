/*
 * Checks that DictionaryDao and HistoryDao store words and translations containing single quotes
 * exactly as typed, keep one bookmark per word and delete by word.
 */
package com.prirovio.kamusarab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prirovio.kamusarab.database.DictionaryDao;
import com.prirovio.kamusarab.database.HistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void wordsWithQuotesAreKeptOnceReadAsTypedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        DictionaryDao bookmarks = new DictionaryDao(context);
        bookmarks.saveWord(0, "jum'at", "جمعة 'x'");
        // Saving the same word again for lang 0 leaves one row with the later translation.
        bookmarks.saveWord(0, "jum'at", "جمعة");
        assertEquals(1, bookmarks.getIndWords().size());
        HashMap<String, String> saved = bookmarks.getIndWords().get(0);
        assertEquals("jum'at=جمعة", saved.get("word") + "=" + saved.get("translation"));
        bookmarks.deleteWord(0, "jum'at");
        assertTrue(bookmarks.isEmpty(0));

        HistoryDao history = new HistoryDao(context);
        // Lang 1 puts the entry into the Arabic history returned by getArabHistory.
        history.saveWord(1, "'ala", "di 'atas'");
        saved = history.getArabHistory().get(0);
        assertEquals("'ala=di 'atas'", saved.get("word") + "=" + saved.get("translation"));
        // This delete takes only the word, with no lang.
        history.deleteWord("'ala");
        assertTrue(history.isEmpty(1));
    }
}

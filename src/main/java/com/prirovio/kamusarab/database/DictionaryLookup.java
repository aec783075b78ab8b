/*
 * Answers prefix searches against two read-only SQLite dictionaries, one per direction. Both are
 * opened once in the constructor and kept for the object's life. Both public searches share one
 * query routine and differ only in which database it reads.
 */
package com.prirovio.kamusarab.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DictionaryLookup {

    private SQLiteDatabase indDatabase;
    private SQLiteDatabase arabDatabase;

    //--opens the dictionary files that MainActivity unpacks from data.zip
    public DictionaryLookup(Context context) {
        String dataPath = context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator;
        // Both files must already exist under dataDir/databases; if either cannot be opened, the
        // constructor throws.
        indDatabase = SQLiteDatabase.openDatabase(dataPath + "offline", null, SQLiteDatabase.OPEN_READONLY);
        arabDatabase = SQLiteDatabase.openDatabase(dataPath + "db3", null, SQLiteDatabase.OPEN_READONLY);
    }

    //--Indonesian entries whose word starts with the text
    public ArrayList<HashMap<String, String>> searchIndonesian(String text) {
        return search(indDatabase, text);
    }

    //--Arabic entries whose word starts with the text
    public ArrayList<HashMap<String, String>> searchArabic(String text) {
        return search(arabDatabase, text);
    }

    private ArrayList<HashMap<String, String>> search(SQLiteDatabase database, String text) {
        ArrayList<HashMap<String, String>> results = new ArrayList<>();
        // An empty query returns an empty list without touching the database; a null query throws
        // here.
        if (text.length() == 0) {
            return results;
        }

        // The text is bound as a parameter with % appended, so typing mak matches makan and
        // makanan, sorted by word.
        Cursor cursor = database.rawQuery("SELECT word, translation FROM dictionary WHERE word LIKE ? ORDER BY word",
                new String[]{text + "%"});
        while (cursor.moveToNext()) {
            HashMap<String, String> entry = new HashMap<>();
            entry.put("word", cursor.getString(0));
            entry.put("translation", cursor.getString(1));
            results.add(entry);
        }
        cursor.close();
        return results;
    }
}

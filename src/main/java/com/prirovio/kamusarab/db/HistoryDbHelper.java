/*
 * Creates history.db at schema version 1 with one historyonline table: an autoincrement _id, an
 * integer lang, and word and translation text, indexed on _id. onUpgrade is empty, so a version
 * bump changes nothing in an existing file.
 */
package com.prirovio.kamusarab.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDbHelper extends SQLiteOpenHelper {
    public HistoryDbHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String sql = "CREATE TABLE historyonline("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",lang INTEGER"
                + ", word TEXT"
                + ", translation TEXT"
                + ")";

        db.execSQL(sql);
        db.execSQL("CREATE INDEX history_indexing ON historyonline (_id);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

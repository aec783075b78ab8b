/*
 * Creates bookmark.db at schema version 1 with two tables of the same shape, ind_dictionary and
 * arab_dictionary. Each table has an autoincrement _id plus word and translation text, with an
 * index on _id. onCreate runs only when the file is first made. onUpgrade is empty, so raising the
 * version leaves existing tables as they are.
 */
package com.prirovio.kamusarab.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDbHelper extends SQLiteOpenHelper {
    public BookmarkDbHelper(Context context) {
        super(context, "bookmark.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String indSQL = "CREATE TABLE ind_dictionary("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",word TEXT"
                + " , translation TEXT"
                + ")";

        final String arabSQL = "CREATE TABLE arab_dictionary("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",word TEXT"
                + " , translation TEXT"
                + ")";

        db.execSQL(indSQL);
        db.execSQL(arabSQL);
        db.execSQL("CREATE INDEX ind_indexing ON ind_dictionary (_id);");
        db.execSQL("CREATE INDEX eng_indexing ON arab_dictionary (_id);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

/*
 * Records translation lookups in one SQLite table, historyonline, opened through HistoryDbHelper,
 * where a lang column (0 or 1 in every query here) separates the two directions. saveWord encodes
 * apostrophes as backticks and replaces any earlier row with the same word. Every reader decodes
 * backticks back and returns rows newest first as maps of id, lang, word and translation. The
 * per-language readers, isEmpty and clearHistory filter on lang, while deleteWord and the
 * duplicate check in saveWord match the word alone. Every database method swallows SQLiteException
 * by printing it, so a failure shows up as an empty list or as nothing happening.
 */
package com.prirovio.kamusarab.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.prirovio.kamusarab.db.HistoryDbHelper;
import com.prirovio.kamusarab.util.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryDao {

    private HistoryDbHelper helper;

    public HistoryDao(Context context){
        helper = new HistoryDbHelper(context);
    }

    //--save search result
    public void saveWord(int lang, String word, String translate){
        // Example: "don't" passes through sqlEscapeString as "'don''t'", loses its outer quotes
        // and is stored as "don`t".
        try {
            //--escapes special characters
            String newWord = DatabaseUtils.sqlEscapeString(word);
            String newTrans = DatabaseUtils.sqlEscapeString(translate);
            SQLiteDatabase db = helper.getWritableDatabase();

            //--delete leading and trailing single quotes
            newWord = ApiConfig.stripQuotes(newWord);
            newTrans = ApiConfig.stripQuotes(newTrans);

            //--replace doubled single quotes ('') with `
            newWord = newWord.replaceAll("''", "`");
            newTrans = newTrans.replaceAll("''", "`");

            ContentValues values = new ContentValues();
            // lang is stored as given. Only 0 and 1 are read back by the per-language queries,
            // while getRecentHistory returns rows of any lang.
            values.put("lang", lang);
            values.put("word", newWord);
            values.put("translation", newTrans);
            //--delete duplication before insert
            db.delete("historyonline", "word=?", new String[]{newWord});
            // The preceding delete ignores lang, so looking up a word in one direction also
            // removes its earlier row from the other direction's history. This insert then gets
            // the highest _id, so the word heads every newest-first list.
            db.insert("historyonline", null, values);
        }catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    //--arabic search result history
    public ArrayList<HashMap<String, String>> getArabHistory(){
        // Returns only lang=1 rows, newest first. lang comes back as a string such as "1" because
        // it is read with getString.
        ArrayList<HashMap<String, String>> arabHistoryArray = new ArrayList<>();

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String query = "SELECT * FROM historyonline WHERE lang=1 ORDER BY _id DESC";
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> history = new HashMap<>();
                    String word = cursor.getString(cursor.getColumnIndex("word"));
                    String translate = cursor.getString(cursor.getColumnIndex("translation"));

                    word = word.replaceAll("`", "'");
                    translate = translate.replaceAll("`", "'");

                    history.put("id", cursor.getString(cursor.getColumnIndex("_id")));
                    history.put("lang", cursor.getString(cursor.getColumnIndex("lang")));
                    history.put("word", word);
                    history.put("translation", translate);
                    arabHistoryArray.add(history);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }
        return arabHistoryArray;
    }

    //--ind search result history
    public ArrayList<HashMap<String, String>> getIndHistory(){
        // Mirrors getArabHistory for lang=0 rows. An empty table or a query error gives an empty
        // list.
        ArrayList<HashMap<String, String>> indHistoryArray = new ArrayList<>();

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String query = "SELECT * FROM historyonline WHERE lang=0 ORDER BY _id DESC";
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> history = new HashMap<>();
                    String word = cursor.getString(cursor.getColumnIndex("word"));
                    String translate = cursor.getString(cursor.getColumnIndex("translation"));

                    word = word.replaceAll("`", "'");
                    translate = translate.replaceAll("`", "'");

                    history.put("id", cursor.getString(cursor.getColumnIndex("_id")));
                    history.put("lang", cursor.getString(cursor.getColumnIndex("lang")));
                    history.put("word", word);
                    history.put("translation", translate);
                    indHistoryArray.add(history);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }
        return indHistoryArray;
    }

    /**
     * Takes the decoded form shown to users and re-encodes apostrophes to match how saveWord
     * stored it. Rows of both languages with that word are removed, because lang is not in the
     * WHERE clause.
     */
    public void deleteWord(String word){
        try {
            //--replace single quotes (') with `
            String newWord = word.replaceAll("'", "`");
            SQLiteDatabase database = helper.getWritableDatabase();
            database.delete("historyonline", "word=?",
                    new String[]{newWord});

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * lang 0 clears the lang=0 rows and any other value clears the lang=1 rows. Rows with other
     * lang values stay, and _id numbering is left as it is.
     */
    public void clearHistory(int lang){
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (lang == 0) {
                db.execSQL("DELETE FROM historyonline WHERE lang=0");
            }else {
                db.execSQL("DELETE FROM historyonline WHERE lang=1");
            }
        } catch (SQLiteException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the latest 25 lookups by _id, newest first. Unlike the per-language readers, it
     * includes rows of every lang value.
     */
    public ArrayList<HashMap<String, String>> getRecentHistory(){

        ArrayList<HashMap<String, String>> recentHistoryArray = new ArrayList<>();

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String query = "SELECT * FROM historyonline ORDER BY _id DESC LIMIT 25";
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    HashMap<String,String> history = new HashMap<>();
                    String word = cursor.getString(cursor.getColumnIndex("word"));
                    String translate = cursor.getString(cursor.getColumnIndex("translation"));

                    word = word.replaceAll("`", "'");
                    translate = translate.replaceAll("`", "'");

                    history.put("id", cursor.getString(cursor.getColumnIndex("_id")));
                    history.put("lang", cursor.getString(cursor.getColumnIndex("lang")));
                    history.put("word", word);
                    history.put("translation", translate);
                    recentHistoryArray.add(history);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }
        return recentHistoryArray;
    }

    /**
     * Counts the lang=0 rows, or the lang=1 rows for any other argument. The result stays true
     * when the query fails, so a clear action treats an unreadable history as empty.
     */
    public boolean isEmpty(int lang) {
        boolean empty = true;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            Cursor cursor;
            if (lang == 0){
                cursor = database.rawQuery("SELECT COUNT(*) FROM historyonline WHERE lang=0", null);
            }else {
                cursor = database.rawQuery("SELECT COUNT(*) FROM historyonline WHERE lang=1", null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                empty = (cursor.getInt(0) == 0);
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return empty;
    }

}

/*
 * Stores and reads saved word and translation pairs in two SQLite tables opened through
 * BookmarkDbHelper: ind_dictionary when lang is 0 and arab_dictionary for any other value.
 * saveWord encodes apostrophes as backticks before writing, and deleteWord applies the same
 * encoding to find a row. The two readers turn backticks back into apostrophes, so callers pass
 * and receive plain text. Every database method opens a handle from the helper on each call and
 * swallows SQLiteException by printing it, which shows up as an empty list, or as true from
 * isEmpty.
 */
package com.prirovio.kamusarab.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.prirovio.kamusarab.db.BookmarkDbHelper;
import com.prirovio.kamusarab.util.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class DictionaryDao {

    /**
     * Supplies a fresh readable or writable handle on each call; this class keeps no database
     * handle between calls.
     */
    private BookmarkDbHelper helper;

    public DictionaryDao(Context context) {
        helper = new BookmarkDbHelper(context);
    }

    //--save word, replacing an existing entry
    public void saveWord(int lang, String word, String translate){
        // Example: "it's" becomes "'it''s'" after sqlEscapeString, then "it''s" once the outer
        // quotes go, and finally "it`s", the stored form that deleteWord and the readers expect.
        try {
            //--escapes quotes
            String newWord = DatabaseUtils.sqlEscapeString(word);
            String newTrans = DatabaseUtils.sqlEscapeString(translate);
            SQLiteDatabase database = helper.getWritableDatabase();

            //--delete leading and trailing single quotes
            newWord = ApiConfig.stripQuotes(newWord);
            newTrans = ApiConfig.stripQuotes(newTrans);

            //--replace doubled single quotes ('') with `
            newWord = newWord.replaceAll("''", "`");
            newTrans = newTrans.replaceAll("''", "`");

            ContentValues values = new ContentValues();
            values.put("word", newWord);
            values.put("translation", newTrans);

            // Deleting by word first makes this an upsert keyed on the word alone. A word saved
            // again with a new translation loses its old row and gets a new row with the highest
            // _id, so it moves to the top of the newest-first lists.
            if(lang == 0) {
                //--delete duplication before insert
                database.delete("ind_dictionary", "word"
                        +"=?", new String[]{newWord});
                database.insert("ind_dictionary", null, values);
            }else{
                //--delete duplication before insert
                database.delete("arab_dictionary", "word"
                        +"=?", new String[]{newWord});
                database.insert("arab_dictionary", null, values);
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }
    }

    /**
     * Empties one table and removes its SQLITE_SEQUENCE entry, where SQLite keeps the last
     * AUTOINCREMENT value, so _id numbering starts over. The database is opened before the try, so
     * a failure to open reaches the caller instead of being printed.
     */
    public void clearWords(int lang) {
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            if (lang == 0) {
                database.execSQL("DELETE FROM ind_dictionary");
                database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='ind_dictionary'");
            }else {
                database.execSQL("DELETE FROM arab_dictionary");
                database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='arab_dictionary'");
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }
    }

    /**
     * Reads every ind_dictionary row newest first (_id descending) into maps keyed id, word and
     * translation, with backticks turned back into apostrophes. An empty table or a query error
     * yields an empty list.
     */
    public ArrayList<HashMap<String, String>> getIndWords(){

        ArrayList<HashMap<String, String>> bookmarkArray = new ArrayList<>();

        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            String query = "SELECT * FROM ind_dictionary ORDER BY _id DESC";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> bookmark = new HashMap<>();
                    String word = cursor.getString(cursor.getColumnIndex("word"));
                    String translate = cursor.getString(cursor.getColumnIndex("translation"));

                    word = word.replaceAll("`", "'");
                    translate = translate.replaceAll("`", "'");

                    bookmark.put("id", cursor.getString(cursor.getColumnIndex("_id")));
                    bookmark.put("word", word);
                    bookmark.put("translation", translate);
                    bookmarkArray.add(bookmark);

                } while (cursor.moveToNext());
                cursor.close();
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }
        return bookmarkArray;
    }

    /**
     * Encodes apostrophes the same way saveWord stores them, so "it's" deletes the row stored as
     * "it`s". Every row in the chosen table with that exact word is removed.
     */
    public void deleteWord(int lang, String word) {
        try {
            String newWord = word.replaceAll("'", "`");
            SQLiteDatabase database = helper.getWritableDatabase();

            if (lang == 0){
                database.delete("ind_dictionary", "word"
                        + "=?", new String[]{newWord});
            }else {
                database.delete("arab_dictionary", "word"
                        + "=?", new String[]{newWord});
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows in the chosen table. The result stays true when the query fails or returns no
     * row, so callers treat an unreadable table as empty.
     */
    public boolean isEmpty(int lang) {
        boolean empty = true;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            Cursor cursor;
            if (lang == 0){
                cursor = database.rawQuery("SELECT COUNT(*) FROM ind_dictionary", null);
            }else {
                cursor = database.rawQuery("SELECT COUNT(*) FROM arab_dictionary", null);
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

    /**
     * Works like getIndWords but reads arab_dictionary, with the same newest-first order, map keys
     * and backtick decoding.
     */
    public ArrayList<HashMap<String, String>> getArabWords(){
        ArrayList<HashMap<String, String>> arabWordsArray = new ArrayList<>();

        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            String query = "SELECT * FROM arab_dictionary ORDER BY _id DESC";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> bookmark = new HashMap<>();
                    String word = cursor.getString(cursor.getColumnIndex("word"));
                    String translate = cursor.getString(cursor.getColumnIndex("translation"));

                    word = word.replaceAll("`", "'");
                    translate = translate.replaceAll("`", "'");

                    bookmark.put("id", cursor.getString(cursor.getColumnIndex("_id")));
                    bookmark.put("word", word);
                    bookmark.put("translation", translate);
                    arabWordsArray.add(bookmark);

                } while (cursor.moveToNext());
                cursor.close();
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }
        return arabWordsArray;
    }

}

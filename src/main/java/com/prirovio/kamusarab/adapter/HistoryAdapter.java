/*
 * Feeds a list view with history rows and lets the user delete them. Each row is a HashMap with
 * string values under "lang", "word" and "translation". getView reuses a row view through a holder
 * kept in its tag, fills in the texts, and picks the language label, fonts and sizes from the lang
 * value. The delete button removes the entry from the shared list and deletes the word through
 * HistoryDao. It then calls hideHistory on MainActivity once the list is empty, and redraws the
 * list. The constructor keeps the caller's list object, so the caller sees these removals.
 */
package com.prirovio.kamusarab.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirovio.kamusarab.MainActivity;
import com.prirovio.kamusarab.R;
import com.prirovio.kamusarab.database.HistoryDao;
import com.prirovio.kamusarab.util.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so a delete here shortens the caller's list as well.
     */
    private ArrayList items;

    public HistoryAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;

        // Only a freshly inflated row needs its child views looked up; a recycled row already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_history_main, parent, false);
            holder = new HistoryViewHolder();
            holder.languageView = convertView.findViewById(R.id.lang);
            holder.wordView = convertView.findViewById(R.id.word);
            holder.translationView = convertView.findViewById(R.id.translation);
            holder.deleteButton = convertView.findViewById(R.id.icondelete);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        // set the data into view by using view holder
        final HashMap historyItem = (HashMap) getItem(position);
        // lang is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException. 0 selects the first branch below and any other number selects the
        // second.
        final int lang = Integer.parseInt((String) historyItem.get("lang"));
        final String word = (String) historyItem.get("word");
        final String translation = (String) historyItem.get("translation");

        // The word is trimmed before display, while the translation is shown exactly as stored.
        holder.wordView.setText(word.trim());
        holder.translationView.setText(translation);

        // Example: lang 0 shows the word in id.ttf at 16sp and the translation in ar.ttf at 18sp;
        // lang 1 swaps both the fonts and the sizes.
        if (lang == 0) {
            holder.languageView.setText(context.getString(R.string.tab_ind_to_eng));
            TypefaceHelper.applyFont(context, holder.wordView, "id.ttf");
            holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TypefaceHelper.applyFont(context, holder.translationView, "ar.ttf");
            holder.translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            holder.languageView.setText(context.getString(R.string.tab_eng_to_ind));
            TypefaceHelper.applyFont(context, holder.wordView, "ar.ttf");
            holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            TypefaceHelper.applyFont(context, holder.translationView, "id.ttf");
            holder.translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // The listener is set again on every bind, so a recycled row always deletes the position
        // it was last bound to.
        holder.deleteButton.setOnClickListener(view -> {
            try {
                // An out-of-range index is logged and skipped, and the database delete below still
                // runs.
                items.remove(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                // The stored row is matched by its word text, not by its list position.
                HistoryDao store = new HistoryDao(context);
                store.deleteWord(word);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the last row goes, a MainActivity host hides the history panel before the list
            // is redrawn.
            if (items.size() == 0) {
                // back to initial screen
                if (context instanceof MainActivity) {
                    ((MainActivity) context).hideHistory();
                }
            }

            // Rebinds the rows so that the positions captured by the listeners match the shortened
            // list.
            notifyDataSetChanged();
        });

        return convertView;
    }

    // create view holder to keep reference to the item views
    private static class HistoryViewHolder {
        /**
         * Child views of one row, looked up once at inflation and reused through the view tag.
         */
        TextView languageView;
        public TextView wordView;
        public TextView translationView;
        ImageButton deleteButton;
    }
}

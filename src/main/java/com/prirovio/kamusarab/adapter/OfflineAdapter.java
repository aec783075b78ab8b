/*
 * Feeds a list view with dictionary results for one translation direction, which is fixed when the
 * adapter is built. Each result is a HashMap holding "word" and "translation" strings. getView
 * reuses rows through a holder in the view tag, shows the trimmed texts, and sets fonts and sizes
 * from the direction. Each row's action button opens a popup menu whose share, copy and bookmark
 * items pass the trimmed texts to MainActivity when that is the hosting context. The adapter never
 * adds to or removes from its list.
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

import androidx.appcompat.widget.PopupMenu;

import com.prirovio.kamusarab.MainActivity;
import com.prirovio.kamusarab.R;
import com.prirovio.kamusarab.util.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class OfflineAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;
    /**
     * 0 puts the word in id.ttf and the translation in ar.ttf; any other value swaps them. It is
     * set once in the constructor.
     */
    private int direction;

    public OfflineAdapter(Context context, ArrayList items, int direction) {
        this.context = context;
        this.items = items;
        this.direction = direction;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        OfflineViewHolder holder;

        // A recycled row brings its holder in the tag, so the findViewById lookups run once per
        // inflated row.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_offline, parent, false);
            holder = new OfflineViewHolder();
            holder.wordView = convertView.findViewById(R.id.word);
            holder.translationView = convertView.findViewById(R.id.translation);
            holder.actionButton = convertView.findViewById(R.id.iconaction);
            convertView.setTag(holder);
        } else {
            holder = (OfflineViewHolder) convertView.getTag();
        }

        // set the data into view by using view holder
        final HashMap entry = (HashMap) getItem(position);
        final String keyword = (String) entry.get("word");
        final String meaning = (String) entry.get("translation");

        // Both texts are trimmed once here. The trimmed forms are what the row shows and what the
        // popup actions receive.
        final String wordTrimmed = keyword.trim();
        final String meaningTrimmed = meaning.trim();

        holder.wordView.setText(wordTrimmed);
        holder.translationView.setText(meaningTrimmed);

        // Example: direction 0 gives the word 16sp id.ttf and the translation 18sp ar.ttf;
        // direction 1 gives the word 18sp ar.ttf and the translation 16sp id.ttf.
        if (direction == 0) {
            TypefaceHelper.applyFont(context, holder.wordView, "id.ttf");
            holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TypefaceHelper.applyFont(context, holder.translationView, "ar.ttf");
            holder.translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            TypefaceHelper.applyFont(context, holder.wordView, "ar.ttf");
            holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            TypefaceHelper.applyFont(context, holder.translationView, "id.ttf");
            holder.translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // A new popup is built on every click. It captures this row's trimmed texts as they were
        // at the last bind.
        holder.actionButton.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, v);
            popup.getMenuInflater().inflate(R.menu.popup_offline, popup.getMenu());

            // The three known items return true even when the host is not a MainActivity, so the
            // click counts as handled but has no effect. Any other id returns false.
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).shareText(meaningTrimmed);
                        }
                        return true;
                    case R.id.action_copy:
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).copyText(meaningTrimmed);
                        }
                        return true;
                    // Bookmarking passes both the word and the translation, while share and copy
                    // pass only the translation.
                    case R.id.action_bookmark:
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).saveBookmark(wordTrimmed, meaningTrimmed);
                        }
                        return true;
                }
                return false;
            });
            popup.show();
        });

        return convertView;
    }

    // create view holder to keep reference to the item views
    private static class OfflineViewHolder {

        /**
         * Child views of one row, cached in the row's tag at inflation.
         */
        public TextView wordView;
        public TextView translationView;
        ImageButton actionButton;

    }
}

/*
 * Shows a searchable list of saved rows loaded through DictionaryDao, where each row is a map with
 * "id", "word" and "translation" keys. onActivityCreated loads the rows into entries and wraps
 * them in a BookmarkAdapter. Typing in the action-bar SearchView runs the adapter's filter, and an
 * empty query reloads the rows from the database under a fresh adapter. Each row's popup deletes,
 * copies or shares that row. The clear menu item asks for confirmation, then runs
 * DeleteAllBookmarksTask, which empties the store in the background and reloads the list. The
 * fields entries, adapter and database are shared by all these paths.
 */
package com.prirovio.kamusarab.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.ListFragment;

import com.prirovio.kamusarab.BookmarkActivity;
import com.prirovio.kamusarab.R;
import com.prirovio.kamusarab.database.DictionaryDao;
import com.prirovio.kamusarab.util.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkListFragment extends ListFragment implements SearchView.OnQueryTextListener {

    /**
     * The adapter attached to the list right now. It is replaced on every reload, and the filter
     * compares against it to tell whether it is still current.
     */
    private BookmarkAdapter adapter;
    private DictionaryDao database;
    /**
     * Rows the fragment treats as displayed. It starts as the adapter's backing list, is repointed
     * to published filter results, and is indexed by row position when a row is deleted.
     */
    private ArrayList<HashMap<String, String>> entries;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One DAO instance serves the initial load, the empty-query reload, single-row deletes and
        // the clear task.
        database = new DictionaryDao(getActivity());
        entries = database.getIndWords();
        adapter = new BookmarkAdapter(getActivity(), entries);
        setListAdapter(adapter);
        getListView().setFastScrollEnabled(true);
        getListView().setDivider(null);
        getListView().setDividerHeight(6);
        getListView().setSelector(android.R.color.transparent);
        getListView().setCacheColorHint(0);
        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        getListView().setFastScrollEnabled(true);
        // The empty view must sit in the list's parent before setEmptyView can show it whenever
        // the adapter has no rows.
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.row_empty, null);
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        getListView().setEmptyView(emptyView);
        // Without this, onCreateOptionsMenu is never called, and the SearchView never gets this
        // fragment as its listener.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // This expects the host's menu to already contain menu_search with a SearchView action
        // view, because nothing is inflated here.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // An empty store gets a toast instead of the confirmation dialog. Both branches return
        // true, so the item counts as handled.
        if (item.getItemId() == R.id.menu_clear) {
            DictionaryDao db = new DictionaryDao(getActivity());
            if (db.isEmpty(0)) {
                Toast.makeText(getActivity(), getString(R.string.msg_empty), Toast.LENGTH_SHORT).show();
            } else {
                showDeleteDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Filtering is asynchronous, so the result is published after this method has returned.
        adapter.getFilter().filter(query);
        // On an empty query the rows are reread and a new adapter replaces the old one. The old
        // adapter's pending result is then kept from repointing entries by the check in
        // publishResults.
        if (query.equals("") || query.length() == 0) {
            // Clearing empties the list object the old adapter still backs before the field moves
            // to the freshly loaded list.
            entries.clear();
            entries = database.getIndWords();
            adapter = new BookmarkAdapter(getActivity(), entries);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AndiAlert);
        builder.setMessage(getString(R.string.msg_alert_delete_bookmark_ind));
        // A new task is created on each confirmation, because an AsyncTask instance can be
        // executed only once.
        builder.setPositiveButton(getString(R.string.btn_yes), (dialog, which) -> {
            DeleteAllBookmarksTask task = new DeleteAllBookmarksTask();
            task.execute();
        });
        builder.setNegativeButton(getString(R.string.btn_later), (dialog, which) -> dialog.cancel());
        builder.show();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteAllBookmarksTask extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... strings) {

            // deleting all items from the database
            try {
                database.clearWords(0);
                // pDialog is assigned in onPreExecute, which runs before this method, so its
                // context is available here for resolving the string.
                return pDialog.getContext().getString(R.string.msg_success_delete_list);
            } catch (Exception e) {
                e.getMessage();
                return pDialog.getContext().getString(R.string.msg_fail_delete_list);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.msg_deleting_list));
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String msg) {

            // If the fragment was detached while the task ran, no UI work is attempted.
            if (getActivity() == null) {
                return;
            }
            // dismiss the progress dialog
            if (getActivity().isFinishing() == false && null != pDialog) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            // Reloading under a new adapter shows every remaining row and drops any filter that
            // was active.
            entries.clear();
            entries = database.getIndWords();
            adapter = new BookmarkAdapter(getActivity(), entries);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();

            // notify user
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * items is what the list shows and allItems is the unfiltered source. Both start as the same
     * list, which is entries for the fragment's adapters, so until a filter publishes, a change to
     * one is a change to the other.
     */
    private class BookmarkAdapter extends BaseAdapter implements Filterable {

        private BookmarkItemFilter filter;
        private Context context;
        private ArrayList items;
        private ArrayList allItems;

        BookmarkAdapter(Context context, ArrayList data) {
            this.filter = new BookmarkItemFilter();
            this.context = context;
            this.allItems = data;
            this.items = data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it shifts whenever filtering or a delete moves rows.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final BookmarkViewHolder holder;
            // Views are inflated and looked up once per row view. Recycled views reuse the holder
            // stored in the tag.
            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_bookmark, parent, false);
                holder = new BookmarkViewHolder();
                holder.word = convertView.findViewById(R.id.word);
                holder.translation = convertView.findViewById(R.id.translation);
                holder.actionButton = convertView.findViewById(R.id.iconaction);
                convertView.setTag(holder);

            } else {

                holder = (BookmarkViewHolder) convertView.getTag();
            }

            // Each row needs non-null "word" and "translation" values, because both are trimmed.
            HashMap<String, String> row = (HashMap<String, String>) getItem(position);
            final String word = row.get("word");
            final String translation = row.get("translation");
            holder.word.setText(word.trim());
            holder.translation.setText(translation.trim());
            TypefaceHelper.applyFont(getActivity(), holder.word, "id.ttf");
            holder.word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TypefaceHelper.applyFont(getActivity(), holder.translation, "ar.ttf");
            holder.translation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The listener is reset on every bind, so a recycled row's button acts on its current
            // word and position.
            holder.actionButton.setOnClickListener(view -> {
                // create an instance of the PopupMenu class
                PopupMenu popupMenu = new PopupMenu(context, view);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.popup_bookmark_n_history, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            try {
                                // The row is deleted from the store by word and then removed in
                                // memory. position indexes the displayed list, which entries
                                // points to once a filter has published. The backward loop then
                                // drops every allItems row with the same word without skipping
                                // indices. Unfiltered, all three names are one list: for [a,b,a],
                                // deleting position 0 gives [b,a], then the loop removes index 1,
                                // leaving [b].
                                database.deleteWord(0, word);
                                entries.remove(position);
                                for (int i = allItems.size() - 1; i >= 0; i--) {
                                    if (word.equals(((HashMap) allItems.get(i)).get("word"))) {
                                        allItems.remove(i);
                                    }
                                }
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            return true;
                        case R.id.action_copy:
                            // Copy and share pass the translation, and they act only when the host
                            // is BookmarkActivity.
                            if (getActivity() instanceof BookmarkActivity) {
                                ((BookmarkActivity) getActivity()).copyText(translation);
                            }
                            return true;

                        case R.id.action_share:
                            if (getActivity() instanceof BookmarkActivity) {
                                ((BookmarkActivity) getActivity()).shareText(translation);
                            }
                            return true;

                        default:
                            // Unknown items return false so the popup does not consume them.
                            return false;
                    }
                });
                popupMenu.show();
            });
            return convertView;
        }

        /**
         * Following Filter's contract, performFiltering runs on a worker thread and publishResults
         * runs on the UI thread.
         */
        private class BookmarkItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // A null or empty constraint returns allItems itself rather than a copy, so items
                // goes back to the source list.
                if (constraint == null || constraint.length() == 0) {
                    result.values = allItems;
                    result.count = allItems.size();
                } else {
                    // Matching is a case-insensitive substring test on word or translation. For
                    // example, "KU" lowercases to "ku", which matches a word "Buku". Each match is
                    // copied into a new map holding only id, word and translation.
                    String filterString = constraint.toString().toLowerCase();

                    String word, translation;
                    ArrayList filteredItems = new ArrayList();

                    // The size is read once, so allItems must not change while this loop runs.
                    int total = allItems.size();
                    for (int idx = 0; idx < total; idx++) {

                        HashMap<String, String> row = (HashMap<String, String>) allItems.get(idx);
                        String id = row.get("id");
                        word = row.get("word");
                        translation = row.get("translation");

                        if (word.toLowerCase().contains(filterString) || translation.toLowerCase().contains(filterString)) {
                            HashMap<String, String> pair = new HashMap<>();
                            pair.put("id", id);
                            pair.put("word", word);
                            pair.put("translation", translation);
                            filteredItems.add(pair);
                        }
                    }

                    result.values = filteredItems;
                    result.count = filteredItems.size();
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList) results.values;
                // entries follows the results only while this adapter is still the fragment's
                // adapter. A result from an adapter replaced by an empty-query reload leaves
                // entries alone.
                if (adapter == BookmarkAdapter.this) {
                    entries = (ArrayList<HashMap<String, String>>) results.values;
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the row's views so that binding does not repeat findViewById calls.
     */
    private static class BookmarkViewHolder {

        public TextView word;
        public TextView translation;
        ImageButton actionButton;
    }
}

/*
 * Shows the bookmarks held by DictionaryDao in a searchable list with copy, share and delete
 * actions on each row, plus a menu item that clears them all. onActivityCreated loads getArabWords
 * into the bookmarks field and wraps that list in BookmarkAdapter. Search text changes run the
 * adapter's filter, and an emptied query reloads from the store and installs a new adapter. Filter
 * results replace the adapter's filteredItems and, only for the current adapter, the fragment's
 * bookmarks field. Clear-all runs DeleteBookmarksTask, which calls clearWords(1) off the main
 * thread under a progress dialog and then reloads the list the same way.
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

public class BookmarkFragment extends ListFragment implements SearchView.OnQueryTextListener {

    /**
     * Opened once in onActivityCreated and reused for reloads, row deletes and the clear-all task.
     */
    private DictionaryDao bookmarkStore;
    /**
     * Starts as the list the current adapter was built on. The current adapter's publishResults
     * swaps it for the filter's result list, so after a search it holds only the matches.
     */
    ArrayList<HashMap<String, String>> bookmarks;
    /**
     * Replaced by a new instance on every reload. publishResults compares against it by identity
     * to decide whether bookmarks may be overwritten.
     */
    private BookmarkAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // open the bookmark store
        bookmarkStore = new DictionaryDao(getActivity());
        // get the bookmark list
        bookmarks = bookmarkStore.getArabWords();

        // The same list object becomes both items and filteredItems inside the adapter, so until a
        // filter runs, all three names refer to one list.
        adapter = new BookmarkAdapter(getActivity(), bookmarks);
        this.setListAdapter(adapter);

        // configure the list view
        getListView().setFastScrollEnabled(true);
        getListView().setDivider(null);
        getListView().setDividerHeight(6);
        getListView().setSelector(android.R.color.transparent);
        getListView().setCacheColorHint(0);
        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        getListView().setFastScrollEnabled(true);

        // create an empty view for the list
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.row_empty, null);
        // add empty view to view hierarchy
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        // set the empty view for the list
        getListView().setEmptyView(emptyView);

        // tell the fragment it has an options menu
        setHasOptionsMenu(true);
    }

    // set up the search view in the options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // set up the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        // get the search view
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        // set up listener on the search view
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Every keystroke reaches onQueryTextChange. onQueryTextSubmit returns false, so
        // SearchView keeps its default submit handling.
        searchView.setOnQueryTextListener(this);
    }

    // respond to options menu click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh DictionaryDao checks isEmpty(1). An empty store only shows a toast, so the
        // confirm dialog appears only when there is something to delete.
        if (item.getItemId() == R.id.menu_clear) {
            DictionaryDao bookmark = new DictionaryDao(getActivity());
            boolean isEmptyBookmark = bookmark.isEmpty(1);
            if (isEmptyBookmark) {
                Toast.makeText(getActivity(), getString(R.string.msg_empty), Toast.LENGTH_SHORT).show();
            } else {
                showDeleteDialog();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AndiAlert);

        builder.setMessage(getString(R.string.msg_alert_delete_bookmark_eng));

        // Yes starts DeleteBookmarksTask; Later just cancels the dialog and leaves every bookmark
        // in place.
        builder.setPositiveButton(getString(R.string.btn_yes), (dialog, which) -> new DeleteBookmarksTask().execute());

        builder.setNegativeButton(getString(R.string.btn_later), (dialog, which) -> dialog.cancel());

        builder.show();
    }

    // override onQueryTextChange() - update adapter's filter as text changes
    @Override
    public boolean onQueryTextChange(String constraint) {
        // Filter work runs on a background thread and its result is posted back later, so for an
        // empty query it can arrive after the reload below.
        adapter.getFilter().filter(constraint);

        // On an empty query the old adapter's filter still publishes its result. Because adapter
        // by then points to the new instance, that late result does not overwrite bookmarks.
        // clear() empties the old list object before a fresh list from the store replaces it.
        if (constraint.equals("") || constraint.length() == 0) {
            // if query text is empty, get all bookmarks again
            bookmarks.clear();
            bookmarks = bookmarkStore.getArabWords();
            adapter = new BookmarkAdapter(getActivity(), bookmarks);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    // Display bookmark list
    private class BookmarkAdapter extends BaseAdapter implements Filterable {
        private Context context;
        private BookmarkFilter filter = new BookmarkFilter();
        /**
         * Full set of entries that the filter searches and that the row delete prunes.
         */
        private ArrayList items;
        /**
         * What the list actually shows. It starts as the same object as items and becomes the
         * filter's result list after filtering.
         */
        private ArrayList filteredItems;

        BookmarkAdapter(Context context, ArrayList data) {
            this.context = context;
            this.items = data;
            this.filteredItems = data;
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public Object getItem(int position) {
            return filteredItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BookmarkViewHolder holder;

            // Only a newly inflated row looks up its children; a recycled one reuses the holder
            // from its tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_bookmark, parent, false);
                holder = new BookmarkViewHolder();
                holder.wordView = convertView.findViewById(R.id.word);
                holder.translationView = convertView.findViewById(R.id.translation);
                holder.actionButton = convertView.findViewById(R.id.iconaction);
                convertView.setTag(holder);
            } else {
                holder = (BookmarkViewHolder) convertView.getTag();
            }

            // set the data into view by using view holder
            final HashMap bookmarkItem = (HashMap) getItem(position);
            final String word = (String) bookmarkItem.get("word");
            final String translation = (String) bookmarkItem.get("translation");
            holder.wordView.setText(word.trim());
            holder.translationView.setText(translation.trim());

            // Layout is fixed here: the word in ar.ttf at 18sp and the translation in id.ttf at
            // 16sp, with no direction switch.
            TypefaceHelper.applyFont(getActivity(), holder.wordView, "ar.ttf");
            holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            TypefaceHelper.applyFont(getActivity(), holder.translationView, "id.ttf");
            holder.translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            // actions after click the icon on the item
            holder.actionButton.setOnClickListener(v -> {
                // Each click builds a new popup anchored on the tapped button, capturing this
                // row's untrimmed word and translation.
                PopupMenu popup = new PopupMenu(context, v);
                // inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_bookmark_n_history, popup.getMenu());

                // adding click listener of popup menu item
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.action_copy:
                            // Copy and share act only when the host is a BookmarkActivity, and
                            // they pass the untrimmed translation.
                            if (getActivity() instanceof BookmarkActivity) {
                                ((BookmarkActivity) getActivity()).copyText(translation);
                            }
                            return true;
                        case R.id.action_share:
                            if (getActivity() instanceof BookmarkActivity) {
                                ((BookmarkActivity) getActivity()).shareText(translation);
                            }
                            return true;
                        case R.id.action_delete:
                            try {
                                // Deletes from store 1 by word text, then removes the tapped
                                // position from bookmarks and any entry with the same word from
                                // items. Unfiltered, these are one list, so both steps act on it
                                // together. After a search, bookmarks is the shown match list and
                                // the loop prunes the full list, so a later filter no longer finds
                                // the word.
                                bookmarkStore.deleteWord(1, word);
                                bookmarks.remove(position);
                                // The loop runs backwards so that removing index i does not shift
                                // the entries still to be checked.
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    if (word.equals(((HashMap) items.get(i)).get("word"))) {
                                        items.remove(i);
                                    }
                                }
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            return true;
                    }
                    return false;
                });
                popup.show();
            });

            return convertView;
        }

        private class BookmarkFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null or empty query returns items itself rather than a copy, so filteredItems
                // and items become the same object again.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = items;
                    filterResults.count = items.size();
                } else {
                    // Matching is a case-insensitive substring test on the word or the
                    // translation, lowercased with the default locale. Example: the query "Bu"
                    // becomes "bu" and matches a translation "buku".
                    CharSequence filterString = constraint.toString().toLowerCase();

                    ArrayList filterList = new ArrayList();
                    for (int i = 0, count = items.size(); i < count; i++) {
                        final HashMap item = (HashMap) items.get(i);
                        final String id = (String) item.get("id");
                        final String wordFull = (String) item.get("word");
                        final String translationFull = (String) item.get("translation");
                        final String word = wordFull.toLowerCase();
                        final String translation = translationFull.toLowerCase();
                        // compare if the query matches the bookmark words
                        if (word.contains(filterString) || translation.contains(filterString)) {
                            // Each match is rebuilt as a new map with the same three keys, so the
                            // result list shares its maps with items but not its list object.
                            HashMap bookmarkStruct = new HashMap();
                            bookmarkStruct.put("id", id);
                            bookmarkStruct.put("word", wordFull);
                            bookmarkStruct.put("translation", translationFull);
                            // adding this matched bookmark to a new filter list
                            filterList.add(bookmarkStruct);
                        }
                    }

                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after filtering. Only the adapter the fragment currently
                // holds updates bookmarks, so a replaced adapter's late result cannot overwrite a
                // freshly reloaded list.
                filteredItems = (ArrayList) results.values;
                if (adapter == BookmarkAdapter.this) {
                    bookmarks = (ArrayList) results.values;
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The task is an inner class so it can reach bookmarkStore and the fragment. The annotation
     * silences the lint warning about it holding that reference.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteBookmarksTask extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute; doInBackground also uses its context to look up the result
         * message.
         */
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... str) {
            try {
                // Runs off the main thread, and the string returned here becomes the toast text in
                // onPostExecute.
                bookmarkStore.clearWords(1);
                return progressDialog.getContext().getString(R.string.msg_success_delete_list);
            } catch (Exception e) {
                e.getMessage();
                return progressDialog.getContext().getString(R.string.msg_fail_delete_list);
            }
        }

        @Override
        protected void onPreExecute() {
            // show the dialog
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());

            progressDialog.setMessage(getString(R.string.msg_deleting_list));
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Once the fragment is detached, the dialog, the reload and the toast are all skipped.
            if (getActivity() == null) {
                return;
            }
            // close the dialog
            if ((!getActivity().isFinishing()) && (progressDialog != null && progressDialog.isShowing())) {
                progressDialog.dismiss();
            }

            // reload the bookmark list
            bookmarks.clear();
            bookmarks = bookmarkStore.getArabWords();
            adapter = new BookmarkAdapter(getActivity(), bookmarks);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();

            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }
    }

    // create view holder to keep reference to the item views
    private static class BookmarkViewHolder {
        /**
         * Child views of one bookmark row, cached in the row's tag at inflation.
         */
        public TextView wordView;
        public TextView translationView;
        ImageButton actionButton;
    }

}

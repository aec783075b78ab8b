/*
 * Shows the lang=0 search history from HistoryDao as a filterable list, with a search box, per-row
 * copy, share and delete actions, and a confirmed clear-all. The fragment's items list and adapter
 * are shared state: onQueryTextChange, the row delete action, the filter's publishResults and
 * DeleteAllTask all read or replace them. An empty query or a finished clear reloads items from
 * the database and installs a fresh adapter. HistoryAdapter keeps a source list for filtering and
 * a visible list for display, which start as the same list. Clearing runs the delete on an
 * AsyncTask behind a progress dialog and refreshes the list on the UI thread afterwards.
 */
package com.prirovio.kamusarab.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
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

import com.prirovio.kamusarab.HistoryActivity;
import com.prirovio.kamusarab.R;
import com.prirovio.kamusarab.database.HistoryDao;
import com.prirovio.kamusarab.util.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryFragment extends ListFragment implements SearchView.OnQueryTextListener{

    /**
     * Rows currently backing the fragment. publishResults may point this at a filtered list, and
     * reloads replace it with a fresh database read.
     */
    private ArrayList<HashMap<String, String>> items;
    private HistoryDao database;
    /**
     * The adapter currently installed. HistoryFilter compares itself against this to decide
     * whether its results should also replace items.
     */
    private HistoryAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        database = new HistoryDao(getActivity());
        items = database.getIndHistory();
        adapter = new HistoryAdapter(getActivity(), items);
        setListAdapter(adapter);

        //--enable fast scroller
        getListView().setFastScrollEnabled(true);
        // setDivider(null) resets the divider height to zero, so the 6 pixel height must be set
        // after it to keep the gap between rows.
        getListView().setDivider(null);
        getListView().setDividerHeight(6);
        getListView().setSelector(android.R.color.transparent);
        getListView().setCacheColorHint(0);
        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        getListView().setFastScrollEnabled(true);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The empty view is added to the list's parent because setEmptyView only switches
        // visibility and does not attach the view to any layout.
        View empty = inflater.inflate(R.layout.row_empty, null);
        ((ViewGroup) getListView().getParent()).addView(empty);
        getListView().setEmptyView(empty);

        //--show search button in action bar
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Nothing is inflated here, so R.id.menu_search must already be in the menu. The
        // SearchView is bound to the host activity's searchable configuration and reports typing
        // to this fragment.
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Uses its own HistoryDao instance. Only lang=0 history is checked, matching what the list
        // shows and what DeleteAllTask clears.
        if (item.getItemId() == R.id.menu_clear) {
            HistoryDao database = new HistoryDao(getActivity());
            if (database.isEmpty(0)) {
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
        // Filtering runs asynchronously on the current adapter. For an empty query the list is
        // rebuilt from the database with a new adapter, so the full history returns even though
        // earlier filtering left items pointing at a filtered list. The old adapter's pending
        // result then no longer matches adapter, so HistoryFilter does not overwrite items.
        adapter.getFilter().filter(query);
        if (query.equals("") || query.length() == 0) {
            items.clear();
            items = database.getIndHistory();
            adapter = new HistoryAdapter(getActivity(), items);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    private void showDeleteDialog() {
        // Yes starts DeleteAllTask; Later only cancels the dialog and keeps the history.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AndiAlert);
        builder.setMessage(getString(R.string.msg_alert_delete_history_ind));
        builder.setPositiveButton(getString(R.string.btn_yes), (dialog, which) ->
                new DeleteAllTask().execute());
        builder.setNegativeButton(getString(R.string.btn_later), (dialog, which) ->
                dialog.cancel());
        builder.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Holds a row's views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {

        public TextView wordView;
        public TextView translationView;
        ImageButton actionButton;
    }

    private class HistoryAdapter extends BaseAdapter implements Filterable{

        /**
         * items is the source that HistoryFilter searches and visibleItems is what the list
         * displays. Both start as the list passed in.
         */
        private ArrayList items;
        private ArrayList visibleItems;
        private Filter filter = new HistoryFilter();

        private Context context;

        HistoryAdapter(Context context, ArrayList items){

            this.context = context;
            this.items = items;
            this.visibleItems = items;
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Filter getFilter() { return filter;
        }

        @Override
        public Object getItem(int position) { return visibleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change when filtering or deletion moves
            // rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_history, parent, false);
                holder = new ViewHolder();
                //--text view
                holder.wordView = convertView.findViewById(R.id.word);
                holder.translationView = convertView.findViewById(R.id.translation);
                //--image action
                holder.actionButton = convertView.findViewById(R.id.iconaction);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, String> hashMap = (HashMap<String, String>) getItem(position);

            final String word = hashMap.get("word");
            final String translation = hashMap.get("translation");

            holder.wordView.setText(word.trim());
            holder.translationView.setText(translation.trim());

            // Fonts and sizes are set on every bind, the word in id.ttf at 16sp and the
            // translation in ar.ttf at 18sp, so recycled rows keep the same look.
            TypefaceHelper.applyFont(getActivity(), holder.wordView, "id.ttf");
            holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TypefaceHelper.applyFont(getActivity(), holder.translationView,"ar.ttf");
            holder.translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            //--image action
            holder.actionButton.setOnClickListener(v -> {
                    // word, translation and position are captured when the row is bound, so the
                    // popup acts on the row as it was at that moment.
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.popup_bookmark_n_history, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.action_copy:
                            if (getActivity() instanceof HistoryActivity){
                                ((HistoryActivity) getActivity()).copyText(translation);
                            }
                            return true;
                        case R.id.action_share:
                            if (getActivity() instanceof HistoryActivity){
                                ((HistoryActivity) getActivity()).shareText(translation);
                            }
                            return true;
                        case R.id.action_delete:
                            try {
                                // Deletes every history row with this word in either language and
                                // drops the entry at this position from the fragment's items. It
                                // then walks the adapter's own items backwards, removing any entry
                                // with the same word, so removals do not shift entries still to be
                                // checked.
                                database.deleteWord(word);
                                HistoryFragment.this.items.remove(position);
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    if (word.equals(((HashMap) items.get(i)).get("word"))) {
                                        items.remove(i);
                                    }
                                }
                                notifyDataSetChanged();
                            } catch (Exception e){
                                // Any failure is swallowed, and the popup still reports the click
                                // as handled.
                                e.getMessage();
                            }
                            return true;
                        default:
                            return false;
                    }
                });
                    popup.show();
            });
            return convertView;
        }

        private class HistoryFilter extends Filter{

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs off the UI thread. An empty constraint passes the whole source list
                // through. Otherwise a case-insensitive substring match on word or translation
                // copies matching rows into new maps of id, word and translation, leaving lang
                // out. Example: "KA" becomes "ka" and keeps a row whose word is "Kamus".
                FilterResults filterResults = new FilterResults();
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = items;
                    filterResults.count = items.size();
                }else {
                    String filterString = constraint.toString().toLowerCase();
                    ArrayList<HashMap<String, String>> filteredItems = new ArrayList<>();
                    int iCounter = items.size();
                    for (int iLoop=0; iLoop<iCounter; iLoop++){
                        HashMap<String, String> row = (HashMap<String, String>) items.get(iLoop);

                        String id = row.get("id");
                        String word = row.get("word");
                        String translation = row.get("translation");

                        if (word.toLowerCase().contains(filterString) || translation.toLowerCase().contains(filterString)){
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("id", id);
                            hashMap.put("word", word);
                            hashMap.put("translation", translation);
                            filteredItems.add(hashMap);
                        }
                    }
                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. The fragment's items is replaced only while this adapter
                // is still the installed one, so a result that arrives after onQueryTextChange or
                // DeleteAllTask has swapped adapters cannot overwrite the reloaded list.
                visibleItems = (ArrayList) results.values;
                if (adapter == HistoryAdapter.this) {
                    HistoryFragment.this.items = (ArrayList) results.values;
                }
                notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteAllTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread after onPreExecute, so progressDialog is already set and its
            // context resolves the result message.
            try {
                database.clearHistory(0);
                return progressDialog.getContext().getString(R.string.msg_success_delete_list);
            } catch (Exception e) {
                e.getMessage();
                return progressDialog.getContext().getString(R.string.msg_fail_delete_list);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by touching outside it or by the back key; only
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.msg_deleting_list));
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Stops if the fragment has been detached, since getActivity would be null for the
            // reload and the toast.
            if (getActivity() == null) {
                return;
            }
            if (!getActivity().isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Rebuilds the list from the database with a new adapter, which drops any active
            // filter, then shows the message returned from doInBackground.
            items.clear();
            items = database.getIndHistory();
            adapter = new HistoryAdapter(getActivity(), items);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();

            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }
    }
}

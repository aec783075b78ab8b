/*
 * Runs the main dictionary screen: it unpacks bundled database files on first launch, then
 * searches them offline as the user types and falls back to an online translation request when
 * nothing matches. On first run, onCreate finds the data files missing, unzips them on a
 * background thread and relaunches itself through messageHandler, so full setup happens only on
 * the second pass. After setup, text changes flow through a debounced RxTextView stream into
 * DictionaryLookup, and the result decides which of the offline list, history list and online
 * result panel is visible. The shared language field (0 or 1) picks the search direction, the
 * online language pair, the speech locale and the bookmark and history type, and it persists
 * across launches. Background threads for extraction and the update check hand their results back
 * to the main thread through Handlers.
 */
package com.prirovio.kamusarab;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prirovio.kamusarab.adapter.HistoryAdapter;
import com.prirovio.kamusarab.adapter.OfflineAdapter;
import com.prirovio.kamusarab.database.DictionaryDao;
import com.prirovio.kamusarab.database.DictionaryLookup;
import com.prirovio.kamusarab.database.HistoryDao;
import com.prirovio.kamusarab.util.ApiConfig;
import com.prirovio.kamusarab.util.HttpHelper;
import com.prirovio.kamusarab.util.KeyValidator;
import com.prirovio.kamusarab.util.TypefaceHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Activity that also handles drawer navigation clicks. Most view fields are assigned in onCreate
 * and are read by later callbacks, so onCreate must have run first.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Context context = this;
    private HistoryAdapter historyAdapter;
    private FloatingActionButton translateButton;
    private ScrollView resultScroll;
    private RelativeLayout actionLayout;
    private TextView resultText;
    private EditText queryInput;
    private TextView fromLabel;
    private TextView toLabel;
    private ImageButton clearButton;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Only created when the data files exist, so it stays null during the first-run extraction
     * pass.
     */
    private DictionaryLookup dictionaryLookup;
    /**
     * Latest offline lookup result, replaced on each debounced text change and read again by the
     * speech result callback.
     */
    private ArrayList<HashMap<String, String>> searchResults;
    private File offlineFile;
    /**
     * Ends with a separator, so file names are appended to it directly, for example dataPath +
     * "offline".
     */
    private String dataPath;
    /**
     * 0 or 1. It selects the lookup method, the online language pair, the speech locale and the
     * type saved with bookmarks and history, and is stored under "positionSelected".
     */
    private int language = 0;
    private DictionaryDao bookmarkStore;
    private HistoryDao historyStore;
    private NavigationView navView;
    private RelativeLayout offlineLayout;
    private ListView offlineList;
    private RelativeLayout historyLayout;
    private ListView historyList;
    private AdView adView;
    private ArrayList<HashMap<String, String>> historyItems;
    private SharedPreferences preferences;
    /**
     * When true, the next onResume clears the query so a stale search is not shown after coming
     * back from another screen.
     */
    private boolean returningFromNav;
    /**
     * Set by the first back press and reset after 2000 ms; a second press inside that window
     * leaves the screen.
     */
    private boolean backPressedOnce = false;
    /**
     * Created on the main thread just before updateCheckThread starts, so the update dialog it
     * posts runs on the UI thread.
     */
    private Handler updateHandler;

    /**
     * Handles the speech recogniser result for request code 1. It puts the first recognised phrase
     * into the query box, then waits 300 ms before reading searchResults. The debounced text
     * stream fires 200 ms after the text changes, so the wait lets that lookup replace the results
     * for the new phrase first. If the lookup found nothing, an online translation runs, but only
     * when a network is available.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!result.isEmpty()) {
                final String queryStr = result.get(0);
                queryInput.setText(queryStr.trim());
                new Handler().postDelayed(() -> {
                    historyLayout.setVisibility(View.GONE);
                    if (searchResults.size() > 0) {
                        OfflineAdapter offlineAdapter = new OfflineAdapter(MainActivity.this, searchResults, getLanguage());
                        offlineList.setAdapter(offlineAdapter);
                        resultScroll.setVisibility(View.GONE);
                        offlineLayout.setVisibility(View.VISIBLE);
                    } else {
                        offlineLayout.setVisibility(View.GONE);
                        if (isOnline()) {
                            String langMode = getLanguage() == 0 ? ApiConfig.langIdAr : ApiConfig.langArId;
                            new translateOnline().execute(langMode, queryStr);
                        } else {
                            showMessage(getString(R.string.no_internet_connection));
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Receives the outcome of extractThread on the main thread, because a Handler created during
     * field initialisation binds to the activity's looper. Code 10 means the unzip finished: the
     * dialog closes and the activity relaunches so onCreate sees the files. Code 1 means it
     * failed: only the dialog closes.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 10) {
                progressDialog.dismiss();
                restartActivity();
            } else if (message.what == 1) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Unzips the data.zip asset into dataPath entry by entry. Directory entries are created with
     * mkdirs, and file entries are copied in 2048-byte chunks until read returns -1. Any exception
     * ends the loop and reports code 1. A Thread can only be started once, so startExtraction must
     * run at most once per activity instance.
     */
    private Thread extractThread = new Thread() {
        @Override
        public void run() {
            try {
                File directory = new File(dataPath);

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                ZipInputStream is = new ZipInputStream(getAssets().open("data.zip"));
                ZipEntry ze;
                // Each entry name is joined onto dataPath as given, so an entry "offline" becomes
                // dataPath + "offline", which is exactly what onCreate checks for.
                while ((ze = is.getNextEntry()) != null) {
                    String fileName = ze.getName();
                    String filePath = dataPath + fileName;

                    File fileDir = new File(filePath);
                    if (!ze.isDirectory()) {
                        FileOutputStream fOut = new FileOutputStream(filePath);
                        BufferedOutputStream bufferOut = new BufferedOutputStream(fOut, 2048);
                        byte[] buffer = new byte[2048];
                        int len;
                        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                            bufferOut.write(buffer, 0, len);
                        }

                        bufferOut.flush();
                        bufferOut.close();
                    } else {
                        fileDir.mkdirs();
                    }
                    // Closing the entry moves the stream on so the next getNextEntry starts at the
                    // following entry.
                    is.closeEntry();
                }

                is.close();

                // Only reached after every entry has been written, so the relaunch never happens
                // with half-copied files.
                messageHandler.sendEmptyMessage(10);

            } catch (Exception e) {
                messageHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Fetches a JSON document from the remote check URL and reads the integer stored under the
     * package name. It records the check time, and if the number is above 30 it posts the update
     * dialog to the main thread. For example, 31 shows the dialog and 30 does not. A null response
     * or a JSON error leaves lastUpdateTime unchanged, so the check runs again on the next launch.
     */
    private Thread updateCheckThread = new Thread() {
        @Override
        public void run() {
            if (isOnline()) {
                String response = HttpHelper.getRequest(ApiConfig.remoteCheckUrl + "?success=true");
                if (response != null) {
                    try {
                        JSONObject jsonResult = new JSONObject(response);
                        int versionRemote = jsonResult.getInt("com.prirovio.kamusarab");

                        // The timestamp is saved only after the response parses and holds the
                        // version key, which makes a failed or garbled check retry sooner than two
                        // days later.
                        SharedPreferences.Editor prefEditor = preferences.edit();
                        prefEditor.putLong("lastUpdateTime", System.currentTimeMillis());
                        prefEditor.apply();

                        if (versionRemote > 30) {
                            // Skips the dialog if the activity is already closing, because showing
                            // a dialog on a finishing activity can fail.
                            if (!isFinishing()) {
                                updateHandler.post(updateDialog);
                            }
                        }
                    } catch (JSONException ex) {
                        ex.getMessage();
                    }
                }
            }
        }
    };

    /**
     * Builds a non-cancelable update prompt. The positive button opens the app's store page
     * through a market details URI and shows a message if no app can handle that intent. The
     * negative button just dismisses the prompt.
     */
    private Runnable updateDialog = () -> new AlertDialog.Builder(MainActivity.this, R.style.AndiAlert)
            .setIcon(R.drawable.ic_info)
            .setCancelable(false)
            .setTitle(getString(R.string.update_title))
            .setMessage(getString(R.string.update_description))
            .setPositiveButton(getString(R.string.update_button_yes), (dialog, which) -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.prirovio.kamusarab")));
                } catch (ActivityNotFoundException anf) {
                    showMessage(getString(R.string.msg_gp_not_found));
                }
            }).setNegativeButton(getString(R.string.update_button_later), (dialog, which) -> dialog.dismiss()).show();

    /**
     * Back handling has three steps: close the drawer if it is open, otherwise hide an open online
     * result and clear the query, otherwise require a second press within two seconds before the
     * default behaviour runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (resultScroll.getVisibility() == View.VISIBLE) {
            queryInput.getText().clear();
            resultScroll.setVisibility(View.GONE);
        } else {
            if (!backPressedOnce) {
                backPressedOnce = true;
                showMessage(getString(R.string.msg_back_press_home_twice));
                new Handler().postDelayed(() -> backPressedOnce = false, 2000);
            } else {
                try {
                    super.onBackPressed();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Public click handler that opens HistoryActivity without transition animations. It sets
     * returningFromNav so the query box is cleared when this screen resumes.
     */
    public void onClick(View view) {
        returningFromNav = true;
        overridePendingTransition(0, 0);
        startActivity(new Intent(this, HistoryActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Sets up the toolbar, drawer and views, then checks whether both extracted data files exist.
     * If either is missing it starts extraction and stops there, leaving the text stream, switch
     * button, ads, key validation and update check for the relaunched instance. Otherwise it
     * applies the saved language and wires up the rest of the screen.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Set so the first onResume clears any text the system restored into the query box.
        returningFromNav = true;
        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        navView.setCheckedItem(R.id.nav_kamus);

        fromLabel = findViewById(R.id.tFrom);
        toLabel = findViewById(R.id.tTo);
        ImageButton bSwitch = findViewById(R.id.bSwitch);

        //OFFLINE MODE
        offlineLayout = findViewById(R.id.contentResultOffline);
        offlineList = findViewById(R.id.listOffline);
        historyLayout = findViewById(R.id.contentResultHistory);
        historyList = findViewById(R.id.listHistory);
        queryInput = findViewById(R.id.editQuery);
        translateButton = findViewById(R.id.bTranslate);

        //RESULT ONLINE MODE
        resultScroll = findViewById(R.id.hasilOnline);
        actionLayout = findViewById(R.id.actionOnline);
        resultText = findViewById(R.id.tvTranslateResult);
        progressBar = findViewById(R.id.progressTranslateOnline);
        // The colour filter is cosmetic, so any failure to tint the progress drawable is swallowed
        // and setup continues.
        try {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            ex.getMessage();
        }

        // Points at the app's own databases folder, where the extracted files live and where they
        // are checked for below.
        dataPath = getApplicationInfo().dataDir + File.separator + "databases" + File.separator;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Restores the last chosen direction and defaults to 0 on a fresh install.
        language = preferences.getInt("positionSelected", 0);

        clearButton = findViewById(R.id.actionClear);
        // Clearing hides the translate button and re-applies the current language. That resets the
        // result panels and shows the history list if there is any.
        clearButton.setOnClickListener(v -> {
            translateButton.hide();
            queryInput.setText("");
            setLanguage(getLanguage());
        });

        ImageButton bSpeech = findViewById(R.id.actionSpeech);
        // Starts speech input with request code 1, which onActivityResult matches. The query is
        // cleared only if the recogniser activity actually starts.
        bSpeech.setOnClickListener(v -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Language 0 asks the recogniser for the "id-ID" locale and language 1 for "ar-SA".
            if (getLanguage() == 0) {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "id-ID");
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-SA");
            }
            try {
                startActivityForResult(intent, 1);
                queryInput.setText("");
            } catch (ActivityNotFoundException ex) {
                showMessage(getString(R.string.device_not_support_speech));
            }
        });

        ImageButton bookmarkButton = findViewById(R.id.rowBookmark);
        // Bookmarks the current query together with whatever the online result panel shows.
        bookmarkButton.setOnClickListener(v -> saveBookmark(queryInput.getText().toString(), resultText.getText().toString()));

        ImageButton copyButton = findViewById(R.id.rowCopy);
        copyButton.setOnClickListener(v -> copyText(resultText.getText().toString()));

        ImageButton shareButton = findViewById(R.id.rowShare);
        shareButton.setOnClickListener(v -> shareText(resultText.getText().toString()));

        //OTHER
        historyStore = new HistoryDao(this);
        bookmarkStore = new DictionaryDao(this);

        // Both the offline file and the db3 file must exist. Checking only one would let a partial
        // extraction skip re-running.
        offlineFile = new File(dataPath + "offline");
        File onlineFile = new File(dataPath + "db3");

        if (!offlineFile.exists() || !onlineFile.exists()) {
            startExtraction();
        } else {
            // Must run before the text stream is subscribed, because it creates historyAdapter,
            // which the subscriber reads on empty input.
            setLanguage(language);
            dictionaryLookup = new DictionaryLookup(this);

            // Toggles language between 0 and 1. setLanguage also saves the choice and resets the
            // visible panels.
            bSwitch.setOnClickListener(view -> {
                if (language == 0) {
                    setLanguage(1);
                } else {
                    setLanguage(0);
                }
            });

            bookmarkStore = new DictionaryDao(MainActivity.this);
            // Emits the query text on every change, including the initial value. The filter step
            // always returns true; it is used only to update the clear button right away, before
            // the debounce delay.
            RxTextView.textChanges(queryInput)
                    .map(CharSequence::toString)
                    .filter(text -> {
                        if (text.length() >= 1) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    })
                    .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(text -> {
                        // The lookup method follows the current language: 0 searches the
                        // Indonesian side and 1 the Arabic side.
                        if (language == 0) {
                            //Search result for Indonesian
                            searchResults = dictionaryLookup.searchIndonesian(text);
                        } else {
                            //Search result for Arabic
                            searchResults = dictionaryLookup.searchArabic(text);
                        }

                        // Starts from a state with no history and no online result, then shows
                        // either the offline matches or, when there are none, the translate button
                        // or the history.
                        historyLayout.setVisibility(View.GONE);
                        resultScroll.setVisibility(View.GONE);

                        // With offline matches, the online translate button is hidden because the
                        // local result is shown instead.
                        if (searchResults.size() > 0) {
                            offlineLayout.setVisibility(View.VISIBLE);
                            OfflineAdapter offlineAdapter = new OfflineAdapter(MainActivity.this, searchResults, getLanguage());
                            offlineList.setAdapter(offlineAdapter);
                            translateButton.hide();
                        } else {
                            offlineLayout.setVisibility(View.GONE);
                            // With no matches, the translate button appears only for non-empty
                            // text, so an empty query can't be sent online.
                            if (text.length() == 0) {
                                translateButton.hide();
                            } else {
                                translateButton.show();
                            }

                            // The history list comes back only when the box is empty and there is
                            // at least one saved entry.
                            if (text.length() == 0 && historyAdapter.getCount() > 0) {
                                historyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

            //Implementation Ads
            adView = findViewById(R.id.bannerAdsHome);
            // The ads SDK is initialised only on the full setup pass, so adView stays null during
            // extraction. The lifecycle methods rely on that and check for null.
            MobileAds.initialize(this, getString(R.string.google_ads_app_id));
            AdRequest adRequest = new AdRequest.Builder().build();

            // Keeps the banner hidden unless an ad actually loads.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);

            // Key validation runs on its own background thread and only when a network is
            // available.
            if (isOnline()) {
                KeyValidator validator = new KeyValidator(this);
                Thread validateThread = new Thread(validator);
                validateThread.start();
            }

            // Check for a newer version at most every two days
            long lastUpdateDate = preferences.getLong("lastUpdateTime", 0);
            // Two days is 1000 × 60 × 60 × 24 × 2 = 172,800,000 ms, which fits in an int. With the
            // default 0, the check always runs on the first launch.
            if ((lastUpdateDate + (1000 * 60 * 60 * 24 * 2)) < System.currentTimeMillis()) {
                updateHandler = new Handler();
                updateCheckThread.start();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Releases the banner before the activity is torn down. adView is null when the activity only
     * ran extraction.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Bookmark and history items open their screens without animations and set returningFromNav so
     * the query is cleared on return. The dictionary item does nothing. Every item then closes the
     * drawer.
     */
    @Override
    public boolean onNavigationItemSelected(final @NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_kamus:
                break;
            case R.id.nav_bookmark:
                returningFromNav = true;
                overridePendingTransition(0, 0);
                startActivity(new Intent(MainActivity.this, BookmarkActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_history:
                returningFromNav = true;
                overridePendingTransition(0, 0);
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_other_app:
                showOtherApps();
                break;
            case R.id.nav_info_app:
                showAppInfo();
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //ActionBar Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The rate item is handled here; all other items go to the default handling.
        int id = item.getItemId();

        if (id == R.id.menu_rate) {
            rateApp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the banner with the activity; the null check covers the extraction pass.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Re-checks the dictionary item in the drawer and resumes the banner. Once the data exists, it
     * clears a stale query after navigation and reloads the history list, so entries added on
     * other screens show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (navView.isEnabled()) {
            navView.setCheckedItem(R.id.nav_kamus);
        }

        if (adView != null) {
            adView.resume();
        }

        // The offline file is missing during the first-run extraction, and history is not reloaded
        // then.
        if (offlineFile.exists()) {
            if (returningFromNav) {
                if (queryInput.getText().length() > 0) {
                    // Setting empty text goes through the debounced stream, which then shows the
                    // history list if there are entries.
                    queryInput.setText("");
                }
                returningFromNav = false;
            }

            historyItems = historyStore.getRecentHistory();
            historyAdapter = new HistoryAdapter(MainActivity.this, historyItems);
            historyList.setAdapter(historyAdapter);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then starts extractThread from a new helper thread.
     * messageHandler closes the dialog when the unzip ends, whether it succeeded or failed.
     */
    private void startExtraction() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_description));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(() -> extractThread.start()).start();
    }

    private int getLanguage() {
        return language;
    }

    /**
     * Reports true for a network that is connected or still connecting. A null ConnectivityManager
     * or no active network counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Relaunches this activity with CLEAR_TOP and no animation, so a fresh onCreate runs and finds
     * the extracted files.
     */
    private void restartActivity() {
        overridePendingTransition(0, 0);

        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Online translation task. Its arguments are the language pair at index 0 and the raw query at
     * index 1. The background step returns 1 on success and 0 on failure, and translation holds
     * the text only after a success.
     */
    @SuppressLint("StaticFieldLeak")
    private class translateOnline extends AsyncTask<String, Void, Integer> {

        private String translation = "";

        /**
         * Runs on the main thread before the request. It disables the translate button to stop
         * overlapping requests, shows the result panel with a loading message in the id.ttf font
         * at 18 sp, and hides the bookmark, copy and share row until a result arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            translateButton.setEnabled(false);
            resultScroll.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            resultText.setText(context.getString(R.string.message_loading_translate));
            TypefaceHelper.applyFont(context, resultText, "id.ttf");
            resultText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * URL-encodes the query, then tries keys in order: the last key that worked, then keys 1
         * to 5. A null response or a non-200 code moves on to the next key. A JSON parse error
         * returns 0 at once. The first success stores its key so the next request tries it first.
         */
        @Override
        protected Integer doInBackground(String... strings) {
            String textEncoded;
            try {
                textEncoded = URLEncoder.encode(strings[1], "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
                return 0;
            }

            SharedPreferences.Editor prefEditor = preferences.edit();
            // Defaults to key 1 when no key has been saved yet, so on first use key 1 is tried
            // twice.
            String lastKey = preferences.getString("bingKey", ApiConfig.apiKey1);

            //Try last used key
            String response = HttpHelper.postRequest(ApiConfig.translateUrl + "?key=" + lastKey + "&lang=" + strings[0] + "&text=" + textEncoded);
            if (response != null) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    if (jsonResult.getInt("code") == 200) {
                        // The "text" value is read as a string, which gives the JSON array form.
                        // Removing the bracket-and-quote pairs and turning literal backslash-n
                        // into real newlines leaves the plain text, so ["salam"] becomes salam.
                        translation = jsonResult.getString("text").replace("\"]", "").replace("[\"", "").replace("\\n", "\n");
                        prefEditor.putString("bingKey", lastKey);
                        prefEditor.apply();
                        return 1;
                    }
                } catch (JSONException ex) {
                    ex.getMessage();
                    return 0;
                }
            }

            //Try key #1
            response = HttpHelper.postRequest(ApiConfig.translateUrl + "?key=" + ApiConfig.apiKey1 + "&lang=" + strings[0] + "&text=" + textEncoded);
            if (response != null) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    if (jsonResult.getInt("code") == 200) {
                        translation = jsonResult.getString("text").replace("\"]", "").replace("[\"", "").replace("\\n", "\n");
                        prefEditor.putString("bingKey", ApiConfig.apiKey1);
                        prefEditor.apply();
                        return 1;
                    }
                } catch (JSONException ex) {
                    ex.getMessage();
                    return 0;
                }
            }

            //Try key #2
            response = HttpHelper.postRequest(ApiConfig.translateUrl + "?key=" + ApiConfig.apiKey2 + "&lang=" + strings[0] + "&text=" + textEncoded);
            if (response != null) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    if (jsonResult.getInt("code") == 200) {
                        translation = jsonResult.getString("text").replace("\"]", "").replace("[\"", "").replace("\\n", "\n");
                        prefEditor.putString("bingKey", ApiConfig.apiKey2);
                        prefEditor.apply();
                        return 1;
                    }
                } catch (JSONException ex) {
                    ex.getMessage();
                    return 0;
                }
            }

            //Try key #3
            response = HttpHelper.postRequest(ApiConfig.translateUrl + "?key=" + ApiConfig.apiKey3 + "&lang=" + strings[0] + "&text=" + textEncoded);
            if (response != null) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    if (jsonResult.getInt("code") == 200) {
                        translation = jsonResult.getString("text").replace("\"]", "").replace("[\"", "").replace("\\n", "\n");
                        prefEditor.putString("bingKey", ApiConfig.apiKey3);
                        prefEditor.apply();
                        return 1;
                    }
                } catch (JSONException ex) {
                    ex.getMessage();
                    return 0;
                }
            }

            //Try key #4
            response = HttpHelper.postRequest(ApiConfig.translateUrl + "?key=" + ApiConfig.apiKey4 + "&lang=" + strings[0] + "&text=" + textEncoded);
            if (response != null) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    if (jsonResult.getInt("code") == 200) {
                        translation = jsonResult.getString("text").replace("\"]", "").replace("[\"", "").replace("\\n", "\n");
                        prefEditor.putString("bingKey", ApiConfig.apiKey4);
                        prefEditor.apply();
                        return 1;
                    }
                } catch (JSONException ex) {
                    ex.getMessage();
                    return 0;
                }
            }

            //Try key #5
            response = HttpHelper.postRequest(ApiConfig.translateUrl + "?key=" + ApiConfig.apiKey5 + "&lang=" + strings[0] + "&text=" + textEncoded);
            if (response != null) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    if (jsonResult.getInt("code") == 200) {
                        translation = jsonResult.getString("text").replace("\"]", "").replace("[\"", "").replace("\\n", "\n");
                        prefEditor.putString("bingKey", ApiConfig.apiKey5);
                        prefEditor.apply();
                        return 1;
                    }
                } catch (JSONException ex) {
                    ex.getMessage();
                    return 0;
                }
            }

            // All six attempts gave no usable answer.
            return 0;
        }

        /**
         * Runs on the main thread. It re-enables the translate button and hides the spinner. A
         * failure hides the result panel with a busy message. A success shows the result, saves it
         * to history and refreshes the history list.
         */
        @Override
        protected void onPostExecute(Integer success) {
            super.onPostExecute(success);

            translateButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);

            if (translation.equals("") && success == 0) {
                showMessage(getString(R.string.message_server_busy));
                resultScroll.setVisibility(View.GONE);
            } else if (success == 1) {
                actionLayout.setVisibility(View.VISIBLE);

                offlineLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);

                String query = queryInput.getText().toString().trim();
                translation = translation.trim();
                // For language 0 the result is shown in the ar.ttf font at 22 sp. Otherwise the
                // id.ttf font and 18 sp from onPreExecute stay.
                if (getLanguage() == 0) {
                    TypefaceHelper.applyFont(context, resultText, "ar.ttf");
                    resultText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
                resultText.setText(translation);

                try {
                    // A failed history write is ignored so the translation still shows.
                    historyStore.saveWord(getLanguage(), query, translation);
                } catch (Exception ex) {
                    ex.getMessage();
                }

                historyItems = historyStore.getRecentHistory();
                historyAdapter = new HistoryAdapter(MainActivity.this, historyItems);
                historyList.setAdapter(historyAdapter);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies direction 0 or 1. It hides the result panels, sets the hint and the from and to
     * labels, and saves the choice. It also re-binds the translate button and reloads history. Any
     * value other than 0 is treated as 1.
     */
    private void setLanguage(int mode) {
        resultScroll.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);

        if (mode == 0) {
            queryInput.setHint(getString(R.string.hint_ind));
            language = 0;
            fromLabel.setText(getString(R.string.textID));
            toLabel.setText(getString(R.string.textEnglish));
        } else {
            queryInput.setHint(getString(R.string.hint_eng));
            language = 1;
            fromLabel.setText(getString(R.string.textEnglish));
            toLabel.setText(getString(R.string.textID));
        }

        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putInt("positionSelected", mode);
        prefEditor.apply();

        // The listener is replaced on each call. It hides the keyboard, then starts an online
        // translation of the current text using the language pair for the current direction, or
        // shows a message when offline.
        translateButton.setOnClickListener(view -> {
            View viewFocus = getCurrentFocus();
            if (viewFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }
            }

            if (isOnline()) {
                String langMode = getLanguage() == 0 ? ApiConfig.langIdAr : ApiConfig.langArId;
                new translateOnline().execute(langMode, queryInput.getText().toString());
            } else {
                showMessage(getString(R.string.no_internet_connection));
            }
        });

        // This also creates historyAdapter, which the text stream reads when the query becomes
        // empty.
        historyItems = historyStore.getRecentHistory();
        historyAdapter = new HistoryAdapter(MainActivity.this, historyItems);
        historyList.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();

        // The history list is shown only for an empty query with at least one entry. An empty
        // query also hides the translate button.
        if (queryInput.getText().toString().length() > 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            translateButton.hide();
            if (historyItems.size() == 0) {
                historyLayout.setVisibility(View.GONE);
            } else {
                historyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Public so other classes can hide the history list.
     */
    public void hideHistory() {
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * Saves the query and result as a bookmark tagged with the current language, 0 or 1, and shows
     * a success or failure message depending on whether saveWord throws.
     */
    public void saveBookmark(String query, String result) {
        if (language == 0) {
            try {
                bookmarkStore.saveWord(0, query, result);
                showMessage(getString(R.string.msg_success_insert_bookmark));
            } catch (Exception e) {
                showMessage(getString(R.string.msg_fail_insert_bookmark));
            }
        } else {
            try {
                bookmarkStore.saveWord(1, query, result);
                showMessage(getString(R.string.msg_success_insert_bookmark));
            } catch (Exception e) {
                showMessage(getString(R.string.msg_fail_insert_bookmark));
            }
        }
    }
}

/*
 * Robolectric tests that drive MainActivity against a local StandInServer and then check the
 * screen, toasts, dialogs, shared preferences and the history and bookmark stores. Each test
 * starts the server first, on Screens.PORT, with the latest version it reports and the keys it
 * accepts. Screens.start then opens the activity from the launcher, waits for the restart intent
 * it fires, and builds a second activity from that intent. Every wait idles the main looper in
 * Screens.await, up to 400 polls 25 ms apart. The expected translations are the server's
 * word-by-word output from its word list.
 */
package com.prirovio.kamusarab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prirovio.kamusarab.database.DictionaryDao;
import com.prirovio.kamusarab.database.HistoryDao;
import com.prirovio.kamusarab.util.ApiConfig;
import com.prirovio.kamusarab.util.KeyValidator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /**
     * Holds whichever server the test started last, so stopServer can close it and free the shared
     * port before the next test binds it again.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        // JUnit makes a new instance for each test, so the field is still null if the server
        // constructor threw.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The server accepts only the given keys, so passing none makes every translate request get
     * 401; latestVersion is what /version reports.
     */
    private MainActivity startWith(int latestVersion, String... keys) throws Exception {
        // The server has to be listening before the activity starts, because the update check runs
        // during that start.
        server = new StandInServer(Screens.PORT, latestVersion, keys);
        return Screens.start();
    }

    @Test
    public void translateButtonShowsTheResultAndKeepsItInHistory() throws Exception {
        // Each of the three words is looked up on its own and joined with single spaces, which
        // gives the Arabic text expected below.
        MainActivity main = startWith(30, ApiConfig.apiKey1);
        Screens.translate(main, "saya suka kopi");

        assertEquals("أنا أحب قهوة", ((TextView) main.findViewById(R.id.tvTranslateResult)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.actionOnline).getVisibility());
        HashMap<String, String> saved = new HistoryDao(main).getIndHistory().get(0);
        // Lang 0 marks the Indonesian-to-Arabic entry; StoreTest shows that lang 1 goes to the
        // Arabic history.
        assertEquals("saya suka kopi|أنا أحب قهوة|0", saved.get("word") + "|" + saved.get("translation") + "|" + saved.get("lang"));
        HashMap<?, ?> listed = (HashMap<?, ?>) ((ListView) main.findViewById(R.id.listHistory)).getAdapter().getItem(0);
        assertEquals("saya suka kopi", listed.get("word"));
    }

    @Test
    public void resultButtonsShareCopyAndBookmarkItAndBackClearsIt() throws Exception {
        MainActivity main = startWith(30, ApiConfig.apiKey1);
        Screens.translate(main, "kopi");

        // Screens.sharedText expects an ACTION_CHOOSER wrapping ACTION_SEND, and the shared text
        // is only the translation, not the query.
        main.findViewById(R.id.rowShare).performClick();
        assertEquals("قهوة", Screens.sharedText(main));
        main.findViewById(R.id.rowCopy).performClick();
        assertEquals("قهوة", Screens.clipboardText());
        main.findViewById(R.id.rowBookmark).performClick();
        HashMap<String, String> saved = new DictionaryDao(main).getIndWords().get(0);
        assertEquals("kopi=قهوة", saved.get("word") + "=" + saved.get("translation"));

        // Back with a result shown hides the result panel, empties the query and leaves the
        // activity running.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.hasilOnline).getVisibility());
        assertEquals("", ((TextView) main.findViewById(R.id.editQuery)).getText().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void translationRotatesToAWorkingKey() throws Exception {
        // Only apiKey3 is accepted, so the translation succeeds only if the app moves on to that
        // key and stores it under bingKey.
        MainActivity main = startWith(30, ApiConfig.apiKey3);
        // After this click the request's lang is no longer id-ar, because only then does the
        // server use its Arabic-to-Indonesian list and turn أنا into saya.
        main.findViewById(R.id.bSwitch).performClick();
        Screens.translate(main, "أنا");

        assertEquals("saya", ((TextView) main.findViewById(R.id.tvTranslateResult)).getText().toString());
        assertEquals(ApiConfig.apiKey3, PreferenceManager.getDefaultSharedPreferences(main).getString("bingKey", null));
    }

    @Test
    public void everyKeyRefusedShowsServerBusy() throws Exception {
        // With no accepted keys every request gets 401, and the app answers with the server-busy
        // toast instead of a result.
        MainActivity main = startWith(30);
        Screens.translate(main, "kopi");

        assertEquals(main.getString(R.string.message_server_busy), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.hasilOnline).getVisibility());
    }

    @Test
    public void noNetworkShowsNoInternetAndSendsNothing() throws Exception {
        MainActivity main = startWith(30, ApiConfig.apiKey1);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app report no connection, and the empty lang 0 history
        // shows that no result was saved.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.translate(main, "kopi");

        assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.hasilOnline).getVisibility());
        assertTrue(new HistoryDao(main).isEmpty(0));
    }

    @Test
    public void keyValidatorKeepsAWorkingKeyElseStoresTheFirstThatWorks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        server = new StandInServer(Screens.PORT, 30, ApiConfig.apiKey2, ApiConfig.apiKey4);

        preferences.edit().putString("bingKey", ApiConfig.apiKey4).commit();
        // run() is called directly and the preference is read right after it, so the validation
        // finishes before run() returns.
        new KeyValidator(context).run();
        assertEquals(ApiConfig.apiKey4, preferences.getString("bingKey", null));

        preferences.edit().putString("bingKey", ApiConfig.apiKey5).commit();
        new KeyValidator(context).run();
        // apiKey5 is refused, and the stored key becomes apiKey2 rather than the also-working
        // apiKey4, so apiKey2 is tried first.
        assertEquals(ApiConfig.apiKey2, preferences.getString("bingKey", null));

        // The old server must be stopped before another one binds the same port.
        server.stop();
        server = new StandInServer(Screens.PORT, 30);
        preferences.edit().remove("bingKey").commit();
        new KeyValidator(context).run();
        // When no key works and none was stored, nothing is written.
        assertFalse(preferences.contains("bingKey"));
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() throws Exception {
        // With 31 reported an update dialog appears, and the second half shows that 30 brings
        // none.
        MainActivity main = startWith(31);
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update_description),
                ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        // The check records when it ran as a positive time.
        assertTrue(preferences.getLong("lastUpdateTime", 0) > 0);

        server.stop();
        server = new StandInServer(Screens.PORT, 30);
        // Removing the time lets the wait below tell when the new activity's check has finished.
        preferences.edit().remove("lastUpdateTime").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.await(() -> preferences.getLong("lastUpdateTime", 0) > 0);
        // The sleep plus one more idle gives a dialog posted just after the time was written a
        // chance to reach the main looper.
        Thread.sleep(200);
        Screens.await(() -> true);
        // The same dialog object means the check against version 30 opened no new one.
        assertSame(update, ShadowDialog.getLatestDialog());
    }
}

/*
 * Robolectric tests of the main screen. They cover the first-start unpack of the dictionary files,
 * prefix search in both directions, the remembered direction switch, the row popup actions, the
 * recent-history section, voice input, the drawer and menu links, and the back key. Most tests
 * start from Screens.start. The helpers type and listed turn the offline list into a
 * space-separated word string for comparison. Robolectric shadows are used to read started
 * intents, toasts, dialogs and the clipboard.
 */
package com.prirovio.kamusarab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.prirovio.kamusarab.database.DictionaryDao;
import com.prirovio.kamusarab.database.HistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartUnpacksTheDictionaryAndRestarts() throws Exception {
        // Without unpacked files, the first start unpacks them and then starts MainActivity again;
        // awaitStarted waits for that intent.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent restart = Screens.awaitStarted(first);

        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        File databases = new File(first.getApplicationInfo().dataDir, "databases");
        assertTrue(new File(databases, "offline").isFile());
        assertTrue(new File(databases, "db3").isFile());

        // Building from the restart intent gives a normal start: the Indonesian direction, a
        // visible query field and no further restart.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Indonesia", ((TextView) main.findViewById(R.id.tFrom)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.editQuery).getVisibility());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // The banner ad view is expected to be hidden on this run.
        assertEquals(View.GONE, main.findViewById(R.id.bannerAdsHome).getVisibility());
    }

    @Test
    public void aFailedUnpackClosesTheProgressDialog() throws Exception {
        File databases = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases");
        databases.getParentFile().mkdirs();
        // A plain file named databases takes the place of the directory the unpack needs, so the
        // unpack fails. mkdirs lets the file be created first, and assertTrue makes sure the file
        // was new.
        assertTrue(databases.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The test passes only once the latest dialog, the unpack's progress dialog, stops
        // showing.
        Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void typingAPrefixListsTheEntriesOfTheDirection() throws Exception {
        MainActivity main = Screens.start();

        // The prefix mak lists makan and makanan in word order, and the results section is shown.
        assertEquals("makan makanan", type(main, "mak"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.contentResultOffline).getVisibility());
        // Clearing the query empties the listing; listed also returns an empty string when the
        // section is hidden.
        assertEquals("", type(main, ""));

        main.findViewById(R.id.bSwitch).performClick();
        assertEquals("Arab", ((TextView) main.findViewById(R.id.tFrom)).getText().toString());
        // After the switch, the same kind of search reads the Arabic dictionary.
        assertEquals("مدرس مدرسة مدينة", type(main, "مد"));
    }

    @Test
    public void switchSwapsTheDirectionAndIsRememberedAtTheNextStart() throws Exception {
        MainActivity main = Screens.start();
        main.findViewById(R.id.bSwitch).performClick();

        assertEquals("Arab -> Indonesia", labels(main));
        assertEquals(main.getString(R.string.hint_eng), ((EditText) main.findViewById(R.id.editQuery)).getHint().toString());
        // A fresh activity, not built from the first one, still starts with Arabic first, so the
        // direction is stored between starts.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Arab -> Indonesia", labels(next));
        next.findViewById(R.id.bSwitch).performClick();
        assertEquals("Indonesia -> Arab", labels(next));
        // The hint follows the direction and is hint_ind again after switching back.
        assertEquals(main.getString(R.string.hint_ind), ((EditText) next.findViewById(R.id.editQuery)).getHint().toString());
    }

    @Test
    public void offlineRowPopupSharesCopiesAndBookmarksInTheDirection() throws Exception {
        MainActivity main = Screens.start();
        type(main, "makan");
        ListView list = main.findViewById(R.id.listOffline);

        // Share and copy both give the translation of the makan row.
        Screens.choose(Screens.row(list, 0), R.id.action_share);
        assertEquals("أكل", Screens.sharedText(main));
        Screens.choose(Screens.row(list, 0), R.id.action_copy);
        assertEquals("أكل", Screens.clipboardText());
        Screens.choose(Screens.row(list, 0), R.id.action_bookmark);
        assertEquals(main.getString(R.string.msg_success_insert_bookmark), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.bSwitch).performClick();
        type(main, "قلم");
        // Bookmarking after the switch stores under the Arabic direction, so each list below holds
        // exactly its own entry.
        Screens.choose(Screens.row(list, 0), R.id.action_bookmark);
        DictionaryDao bookmarks = new DictionaryDao(main);
        assertEquals("[makan=أكل]", entries(bookmarks.getIndWords()));
        assertEquals("[قلم=pena]", entries(bookmarks.getArabWords()));
    }

    @Test
    public void historyListsRecentSearchesDeletesThemAndSeesAll() throws Exception {
        HistoryDao history = new HistoryDao(RuntimeEnvironment.getApplication());
        history.saveWord(0, "kopi", "قهوة");
        history.saveWord(1, "أنا", "saya");
        MainActivity main = Screens.start();
        ListView list = main.findViewById(R.id.listHistory);
        View section = main.findViewById(R.id.contentResultHistory);

        assertEquals(View.VISIBLE, section.getVisibility());
        // The Arabic entry, saved later, is on top, so recent history is newest first, and each
        // row is labelled with its direction.
        assertEquals("Arab - Indonesia", ((TextView) Screens.row(list, 0).findViewById(R.id.lang)).getText().toString());
        assertEquals("Indonesia - Arab", ((TextView) Screens.row(list, 1).findViewById(R.id.lang)).getText().toString());
        main.findViewById(R.id.seeAll).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Deleting the top row removes the أنا entry from storage and from the list at once, and
        // the section stays visible for the one row left.
        Screens.row(list, 0).findViewById(R.id.icondelete).performClick();
        assertEquals("[kopi=قهوة]", entries(history.getRecentHistory()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, section.getVisibility());
        Screens.row(list, 0).findViewById(R.id.icondelete).performClick();
        assertTrue(history.getRecentHistory().isEmpty());
        // Deleting the last row hides the whole history section.
        assertEquals(View.GONE, section.getVisibility());
    }

    @Test
    public void voiceInputAsksInTheDirectionsLanguageAndListsTheResult() throws Exception {
        MainActivity main = Screens.start();
        main.findViewById(R.id.actionSpeech).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // The recognizer is asked for id-ID in the Indonesian direction and for ar-SA after the
        // switch.
        assertEquals("id-ID", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        ArrayList<String> heard = new ArrayList<>(Arrays.asList("minum"));
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // Waiting 300 ms covers the 200 ms search delay after the result fills the query.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("minum", ((EditText) main.findViewById(R.id.editQuery)).getText().toString());
        assertEquals("minum minuman", listed(main));

        main.findViewById(R.id.bSwitch).performClick();
        main.findViewById(R.id.actionSpeech).performClick();
        assertEquals("ar-SA", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // From here on, starting an intent with no matching activity throws
        // ActivityNotFoundException, as on a device without a recognizer, and the screen answers
        // with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.actionSpeech).performClick();
        assertEquals(main.getString(R.string.device_not_support_speech), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensTheScreensTheStoreAndTheAppInfo() throws Exception {
        MainActivity main = Screens.start();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        drawer.performIdentifierAction(R.id.nav_bookmark, 0);
        assertEquals(BookmarkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_history, 0);
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_other_app, 0);
        // Other apps opens a store search URL, and rate opens the store page of this package.
        assertEquals("market://search?q=pub:Prirovio", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.menu_rate);
        assertEquals("market://details?id=com.prirovio.kamusarab", shadowOf(main).getNextStartedActivity().getDataString());

        // Strict activity checks make both store links fail, as they would with no store app
        // installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer.performIdentifierAction(R.id.nav_other_app, 0);
        assertEquals(main.getString(R.string.msg_gp_not_found), ShadowToast.getTextOfLatestToast());
        // The reset makes the next assertion see the rate link's own toast, not the one left from
        // other apps.
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.menu_rate);
        assertEquals(main.getString(R.string.msg_gp_not_found), ShadowToast.getTextOfLatestToast());

        drawer.performIdentifierAction(R.id.nav_info_app, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The info dialog's message ends with the versionName that showAppInfo reads, which is 3.0
        // here.
        assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().endsWith("3.0"));
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnlyWhenPressedTwice() throws Exception {
        MainActivity main = Screens.start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        main.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll(); // the drawer's slide runs on drawing, which the host does not do
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer uses up the first back press, and no toast is shown yet.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // The next press only warns with a toast; the press after it finishes the activity.
        assertEquals(main.getString(R.string.msg_back_press_home_twice), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Formats the two direction labels as From -> To, for example Arab -> Indonesia.
     */
    private static String labels(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tFrom)).getText() + " -> " + ((TextView) main.findViewById(R.id.tTo)).getText();
    }

    /**
     * Renders rows as [word=translation, ...] through ArrayList.toString, for example [makan=أكل].
     */
    private static String entries(ArrayList<HashMap<String, String>> rows) {
        ArrayList<String> pairs = new ArrayList<>();
        for (HashMap<String, String> row : rows) {
            pairs.add(row.get("word") + "=" + row.get("translation"));
        }
        return pairs.toString();
    }

    //--types the text, lets the 200 ms search run and returns the listed words
    private static String type(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.editQuery)).setText(text);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return listed(main);
    }

    private static String listed(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.listOffline)).getAdapter();
        StringBuilder words = new StringBuilder();
        // Rows count only while the results section is visible; a null adapter or a hidden section
        // gives an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount()
                && main.findViewById(R.id.contentResultOffline).getVisibility() == View.VISIBLE; i++) {
            words.append(i > 0 ? " " : "").append(((HashMap<?, ?>) adapter.getItem(i)).get("word"));
        }
        return words.toString();
    }
}

package com.prirovio.kamusarab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

//--what the screen tests share: the start through the first unpack-and-restart, waiting, popups, share and clipboard
class Screens {

    //--the free port of this machine that the build reserves for the stand-in server; the app's settings point at it
    static final int PORT = Integer.getInteger("kamusarab.port");

    /**
     * Returns the second instance, built from the intent the first one started.
     */
    static MainActivity start() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent restart = awaitStarted(first);
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    //--runs the main looper until the activity starts another one (background work posts to it)
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // An array lets the lambda hand back the intent. getNextStartedActivity removes it from
        // the queue, so it can be read only once.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    //--types the text, lets the search run, presses the translate button and waits for the answer
    static void translate(MainActivity main, String text) throws InterruptedException {
        ((EditText) main.findViewById(R.id.editQuery)).setText(text);
        // Advances the main looper's clock by 200 ms so that delayed posts from typing run before
        // the click.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        View button = main.findViewById(R.id.bTranslate);
        button.performClick();
        // The button stays disabled while the request runs. Once it is enabled again, the answer
        // or the error has arrived.
        await(button::isEnabled);
    }

    //--the row shown at that position of the list, once the list is laid out
    static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the rows on screen, so the position is offset by the first
        // visible one.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    //--opens the row's popup menu and picks the item
    static void choose(View row, int itemId) {
        row.findViewById(R.id.iconaction).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // The view is null because only the position and id reach the list's item click
                // listener.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    //--the text of the ACTION_SEND chooser the activity started
    static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Fails unless the share went through a chooser that wraps an ACTION_SEND.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if nothing was copied, since getPrimaryClip is null then.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Checks up to 400 times, 25 ms apart, so it sleeps about 10 s in all before failing.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // Idling first lets work posted by background threads run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}

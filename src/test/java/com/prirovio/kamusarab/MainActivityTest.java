package com.prirovio.kamusarab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartUnpacksTheDictionaryAndRestarts() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent restart = MainScreen.awaitStarted(first);

        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        File databases = new File(first.getApplicationInfo().dataDir, "databases");
        assertTrue(new File(databases, "offline").isFile());
        assertTrue(new File(databases, "db3").isFile());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Indonesia", ((TextView) main.findViewById(R.id.tFrom)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.editQuery).getVisibility());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void typingAPrefixListsTheEntriesOfTheDirection() throws Exception {
        MainActivity main = MainScreen.start();

        assertEquals("makan makanan", type(main, "mak"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.contentResultOffline).getVisibility());
        assertEquals("", type(main, ""));

        main.findViewById(R.id.bSwitch).performClick();
        assertEquals("Arab", ((TextView) main.findViewById(R.id.tFrom)).getText().toString());
        assertEquals("مدرس مدرسة مدينة", type(main, "مد"));
    }

    //--types the text, lets the 200 ms search run and returns the listed words
    private static String type(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.editQuery)).setText(text);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ListAdapter adapter = ((ListView) main.findViewById(R.id.listOffline)).getAdapter();
        StringBuilder words = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount()
                && main.findViewById(R.id.contentResultOffline).getVisibility() == View.VISIBLE; i++) {
            words.append(i > 0 ? " " : "").append(((HashMap<?, ?>) adapter.getItem(i)).get("word"));
        }
        return words.toString();
    }
}

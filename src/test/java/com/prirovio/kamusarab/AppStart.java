package com.prirovio.kamusarab;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

//--starts the app in its host (README: mvn test -Dtest=AppStart -Dquery=mak); not run by the plain test command
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = MainScreen.start();
        ((EditText) main.findViewById(R.id.editQuery)).setText(System.getProperty("query", ""));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        System.out.println(text(main, R.id.tFrom) + " -> " + text(main, R.id.tTo));
        ListView list = main.findViewById(R.id.listOffline);
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || main.findViewById(R.id.contentResultOffline).getVisibility() != View.VISIBLE) {
            System.out.println("(no offline rows)");
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println(text(row, R.id.word) + "\t" + text(row, R.id.translation));
        }
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((MainActivity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}

/*
 * Runs the app once against a local StandInServer and prints what a user would see for one query,
 * for manual checks rather than assertions. It types the query from the query system property,
 * waits for the offline search, and prints the direction labels and any offline rows. When no rows
 * show for a non-blank query, it presses translate through Screens.translate and prints the online
 * result or the latest toast. The server is stopped in finally, so a failed run still frees its
 * port.
 */
package com.prirovio.kamusarab;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovio.kamusarab.util.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

//--starts the app in its host (README: mvn test -Dtest=AppStart -Dquery=mak); not run by the plain test command.
//--The app's servers are the stand-in in stubs/server, started here on a free port of this machine.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(Screens.PORT, 30, ApiConfig.apiKey1);
        try {
            MainActivity main = Screens.start();
            String query = System.getProperty("query", "");
            ((EditText) main.findViewById(R.id.editQuery)).setText(query);
            // Waiting 200 ms lets the delayed offline search run before the list is read.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

            System.out.println(text(main.findViewById(R.id.tFrom)) + " -> " + text(main.findViewById(R.id.tTo)));
            ListView list = main.findViewById(R.id.listOffline);
            ListAdapter adapter = list.getAdapter();
            // The adapter can exist while its section is hidden, so visibility decides whether the
            // rows count.
            if (adapter != null && main.findViewById(R.id.contentResultOffline).getVisibility() == View.VISIBLE) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View row = adapter.getView(i, null, list);
                    System.out.println(text(row.findViewById(R.id.word)) + "\t" + text(row.findViewById(R.id.translation)));
                }
            } else if (query.trim().length() > 0) {
                System.out.println("(no offline rows: translate button)");
                Screens.translate(main, query);
                System.out.println(main.findViewById(R.id.hasilOnline).getVisibility() == View.VISIBLE
                        ? query + "\t" + text(main.findViewById(R.id.tvTranslateResult))
                        : "message: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Every view passed here must be a TextView, or the cast throws.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

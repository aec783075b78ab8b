package com.prirovio.kamusarab;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.net.ServerSocket;

//--starts MainActivity as the launcher does, through the first start's unpack-and-restart
class MainScreen {

    //--a free port of this machine for the stand-in server; the app's settings point at it
    static final int PORT = localPort();

    private static int localPort() {
        if (System.getProperty("kamusarab.port") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                String url = "http://127.0.0.1:" + socket.getLocalPort();
                System.setProperty("kamusarab.port", String.valueOf(socket.getLocalPort()));
                System.setProperty("kamusarab.translateUrl", url + "/translate");
                System.setProperty("kamusarab.remoteCheckUrl", url + "/version");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return Integer.parseInt(System.getProperty("kamusarab.port"));
    }

    static MainActivity start() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent restart = awaitStarted(first);
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    //--runs the main looper until the activity starts another one (background work posts to it)
    static Intent awaitStarted(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no activity started");
    }
}

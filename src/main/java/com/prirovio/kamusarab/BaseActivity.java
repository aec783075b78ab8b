/*
 * Shared base for the app's screens that gives each subclass short helpers for a toast, the
 * clipboard, the share sheet, the store and an about dialog. Each helper works on the calling
 * activity, so it must be called while that activity is alive. Both store links go through one
 * private method, which turns a missing store app into a toast instead of an uncaught exception.
 */
package com.prirovio.kamusarab;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //--put the text on the clipboard
    public void copyText(String text) {
        // getSystemService may return null, and then the copy is skipped without an error; the
        // clip label is the app name.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
        }
    }

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser shows the app picker on every share instead of a
        // remembered default.
        startActivity(Intent.createChooser(intent, null));
    }

    public void rateApp() {
        openStore("market://details?id=" + getPackageName());
    }

    public void showOtherApps() {
        openStore("market://search?q=pub:Prirovio");
    }

    private void openStore(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException anf) {
            showMessage(getString(R.string.msg_gp_not_found));
        }
    }

    public void showAppInfo() {
        String versionName = "";
        try {
            // If the package lookup fails, the version stays empty and the dialog still opens.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.getMessage();
        }
        new AlertDialog.Builder(this, R.style.AndiAlert)
                .setIcon(R.drawable.ic_info)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.version) + " " + versionName)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}

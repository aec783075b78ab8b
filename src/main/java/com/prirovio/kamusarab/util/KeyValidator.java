/*
 * Picks a translation key that the service accepts and stores it in the default shared preferences
 * under bingKey. It makes one blocking network call through HttpHelper for each key it tries. If
 * no candidate works, the stored value is left as it was.
 */
package com.prirovio.kamusarab.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValidator implements Runnable {

    private SharedPreferences preferences;

    public KeyValidator(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    //--keeps the stored key while it works, else stores the first key that does
    @Override
    public void run() {
        // When nothing is stored yet, the first key is tested as the default.
        if (isWorking(preferences.getString("bingKey", ApiConfig.apiKey1))) {
            return;
        }
        for (String key : new String[]{ApiConfig.apiKey1, ApiConfig.apiKey2, ApiConfig.apiKey3, ApiConfig.apiKey4, ApiConfig.apiKey5}) {
            if (isWorking(key)) {
                preferences.edit().putString("bingKey", key).apply();
                return;
            }
        }
    }

    private boolean isWorking(String key) {
        String response = HttpHelper.postRequest(ApiConfig.translateUrl + "?key=" + key + "&lang=" + ApiConfig.langIdAr + "&text=test");
        if (response == null) {
            return false;
        }
        try {
            // A key works only if the reply parses and its code field is 200; a reply without a
            // code field throws and counts as failing.
            return new JSONObject(response).getInt("code") == 200;
        } catch (JSONException ex) {
            return false;
        }
    }
}

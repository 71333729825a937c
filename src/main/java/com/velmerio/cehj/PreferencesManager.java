/*
 * Saves and reads boolean flags in the private "UserPrefs" shared preferences file, here the
 * askChromeUpdate flag. Each call opens the file through the held context.
 */
package com.velmerio.cehj;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    public final static String USER_PREFS = "UserPrefs";
    public final static String ASK_CHROME_UPDATE = "askChromeUpdate";
    private Context context;

    public PreferencesManager(Context context) {
        this.context = context;
    }

    public void saveAskChromeUpdate(Boolean askChromeUpdate) {
        saveUserPreference(ASK_CHROME_UPDATE, askChromeUpdate);
    }

    public boolean getAskChromeUpdate() {
        return getBooleanUserPreference(ASK_CHROME_UPDATE);
    }

    public Boolean getBooleanUserPreference(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // A key never saved reads as true, so asking stays on until false is stored.
        return sharedPreferences.getBoolean(key, true);
    }

    private void saveUserPreference(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }
}

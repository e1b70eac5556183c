// Stand-in for lollipin's com.github.omadahealth.lollipin.lib.managers.AppLock: keeps the app's
// passcode (in the app's SharedPreferences, so it outlives the process like the library's) and checks
// entered PINs against it.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLock {
    private static final String PREFS_NAME = "lollipin_app_lock";
    private static final String KEY_PASSCODE = "passcode";

    private final SharedPreferences preferences;
    // Recorded for the caller only: this stand-in's lock screen has just the one mode, checking an
    // entered PIN, so nothing here reads it.
    private volatile boolean onlyVerification;

    AppLock(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the passcode. Returns whether it was written.
     */
    public boolean setPasscode(String passcode) {
        return preferences.edit().putString(KEY_PASSCODE, passcode).commit();
    }

    /**
     * True when a passcode is stored and passcode matches it.
     */
    public boolean checkPasscode(String passcode) {
        String stored = preferences.getString(KEY_PASSCODE, null);
        return stored != null && stored.equals(passcode);
    }

    public void setOnlyVerification(boolean onlyVerification) {
        this.onlyVerification = onlyVerification;
    }
}

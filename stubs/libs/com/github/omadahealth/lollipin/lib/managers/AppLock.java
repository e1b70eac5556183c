// Stand-in for lollipin's com.github.omadahealth.lollipin.lib.managers.AppLock: keeps the app's
// passcode (as a SHA-256 digest, in the app's SharedPreferences, so it outlives the process like
// the library's) and checks entered PINs against it.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppLock {
    private static final String PREFS_NAME = "lollipin_app_lock";
    private static final String KEY_PASSCODE = "passcode_sha256";

    private final SharedPreferences preferences;
    // Recorded for the caller only: this stand-in's lock screen has just the one mode, checking an
    // entered PIN, so nothing here reads it.
    private volatile boolean onlyVerification;

    AppLock(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the passcode, or removes it when passcode is null. Returns whether it was written.
     */
    public boolean setPasscode(String passcode) {
        SharedPreferences.Editor editor = preferences.edit();
        if (passcode == null) {
            editor.remove(KEY_PASSCODE);
        } else {
            editor.putString(KEY_PASSCODE, digest(passcode));
        }
        return editor.commit();
    }

    /**
     * True when a passcode is stored and passcode matches it.
     */
    public boolean checkPasscode(String passcode) {
        String stored = preferences.getString(KEY_PASSCODE, null);
        return stored != null && passcode != null && stored.equals(digest(passcode));
    }

    public void setOnlyVerification(boolean onlyVerification) {
        this.onlyVerification = onlyVerification;
    }

    private static String digest(String passcode) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(passcode.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.lanvolia.utils;

import android.content.Context;
import android.content.SharedPreferences;

// Saved login and first-launch flag.
public class PreferenceStore {

    /**
     * A separate file from the default preferences, which hold the theme.
     */
    private static final String FILE = "login";
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        // Every instance reads the same file, so a value saved through one is seen by the others.
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    // Saved social sign-in id (facebook / google).
    public String getAuthId() {
        return prefs.getString("auth_id", "");
    }

    // Saved email.
    public String getEmail() {
        return prefs.getString("email", "");
    }

    // Whether a login is saved (signs in again at start).
    public boolean isLoginSaved() {
        return prefs.getBoolean("remember", false);
    }

    // Whether this is the first launch (the server status is checked first).
    public boolean isFirstLaunch() {
        // True until setFirstLaunch(false) has been called once.
        return prefs.getBoolean("first_launch", true);
    }

    // Saved login type: "normal", "facebook" or "google".
    public String getAuthType() {
        return prefs.getString("auth_type", "");
    }

    // Saved password.
    public String getPassword() {
        return prefs.getString("password", "");
    }

    // Sets whether a login is saved.
    public void setLoginSaved(boolean remember) {
        // apply updates the value in memory at once and writes it to disk in the background.
        prefs.edit().putBoolean("remember", remember).apply();
    }

    // Sets the first-launch flag.
    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean("first_launch", firstLaunch).apply();
    }

    // Saves the login details read by getEmail(), getPassword(), getAuthType() and getAuthId().
    public void saveLogin(String email, String password, String authType, String authId) {
        // One edit, so all four values change together.
        prefs.edit().putString("email", email).putString("password", password)
                .putString("auth_type", authType).putString("auth_id", authId).apply();
    }
}

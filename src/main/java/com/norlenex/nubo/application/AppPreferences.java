/*
 * Wraps the app's private shared-preferences file behind the SharedPreferences interface, so
 * callers read and write it the usual way. It adds three things: a typed read of the option flag,
 * a JSON store for the user's rights, and the user id, which it takes from the connection
 * repository.
 */
package com.norlenex.nubo.application;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.Map;
import java.util.Set;

import app.contract.ConnectionRepository;
import io.reactivex.Single;

/**
 * The app's own preferences: plain shared preferences, plus the signed-in user's rights and id.
 */
public class AppPreferences implements SharedPreferences {

    public static final String PREFS_NAME = "App Preferences";
    public static final String KEY_USER_RIGHTS = "User Rights";

    public final SharedPreferences preferences;
    public final ConnectionRepository userManager;

    public AppPreferences(Context context, ConnectionRepository userManager) {
        // MODE_PRIVATE keeps the file to this app. Android hands out one instance per file name,
        // so other code that opens PREFS_NAME sees the same values.
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.userManager = userManager;
    }

    public static final String KEY_OPTION_ENABLED = "Option Enabled";

    /** The player cards' extra controls switched on for this device. */
    public boolean isOptionEnabled() {
        // This is false until something stores true under KEY_OPTION_ENABLED. Nothing in this
        // class writes that key.
        return preferences.getBoolean(KEY_OPTION_ENABLED, false);
    }

    /** Keeps the user's rights, as JSON. */
    public void setUserRights(Object rights) {
        // Gson serializes rights, and a null rights object is stored as the text null. apply()
        // updates memory at once but writes to disk in the background.
        preferences.edit().putString(KEY_USER_RIGHTS, new Gson().toJson(rights)).apply();
    }

    /** The signed-in user's id, from the profile. */
    public Single<Integer> getUserId() {
        // Returns the Single from the repository's getRetryCount as it is, with no caching or
        // mapping added here.
        return userManager.getRetryCount();
    }

    /**
     * Every override from here on forwards to the wrapped preferences, so edits and listeners work
     * on the same file as setUserRights.
     */
    @Override public Map<String, ?> getAll() { return preferences.getAll(); }
    @Nullable @Override public String getString(String key, @Nullable String defValue) { return preferences.getString(key, defValue); }
    @Nullable @Override public Set<String> getStringSet(String key, @Nullable Set<String> defValues) { return preferences.getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return preferences.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return preferences.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return preferences.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return preferences.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return preferences.contains(key); }
    @Override public Editor edit() { return preferences.edit(); }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { preferences.registerOnSharedPreferenceChangeListener(listener); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { preferences.unregisterOnSharedPreferenceChangeListener(listener); }
}

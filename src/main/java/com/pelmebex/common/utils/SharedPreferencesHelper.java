/*
 * Wraps one private preferences file, "voa_settings", with typed getters that fall back to fixed
 * defaults (empty string, false, 0) or to a caller's default, and setters that write one key per
 * edit. Each getInstance call makes a new wrapper, but all of them read and write the same file.
 */
package com.pelmebex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmebex.voaenglish.application.VoaApplication;

/** The app's key-value settings, in one SharedPreferences file. */
public class SharedPreferencesHelper {
    private final SharedPreferences sp;

    private SharedPreferencesHelper(Context context) {
        sp = context.getSharedPreferences("voa_settings", Context.MODE_PRIVATE);
    }

    /** A null context falls back to the application's. The platform caches the file per name. */
    public static SharedPreferencesHelper getInstance(Context context) {
        // Passing an activity still reads the application-wide file, because getSharedPreferences
        // returns the same file for the same name from any context of the app.
        return new SharedPreferencesHelper(context != null ? context : VoaApplication.getAppContext());
    }

    /** "" when unset. */
    public String getValue(String key) {
        return sp.getString(key, "");
    }

    public boolean getBoolValue(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public int getIntValue(String key) {
        // Reading a key that was stored under another type throws ClassCastException.
        return sp.getInt(key, 0);
    }

    public int getIntValue(String key, int def) {
        return sp.getInt(key, def);
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0f);
    }

    public float getFloat(String key, float def) {
        return sp.getFloat(key, def);
    }

    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public void setValue(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read straight
        // after it sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /** commitNow writes before returning, for a value that must survive an immediate restart. */
    public void setValue(String key, boolean value, boolean commitNow) {
        SharedPreferences.Editor editor = sp.edit().putBoolean(key, value);
        if (commitNow) editor.commit(); else editor.apply();
    }

    public void setValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void setValue(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void setValue(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }
}

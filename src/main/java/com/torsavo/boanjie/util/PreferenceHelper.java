/*
 * Wraps a named private preference file opened through the application context, keeping one editor
 * per instance and applying each write asynchronously as soon as it is made.
 */
package com.torsavo.boanjie.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public PreferenceHelper(String prefName) {
        final Context context = AppContextHolder.getContext();
        mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // The editor is created once and reused; each put or remove calls apply itself, so callers
        // need no separate commit.
        mEditor = mPreferences.edit();
        mEditor.apply();
    }

    public void putString(final String key, final String value) {
        mEditor.putString(key, value).apply();
    }

    public String getString(final String key) {
        // Missing keys read as null; AesUtils.localKey relies on this to detect its first run.
        return getStringWithDefault(key, null);
    }

    public String getStringWithDefault(final String key, final String def) {
        return mPreferences.getString(key, def);
    }

    public void putBoolean(final String key, final boolean value) {
        mEditor.putBoolean(key, value).apply();
    }

    public boolean getBoolean(final String key, final boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    public void remove(final String key) {
        mEditor.remove(key).apply();
    }

    public boolean contains(final String key) {
        return mPreferences.contains(key);
    }
}

/*
 * Static, mutable holders for the preferences and their editor, both null until assigned.
 */
package prefs;

import android.content.SharedPreferences;

/**
 * The "irlearn" preferences, opened once by App.onCreate.
 */
public final class PrefsHolder {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
}

/*
 * Wraps a private settings preferences file with string and boolean accessors that default to ""
 * and false, and offers a static helper that turns HTML into plain text. Writes use apply.
 */
package com.ZenlaRio.cooldramas.jawouctools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

public class PrefManager {

    private static final String PREF_NAME = "cooldramas_settings";
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // "" when the key was never set
    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void setString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // false when the key was never set.
        return pref.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    // plain text of an HTML string
    public static String stripHtml(String html) {
        if (html == null) {
            return "";
        }
        // Tags are dropped, entities decoded and surrounding whitespace trimmed, e.g. "<b> Title
        // </b>" gives "Title".
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}

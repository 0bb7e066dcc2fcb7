/*
 * Runs at launch: copies every top-level entry of the settings.json asset into PrefManager, then
 * opens PrivacyActViewActivity and finishes, leaving the launcher off the back stack. The settings
 * are written synchronously in onCreate, before the next activity is started.
 */
package com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends AppCompatActivity {
    private static final String TAG = "Launcher";
    private static final String SETTINGS_FILE = "settings.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSettings(new PrefManager(this));
        startActivity(new Intent(this, PrivacyActViewActivity.class));
        finish();
    }

    // the shipped settings into PrefManager: JSON objects as their JSON text, booleans as booleans
    private void loadSettings(PrefManager pref) {
        try (InputStream in = getAssets().open(SETTINGS_FILE)) {
            // The buffer is sized from available() and filled by one read; the String below uses
            // only the byte count that read reports.
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            JSONObject settings = new JSONObject(new String(buffer, 0, read, StandardCharsets.UTF_8));
            Iterator<String> keys = settings.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = settings.get(key);
                // Booleans keep their type. Every other value, whether number, string, array or
                // nested object, is stored as its toString text, so 5 becomes "5" and a nested
                // object becomes its JSON text.
                if (value instanceof Boolean) {
                    pref.setBoolean(key, (Boolean) value);
                } else {
                    pref.setString(key, value.toString());
                }
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed file is only logged, and launching goes on with whatever
            // PrefManager already holds.
            Log.e(TAG, "loadSettings: " + e.getMessage());
        }
    }
}

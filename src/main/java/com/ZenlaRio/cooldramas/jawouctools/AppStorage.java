/*
 * Each list is turned into one JSON string by Gson under its own key in a private preferences
 * file, and read back by giving Gson the concrete ArrayList type, so the entries come back as
 * Episode, Tvshow or DownEpisode objects. Saving replaces the whole list. Separate AppStorage
 * instances share state only through that file, so a new instance sees what another stored.
 */
package com.ZenlaRio.cooldramas.jawouctools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ZenlaRio.cooldramas.jawoucentity.DownEpisode;
import com.ZenlaRio.cooldramas.jawoucentity.Episode;
import com.ZenlaRio.cooldramas.jawoucentity.Tvshow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

// The watch later and downloads lists, kept as JSON in the app's preferences
public class AppStorage {

    private static final String STORAGE = "cooldramas_storage";
    /**
     * One key per list; changing a key loses the lists saved under the old one.
     */
    private static final String FAV_EPISODES = "favorites_episodes";
    private static final String FAV_TVSHOWS = "favorites_tvshows";
    private static final String DOWN_EPISODES = "downloads_episodes";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public AppStorage(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    private void store(String key, Object list) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // load right after sees the new list.
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    // null when nothing was stored
    private <T> ArrayList<T> load(String key, Type type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    public void storeFavoritesEpisodes(List<Episode> list) {
        store(FAV_EPISODES, list);
    }

    public ArrayList<Episode> loadFavoritesEpisodes() {
        // The anonymous TypeToken subclass keeps the generic element type that Gson needs.
        return load(FAV_EPISODES, new TypeToken<ArrayList<Episode>>() {}.getType());
    }

    public void storeFavoritesTvShows(List<Tvshow> list) {
        store(FAV_TVSHOWS, list);
    }

    public ArrayList<Tvshow> loadFavoritesTvShows() {
        return load(FAV_TVSHOWS, new TypeToken<ArrayList<Tvshow>>() {}.getType());
    }

    public void storeDownEpisode(List<DownEpisode> list) {
        store(DOWN_EPISODES, list);
    }

    public ArrayList<DownEpisode> loadDownEpisodes() {
        return load(DOWN_EPISODES, new TypeToken<ArrayList<DownEpisode>>() {}.getType());
    }
}

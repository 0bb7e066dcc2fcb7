/*
 * Robolectric tests open the episode, series and movie screens from the main screen's tabs and
 * check the text they show, the intents their buttons start and the servers they hand to the
 * player. The package-level helpers build each screen. tab selects a pager page and waits for its
 * list, open taps an item and starts the activity from the captured intent, and episode also waits
 * until the page has been read. The poster checks run through assertWallpaper, chosen and
 * assertPoster, which expect the poster saved as a JPEG in the app's files folder and exposed as a
 * FileProvider uri. DownloadsTest also uses tab.
 */
package com.ZenlaRio.cooldramas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.PermSettActivity;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.EpisodeActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.MovieFilmActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.SerieActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.StreamPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Episode, series and movie screens, each opened from its list item on the main screen, against the site stand-in
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends AppTestBase {

    // FileProvider keeps, in a static map, the folders of the first test that used it; each test has its own files folder
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is looked up by its private name, so getDeclaredField throws
        // NoSuchFieldException if the library has no field by that name, and every test then fails
        // in setup.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reading it needs access switched on. It is static, which is why
        // get takes null.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    // page 1 of the SUB tab: Moonlit Harbor EP 4, Jade Palace Chronicles EP 4, Moonlit Harbor EP 3
    @Test
    public void episodeScreenShowsTheEpisodeAndItsLinks() throws Exception {
        // With draw-over-apps granted, Watch goes straight to the player and skips the permission
        // page.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = main();
        // Position 2 is Moonlit Harbor EP 3, so it has both a previous and a next episode to
        // check.
        Activity episode = episode(main, 2);
        assertEquals("Moonlit Harbor", text(episode, R.id.text_view_episode_title));
        assertEquals("EP 3 SUB", text(episode, R.id.text_view_episode_number));
        assertEquals("EP 2", text(episode, R.id.episode_prev_text_view));
        assertEquals("EP 4", text(episode, R.id.episode_next_text_view));

        // tap only checks the started intent and does not start it, so episode stays the screen
        // for the taps that follow.
        assertEquals("/moonlit-harbor-episode-2.html", tap(episode, R.id.episode_prev_layout, EpisodeActivity.class).getStringExtra("url"));
        assertEquals("/drama-detail/moonlit-harbor", tap(episode, R.id.episode_tvshow_layout, SerieActivity.class).getStringExtra("url"));
        // The same button's intent carries the episode title and the server list read from the
        // episode's page.
        Intent watch = tap(episode, R.id.button_watch_donwload_servers, StreamPlayerActivity.class);
        assertEquals("Moonlit Harbor EP 3", watch.getStringExtra("title"));
        assertServersOf("moonlit-harbor-episode-3", watch);

        // the last episode has a previous link but no next one
        Activity last = click(episode, R.id.episode_next_layout, EpisodeActivity.class);
        // The wait is on the previous link because the next link is expected to stay hidden, so
        // waiting on it could not tell a loaded page from one still loading.
        waitFor(() -> last.findViewById(R.id.episode_prev_layout).getVisibility() == View.VISIBLE);
        // The next link of EP 3 led to EP 4, the newest episode.
        assertEquals("/moonlit-harbor-episode-4.html", last.getIntent().getStringExtra("url"));
        assertEquals(View.GONE, last.findViewById(R.id.episode_next_layout).getVisibility());
    }

    // draw-over-apps missing: straight to the player unless enable_in_player_permission asks for the permission page first
    @Test
    public void missingPermissionGoesThroughThePermissionPageToThePlayer() throws Exception {
        // Draw-over-apps is not granted here, and with enable_in_player_permission unset the first
        // tap still reaches the player.
        MainActivity main = main();
        Activity episode = episode(main, 0);
        tap(episode, R.id.button_watch_donwload_servers, StreamPlayerActivity.class);

        // Once the preference is on, the same button leads to the permission page instead.
        new PrefManager(main).setString("enable_in_player_permission", "true");
        Activity perm = click(episode, R.id.button_watch_donwload_servers, PermSettActivity.class);
        perm.findViewById(R.id.card_view_allow_permission).performClick();
        // The card starts the system settings screen for a result, and its intent is kept so that
        // result can be answered.
        Intent ask = shadowOf(perm).getNextStartedActivityForResult().intent;
        // The same start is also queued as a plain started activity, so it is taken off here and
        // the next read returns the player.
        shadowOf(perm).getNextStartedActivity();
        // The permission is granted before the result arrives, so the permission page finds it and
        // moves on to the player.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(perm).receiveResult(ask, Activity.RESULT_OK, null);
        Intent player = shadowOf(perm).getNextStartedActivity();
        assertEquals(StreamPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Position 0 is Moonlit Harbor EP 4, so the player gets that title and that page's
        // servers.
        assertEquals("Moonlit Harbor EP 4", player.getStringExtra("title"));
        assertServersOf("moonlit-harbor-episode-4", player);
    }

    // USEINPLAYER "false": the dialog offering the player app's store page, then the app itself once installed
    @Test
    public void withoutTheInAppPlayerWatchOpensThePlayerApp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = main();
        // With USEINPLAYER set to false, Watch hands the servers to an external player app instead
        // of the in-app player.
        new PrefManager(main).setString("USEINPLAYER", "false");
        Activity episode = episode(main, 0);
        episode.findViewById(R.id.button_watch_donwload_servers).performClick();
        // The player app is not installed yet, so the tap only shows the offer dialog.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the dialog button runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(episode).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.player", store.getDataString());

        // The package is registered with a launcher activity so the app sees the player as
        // installed and launchable, and the second tap skips the dialog.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.player";
        shadowOf(main.getPackageManager()).installPackage(app);
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(player, launcher);
        episode.findViewById(R.id.button_watch_donwload_servers).performClick();
        Intent launch = shadowOf(episode).getNextStartedActivity();
        // The launch goes to the launcher activity registered above and carries the same servers
        // as the in-app player.
        assertEquals(player, launch.getComponent());
        assertServersOf("moonlit-harbor-episode-4", launch);
    }

    // the poster goes to the chooser as a content:// uri of the app's FileProvider, shared or set as wallpaper
    @Test
    public void episodePosterIsSharedAndSetAsWallpaper() throws Exception {
        Activity episode = episode(main(), 0);
        // INTERNET is granted before the poster is fetched, as in each poster check in this class.
        shadowOf(episode.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        episode.findViewById(R.id.fab_share_episode).performClick();
        // The share intent is wrapped in a chooser, and chosen waits for it because the poster is
        // saved on a background thread.
        Intent share = chosen(episode);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertPoster(episode, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The wallpaper route reuses the same file name, so assertPoster checks the file written
        // by this second save.
        assertWallpaper(episode, R.id.image_view_episode_image);
    }

    /**
     * Series 0 of tab 2 is Moonlit Harbor, with 4 SUB and 2 DUB episodes listed in one list.
     */
    @Test
    public void serieScreenShowsItsInfoAndEpisodes() throws Exception {
        MainActivity main = main();
        Activity serie = open(main, tab(main, 2, R.id.recycle_view_home_fragment), 0, SerieActivity.class);
        RecyclerView episodes = serie.findViewById(R.id.recycle_view_tvshow_fragment_episodes);
        // The episode list gets its adapter only after the series page has been read.
        waitFor(() -> episodes.getAdapter() != null);
        assertEquals(Arrays.asList("Country: South Korea", "Status: Ongoing", "Released: 2024", "Genre: Romance, Drama",
                "Episodes: 4 SUB, 2 DUB"), rows(serie, R.id.tvshow_list_info));
        assertEquals("A ferry captain and a lighthouse keeper trade letters across a small harbor town.",
                text(serie, R.id.text_view_tvshow_synopsis));
        // The SUB episodes come first and the DUB episodes follow, each group numbered from 1.
        assertEquals(Arrays.asList("EP 1", "EP 2", "EP 3", "EP 4", "EP 1", "EP 2"), titles(episodes, R.id.text_view_episode_row_number));

        // Position 5 is the last item, DUB EP 2, so the episode screen receives the DUB page and
        // type "DUB".
        Intent dub2 = open(serie, episodes, 5);
        assertEquals(EpisodeActivity.class.getName(), dub2.getComponent().getClassName());
        assertEquals("/moonlit-harbor-dub-episode-2.html", dub2.getStringExtra("url"));
        assertEquals("DUB", dub2.getStringExtra("type"));

        // refresh loads the series again, in place of what was shown
        RecyclerView.Adapter before = episodes.getAdapter();
        serie.findViewById(R.id.toolbar_refresh).performClick();
        // Refresh sets a new adapter, so the wait compares identity. Comparing item counts would
        // pass at once, since both loads hold 6 items.
        waitFor(() -> episodes.getAdapter() != before);
        assertEquals(6, episodes.getAdapter().getItemCount());
        // 5 rows and not 10 shows the info rows were cleared before they were refilled.
        assertEquals(5, ((LinearLayout) serie.findViewById(R.id.tvshow_list_info)).getChildCount());
        assertWallpaper(serie, R.id.image_view_tvshow_image);
    }

    @Test
    public void movieScreenShowsItsInfoAndWatchOpensThePlayer() throws Exception {
        MainActivity main = main();
        // Item 0 of tab 3 is the movie Midnight Delivery.
        Activity movie = open(main, tab(main, 3, R.id.recycle_view_home_fragment), 0, MovieFilmActivity.class);
        View watch = movie.findViewById(R.id.button_watch_donwload_servers_layout);
        // The Watch layout becomes visible once the movie page has been read, so it marks the end
        // of loading.
        waitFor(() -> watch.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Country: Japan", "Status: Completed", "Released: 2023", "Genre: Action, Thriller",
                "Duration: 118 min"), rows(movie, R.id.movie_list_info));
        assertEquals("A courier has one night to bring a sealed parcel across Tokyo.", text(movie, R.id.text_view_movie_synopsis));

        Intent player = tap(movie, R.id.button_watch_donwload_servers_layout, StreamPlayerActivity.class);
        assertEquals("Midnight Delivery", player.getStringExtra("title"));
        // The movie's servers come from its single episode page, episode-1.
        assertServersOf("midnight-delivery-episode-1", player);
        assertWallpaper(movie, R.id.image_view_movie_image);
    }

    // a poster link that gives a page, not an image: nothing is set as wallpaper, and nothing crashes
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: a page is no image
    public void posterLinkToAPageSetsNoWallpaper() {
        MainActivity main = main();
        // The intents are captured and not started, so their extras can be changed before the
        // screens are opened.
        Intent episode = open(main, tab(main, 0, R.id.recycle_view_home_fragment), 0);
        Intent serie = open(main, tab(main, 2, R.id.recycle_view_home_fragment), 0);
        // This is the address of an episode's HTML page, used below as a poster that decodes to no
        // image.
        String page = site.getBaseUrl() + episode.getStringExtra("url");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a task's failure reaches the test
        // The "poster" extra replaces the poster link the list item gave, so the full-screen
        // poster loads the page.
        noWallpaper(start(EpisodeActivity.class, episode.putExtra("poster", page)), R.id.image_view_episode_image);
        noWallpaper(start(SerieActivity.class, serie.putExtra("poster", page)), R.id.image_view_tvshow_image);
    }

    /**
     * It follows the same taps as assertWallpaper, but expects no chooser at all once the posted
     * work has run.
     */
    private static void noWallpaper(Activity on, int posterId) {
        shadowOf(on.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        on.findViewById(posterId).performClick();
        on.findViewById(R.id.linear_layout_set_wall_full_screen).performClick();
        // Idling runs the posted poster work, so anything it started would be queued by the time
        // of the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(on).getNextStartedActivity());
    }

    // ---- shared with WatchLaterTest ----

    // shows a tab of the main screen and returns its list, once it holds items
    static RecyclerView tab(MainActivity main, int item, int listId) {
        // Item is the pager position, for example 0 for SUB, 2 for series, 3 for movies and 6 for
        // downloads.
        ViewPager pager = main.findViewById(R.id.view_pager_main);
        pager.setCurrentItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page's fragment. requireView throws if the page's view has not been made yet.
        RecyclerView list = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_main + ":" + item).requireView().findViewById(listId);
        // Lists fill after their pages are loaded in the background, so the helper returns only
        // once there are items.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    // taps a list item, returns what it started
    static Intent open(Activity from, RecyclerView list, int position) {
        // performClick returns true only when the item view has a click listener, so an item that
        // does nothing fails here.
        assertTrue(holder(list, position).itemView.performClick());
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * It checks that the intent targets type and then starts it as a real activity for further
     * checks.
     */
    static Activity open(Activity from, RecyclerView list, int position, Class<? extends Activity> type) {
        Intent intent = open(from, list, position);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    // the episode screen of a SUB tab item, once its page is read
    static Activity episode(MainActivity main, int position) {
        Activity episode = open(main, tab(main, 0, R.id.recycle_view_home_fragment), position, EpisodeActivity.class);
        // The series link becomes visible only once the episode page has been read, so it marks
        // the end of loading.
        waitFor(() -> episode.findViewById(R.id.episode_tvshow_layout).getVisibility() == View.VISIBLE);
        return episode;
    }

    /**
     * It returns the drawable resource id the image was made from, for tests that compare icons.
     */
    static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    // ---- helpers ----

    private static Intent tap(Activity on, int viewId, Class<? extends Activity> type) {
        // It fails when the view has no click listener, and it takes the started intent off the
        // queue.
        assertTrue(on.findViewById(viewId).performClick());
        Intent intent = shadowOf(on).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity on, int viewId) {
        return ((TextView) on.findViewById(viewId)).getText().toString();
    }

    // "key value" of each info row
    private static List<String> rows(Activity on, int listId) {
        // Each child row holds a key view and a value view, joined with one space, for example
        // "Country:" and "South Korea" give "Country: South Korea".
        LinearLayout list = on.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.key_text_view)).getText() + " "
                    + ((TextView) row.findViewById(R.id.value_text_view)).getText());
        }
        return rows;
    }

    // the servers handed to the player: the two of that episode's page
    private static void assertServersOf(String episodeId, Intent player) throws Exception {
        // SERVERSWATCHLIST is a JSON object with one entry per server, each holding a dt_url.
        JSONObject servers = new JSONObject(player.getStringExtra("SERVERSWATCHLIST"));
        assertEquals(2, servers.length());
        for (Iterator<String> keys = servers.keys(); keys.hasNext(); ) {
            String url = servers.getJSONObject(keys.next()).getString("dt_url");
            // The "&" after the id stops a longer id with the same start, such as episode-31 for
            // episode-3, from passing. The url is the failure message.
            assertTrue(url, url.contains("/streaming.php?id=" + episodeId + "&"));
        }
    }

    // the intent handed to the chooser (the poster is saved on a background thread first)
    private static Intent chosen(Activity from) {
        // peek leaves the intent queued, so the wait can poll it, and get then removes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share or attach intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // the poster shown full screen, then set as wallpaper
    private static void assertWallpaper(Activity on, int posterId) throws Exception {
        shadowOf(on.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        on.findViewById(posterId).performClick();
        on.findViewById(R.id.linear_layout_set_wall_full_screen).performClick();
        Intent wallpaper = chosen(on);
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        assertPoster(on, wallpaper.getData());
    }

    // a content:// uri of the app's FileProvider for the poster saved (as a JPEG) in the app's files
    private static void assertPoster(Activity from, Uri uri) throws Exception {
        // Both share and wallpaper use this one fixed file name, so each save overwrites the last.
        assertEquals("content://com.ZenlaRio.cooldramas.fileprovider/shared_posters/temp_wallpaper.jpg", uri.toString());
        byte[] saved = Files.readAllBytes(new File(from.getFilesDir(), "temp_wallpaper.jpg").toPath());
        // Java bytes are signed, so & 0xFF turns -1 into 255. Bytes 0xFF and 0xD8 give (0xFF << 8)
        // | 0xD8 = 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((saved[0] & 0xFF) << 8) | (saved[1] & 0xFF));
    }
}

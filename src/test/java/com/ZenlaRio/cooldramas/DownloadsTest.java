/*
 * Robolectric tests follow a download from the player's Download button through DownloadManager to
 * the Downloads tab and its notification. downloadLinks answers the WebView's page script with
 * links read by jsoup. The player taps one, lastRequest finds the resulting DownloadManager
 * request, and finish writes the file, sets the status and broadcasts completion, which the app's
 * receiver handles. download chains these steps into one full download for the tests and for
 * DownloadLinksTest. The checks cover link titles, the file destination, storing each download
 * once, notification targets and the tab's order and removal.
 */
package com.ZenlaRio.cooldramas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ZenlaRio.cooldramas.jawoucentity.DownEpisode;
import com.ZenlaRio.cooldramas.jawouctools.AppStorage;
import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.StreamPlayerActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.fragments.DownloadsEpisodesFragment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jzvd.JzvdStd;

// Download links, a download, its completion (DownloadReceiver) and the Downloads tab
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppTestBase {

    // what WebEngine's page script reads
    static final String LINKS = ".mirror_link:first-child .dowload a";

    // Download on the player: WebEngine loads the download page and, once loaded, runs a script that returns the
    // text and link of each LINKS element. The WebView cannot run it here: the test reads the same elements from
    // the page with jsoup and hands the app what the script returns (a JSON array, as the WebView gives it)
    static RecyclerView downloadLinks(StreamPlayerActivity player) throws IOException {
        WebView web = player.findViewById(R.id.webview);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // loaded pages report to the WebView's client
        assertTrue(player.findViewById(R.id.btn_download).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // generate_delay
        // This confirms the script the app ran reads the same elements the test reads with jsoup.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(LINKS));
        List<String> result = new ArrayList<>();
        // jsoup fetches the page the WebView last loaded, the download page of this episode.
        for (Element a : Jsoup.connect(shadowOf(web).getLastLoadedUrl()).get().select(LINKS)) {
            // Each link adds its text and then its href, each quoted, for example ["DOWNLOAD (360P
            // - MP4)","<href>", …].
            result.add('"' + a.text() + '"');
            result.add('"' + a.attr("href") + '"');
        }
        // The app's script callback receives this text as if the WebView had run the script, and
        // it builds the download list from it.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("[" + String.join(",", result) + "]");
        return player.findViewById(R.id.download_servers_list);
    }

    // the request of the newest download
    static DownloadManager.Request lastRequest(Context context) {
        // The newest download has the highest id, so the loop keeps the largest id over all rows.
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor rows = dm.query(new DownloadManager.Query());
        long id = -1;
        while (rows.moveToNext()) {
            id = Math.max(id, rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        return shadowOf(dm).getRequest(id);
    }

    // stands in for the system's DownloadManager: fetches the file, marks the row and broadcasts the end
    static void finish(Context context, DownloadManager.Request request, int status) throws IOException {
        // Only a successful download writes a file. A failed one only gets its status and the
        // broadcast.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            File file = new File(shadowOf(request).getDestination().getPath());
            // The app's episodes folder may not exist yet, so it is made before the copy.
            file.getParentFile().mkdirs();
            // The file is fetched from the request's own address, so the saved bytes are what the
            // link serves.
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        shadowOf(request).setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        // Idling runs the broadcast's receiver before the caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // SUB tab item -> player -> Download -> first link, downloaded to its end
    static StreamPlayerActivity download(int item) throws IOException {
        StreamPlayerActivity player = start(StreamPlayerActivity.class, PlayerTest.watchIntent(item));
        // Tapping link 0 queues its download, and finish then completes it as successful.
        PlayerTest.tap(downloadLinks(player), 0, R.id.relative_layout_download_server_layout);
        finish(player, lastRequest(player), DownloadManager.STATUS_SUCCESSFUL);
        return player;
    }

    @Test
    public void downloadPageLinksBecomeDirectServersThatDownload() throws Exception {
        Intent intent = PlayerTest.watchIntent(0);
        StreamPlayerActivity player = start(StreamPlayerActivity.class, intent);
        RecyclerView links = downloadLinks(player);
        WebView web = player.findViewById(R.id.webview);
        // The WebView loaded the page given as SERVERDOWNLOADLIST, the episode's download page.
        assertEquals(intent.getStringExtra("SERVERDOWNLOADLIST"), shadowOf(web).getLastLoadedUrl());
        assertEquals(Arrays.asList("DOWNLOAD (360P - MP4)", "DOWNLOAD (720P - MP4)"),
                titles(links, R.id.text_view_download_server_name));

        // they join the Watch list first; one plays in the JZ player
        assertEquals(Arrays.asList("VIP STREAM  (720P - MP4)", "VIP STREAM  (360P - MP4)", "Server 1", "Server 2"),
                PlayerTest.watch(player, 1));
        JzvdStd jz = player.findViewById(R.id.videoplayer);
        // The id is cut from the download page address by dropping everything up to "id=" and from
        // "&" on, for example "…?id=abc&t=1" gives "abc".
        String video = site.getBaseUrl() + "/videos/" + intent.getStringExtra("SERVERDOWNLOADLIST")
                .replaceAll(".*id=|&.*", "") + "-360p.mp4";
        assertEquals(video, jz.jzDataSource.getCurrentUrl());
        assertEquals(View.VISIBLE, jz.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // a tap on a link hands the file to the DownloadManager, into the app's episodes folder
        PlayerTest.tap(links, 0, R.id.relative_layout_download_server_layout);
        DownloadManager.Request request = lastRequest(player);
        assertEquals(video, shadowOf(request).getUri().toString());
        File episodes = player.getExternalFilesDir("episodes");
        // Spaces in the title become underscores in the file name, for example "Moonlit Harbor EP
        // 4" becomes "Moonlit_Harbor_EP_4.mp4".
        assertEquals(new File(episodes, intent.getStringExtra("title").replace(' ', '_') + ".mp4").getPath(),
                shadowOf(request).getDestination().getPath());
        assertEquals(player.getString(R.string.jawoucdownloading_label), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedDownloadIsStoredOnceAndItsNotificationPlaysIt() throws Exception {
        StreamPlayerActivity player = download(0);
        DownloadManager.Request request = lastRequest(player);
        // A second completion broadcast for the same download must not add a second stored entry.
        finish(player, request, DownloadManager.STATUS_SUCCESSFUL); // told twice
        List<DownEpisode> saved = new AppStorage(player).loadDownEpisodes();
        assertEquals(1, saved.size());
        String title = player.getIntent().getStringExtra("title");
        String path = shadowOf(request).getDestination().getPath();
        assertEquals(title, saved.get(0).getTitle());
        assertEquals(path, saved.get(0).getUrl());
        assertEquals(player.getIntent().getStringExtra("POSTER"), saved.get(0).getPoster());
        assertEquals(player.getString(R.string.jawoucdownload_successful), ShadowToast.getTextOfLatestToast());

        NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens the last of its saved intents, the player with the
        // downloaded file.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(title, shadowOf(shown).getContentTitle());
        Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
        StreamPlayerActivity local = start(StreamPlayerActivity.class, opens[opens.length - 1]);
        assertEquals(path, ((JzvdStd) local.findViewById(R.id.videoplayer)).jzDataSource.getCurrentUrl());

        // a failed one only tells so
        PlayerTest.tap(player.findViewById(R.id.download_servers_list), 1, R.id.relative_layout_download_server_layout);
        // Link 1 is queued and then reported as failed, so no file is written.
        finish(player, lastRequest(player), DownloadManager.STATUS_FAILED);
        assertEquals(player.getString(R.string.jawoucepisode_download_error), ShadowToast.getTextOfLatestToast());
        // The failed download adds nothing to the stored list.
        assertEquals(1, new AppStorage(player).loadDownEpisodes().size());
    }

    @Test
    public void downloadsTabShowsNewestFirstPlaysAndRemoves() throws Exception {
        download(0);
        download(1);
        List<DownEpisode> saved = new AppStorage(RuntimeEnvironment.getApplication()).loadDownEpisodes();
        // The main screen is started only after both downloads, so the Downloads tab reads both
        // from storage.
        MainActivity main = start(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.view_pager_main)).setCurrentItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = null;
        // The Downloads page is found by its fragment class, not by its pager tag.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadsEpisodesFragment) list = f.getView().findViewById(R.id.recycle_view_favorites_fragment);
        }
        // The newer download, saved second, is listed first.
        assertEquals(Arrays.asList(saved.get(1).getTitle(), saved.get(0).getTitle()),
                titles(list, R.id.text_view_tvshow_item_title));

        PlayerTest.tap(list, 0, R.id.linear_layout_tvshow_item_global);
        Intent play = shadowOf(main).getNextStartedActivity();
        // The "from" extra tells the player it is playing a downloaded file.
        assertEquals("downloads", play.getStringExtra("from"));
        StreamPlayerActivity local = start(StreamPlayerActivity.class, play);
        assertEquals(saved.get(1).getUrl(), ((JzvdStd) local.findViewById(R.id.videoplayer)).jzDataSource.getCurrentUrl());

        // Removing the first row deletes the newer download's file and its stored entry, and
        // leaves the older one.
        PlayerTest.tap(list, 0, R.id.image_view_remove_item);
        assertFalse(new File(saved.get(1).getUrl()).exists());
        assertTrue(new File(saved.get(0).getUrl()).exists());
        List<DownEpisode> left = new AppStorage(main).loadDownEpisodes();
        assertEquals(1, left.size());
        assertEquals(saved.get(0).getUrl(), left.get(0).getUrl());
        assertEquals(Collections.singletonList(saved.get(0).getTitle()), titles(list, R.id.text_view_tvshow_item_title));
    }

    // the tab shown first, before its view is made, lists the saved files once it is made
    @Test
    public void downloadsTabShownBeforeItsViewIsMadeListsThem() {
        // The entry is stored before the main screen starts, so the tab must read it when its view
        // is made.
        new AppStorage(RuntimeEnvironment.getApplication()).storeDownEpisode(
                Collections.singletonList(new DownEpisode("Moonlit Harbor EP 4", "/ep4.mp4", "1", "", "HD")));
        // main(6) opens the main screen on the Downloads page, and tab waits for its list to fill.
        RecyclerView list = DetailScreensTest.tab(main(6), 6, R.id.recycle_view_favorites_fragment);
        assertEquals(Collections.singletonList("Moonlit Harbor EP 4"), titles(list, R.id.text_view_tvshow_item_title));
    }

    // a second download's notification opens that download, not the first one
    @Test
    public void notificationOpensTheLatestDownload() throws Exception {
        download(0);
        StreamPlayerActivity player = download(1);
        NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntents();
        // The notification at index 0 carries the second download's file path in its url extra.
        assertEquals(shadowOf(lastRequest(player)).getDestination().getPath(), opens[opens.length - 1].getStringExtra("url"));
    }
}

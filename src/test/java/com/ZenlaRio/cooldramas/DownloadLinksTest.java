package com.ZenlaRio.cooldramas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.StreamPlayerActivity;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// WebEngine.setDownloadLinks: how the links of the download page are read, by StreamType and decode_links
@RunWith(RobolectricTestRunner.class)
public class DownloadLinksTest extends AppTestBase {

    private final PrefManager prf = new PrefManager(RuntimeEnvironment.getApplication());

    // the address each direct server downloads, in the player that the intent opens
    private static List<String> addresses(Intent intent) throws IOException {
        // Each call starts a new player, so the prefs set just before it take effect.
        StreamPlayerActivity player = start(StreamPlayerActivity.class, intent);
        RecyclerView links = DownloadsTest.downloadLinks(player);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < links.getAdapter().getItemCount(); i++) {
            PlayerTest.tap(links, i, R.id.relative_layout_download_server_layout);
            // Each tap enqueues one download, so the newest request belongs to this link, and urls
            // keep the list order.
            urls.add(shadowOf(DownloadsTest.lastRequest(player)).getUri().toString());
        }
        return urls;
    }

    // Drama with decode_links: predecode_add + the link from decode_substring_index on, read as base64
    @Test
    public void dramaLinksAreDecodedFromTheirBase64Part() throws Exception {
        Intent intent = PlayerTest.watchIntent(0);
        prf.setString("predecode_add", "aHR0"); // "http" in base64; the link is cut after it
        prf.setString("decode_substring_index", "cDov");
        // This keeps only the id: ".../x?id=abc&t=1" gives "abc".
        String id = intent.getStringExtra("SERVERDOWNLOADLIST").replaceAll(".*id=|&.*", "");
        // 360p before 720p, the page's own order.
        assertEquals(Arrays.asList(site.getBaseUrl() + "/videos/" + id + "-360p.mp4",
                site.getBaseUrl() + "/videos/" + id + "-720p.mp4"), addresses(intent));
    }

    // Anime, and Drama without decode_links: the links as the page gives them
    @Test
    public void otherLinksAreKeptAsThePageGivesThem() throws Exception {
        Intent intent = PlayerTest.watchIntent(0);
        // The expected values come straight from the download page, read with jsoup.
        List<String> page = Jsoup.connect(intent.getStringExtra("SERVERDOWNLOADLIST")).get()
                .select(DownloadsTest.LINKS).eachAttr("href");
        prf.setString("StreamType", "Anime");
        assertEquals(page, addresses(intent));
        prf.setString("StreamType", "Drama");
        prf.setString("decode_links", "false");
        assertEquals(page, addresses(intent));
    }
}

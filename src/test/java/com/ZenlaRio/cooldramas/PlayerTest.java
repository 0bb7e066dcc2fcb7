/*
 * Drives the player screen through the app's own navigation. watchIntent walks from the main
 * screen's home list through an episode's Watch button and returns the intent the episode screen
 * built, whose "SERVERSWATCHLIST" extra holds the servers as JSON under keys "1", "2" and so on.
 * Tests start StreamPlayerActivity with that intent, sometimes after editing or removing the
 * extra, and use watch to open the server dialog and pick an entry by index. They then check what
 * the web view loaded, which views are shown and which URL a download requests.
 */
package com.ZenlaRio.cooldramas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.jawoucuserinter.EpisodeActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.StreamPlayerActivity;

import cn.jzvd.JzvdStd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The player: the episode's servers under Watch, each played where its type says
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {

    // launcher (settings) -> main screen -> SUB tab item -> episode screen -> Watch: the intent it builds
    static Intent watchIntent(int position) {
        MainActivity main = main();
        RecyclerView list = main.findViewById(R.id.recycle_view_home_fragment);
        // The home list fills asynchronously, so tapping before it has items would bind a position
        // the adapter does not hold yet.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        tap(list, position, R.id.linear_layout_episode_item_global);
        Activity episode = next(main, EpisodeActivity.class);
        View watch = episode.findViewById(R.id.button_watch_donwload_servers);
        // The button is clicked only once it is visible; performClick returns true only when a
        // click listener ran, which the assertion checks.
        waitFor(() -> watch.getVisibility() == View.VISIBLE);
        assertTrue(watch.performClick());
        // The launched intent is taken rather than followed, so each test can start the player
        // itself with this intent or an edited copy.
        Intent intent = shadowOf(episode).getNextStartedActivity();
        assertEquals(StreamPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // a tap on the view viewId of the list's item at position
    static void tap(RecyclerView list, int position, int viewId) {
        // A holder of the item's view type is created and bound directly, so the tap works whether
        // or not that row has been laid out on screen.
        RecyclerView.ViewHolder item = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(item, position);
        assertTrue(item.itemView.findViewById(viewId).performClick());
    }

    // Watch opens the list of servers; picking one plays it (returns what the list showed)
    static List<String> watch(Activity player, int pick) {
        assertTrue(player.findViewById(R.id.btn_watch).performClick());
        // The server choice is the latest dialog shown, and each adapter entry is turned into text
        // to record the labels a user would read.
        ListView servers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < servers.getAdapter().getCount(); i++) {
            names.add(String.valueOf(servers.getAdapter().getItem(i)));
        }
        // A null view still fires the dialog's item listener; pick is zero-based, so 1 chooses the
        // second label.
        servers.performItemClick(null, pick, pick);
        return names;
    }

    @Test
    public void watchListsTheEpisodeServersAndLoadsThePickedOne() throws Exception {
        Intent intent = watchIntent(0);
        StreamPlayerActivity player = start(StreamPlayerActivity.class, intent);
        assertEquals(Arrays.asList("Server 1", "Server 2"), watch(player, 1));
        // Index 1 picked the second label, "Server 2", whose entry sits under key "2"; its dt_url
        // is what the web view must have loaded.
        String url = new JSONObject(intent.getStringExtra("SERVERSWATCHLIST")).getJSONObject("2").getString("dt_url");
        assertEquals(url, shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl());
        // A server played in the web view leaves the video player hidden.
        assertEquals(View.GONE, player.findViewById(R.id.videoplayer).getVisibility());
    }

    // a type "2" server is framed in a page of the app's own
    @Test
    public void typeTwoServerLoadsInAFrame() throws Exception {
        Intent intent = watchIntent(0);
        String servers = intent.getStringExtra("SERVERSWATCHLIST");
        // Every server of type "1" becomes type "2"; watch(player, 0) then picks the entry under
        // key "1", whose URL is read from the unedited JSON below.
        intent.putExtra("SERVERSWATCHLIST", servers.replace("\"dt_type\":\"1\"", "\"dt_type\":\"2\""));
        StreamPlayerActivity player = start(StreamPlayerActivity.class, intent);
        watch(player, 0);
        String url = new JSONObject(servers).getJSONObject("1").getString("dt_url");
        WebView web = player.findViewById(R.id.webview);
        // The picked URL must appear as the src of a full-size iframe in HTML loaded with a base
        // URL, not as a URL loaded directly.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<iframe width=\"100%\" height=\"100%\" allowfullscreen frameborder=\"0\" src=\"" + url + "\""));
    }

    @Test
    public void noNetworkShowsTheErrorViewAndNoServersTheEmptyView() {
        Intent intent = watchIntent(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is cleared, so it can be put back for the
        // try-again step.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the player shows its error view and neither the empty view nor
        // the download and watch controls.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = start(StreamPlayerActivity.class, intent);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.linear_layout_page_error).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.emptyData).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.relativeLayout_down_watch).getVisibility());

        // "try again" reads the servers once the network is back
        shadowOf(cm).setActiveNetworkInfo(network);
        // The error view must hide after the click, and the server list must then read the same as
        // when online.
        assertTrue(offline.findViewById(R.id.button_try_again).performClick());
        assertEquals(View.GONE, offline.findViewById(R.id.linear_layout_page_error).getVisibility());
        assertEquals(Arrays.asList("Server 1", "Server 2"), watch(offline, 0));

        // With the extra gone altogether, the player shows the empty view instead of the error
        // view.
        intent.removeExtra("SERVERSWATCHLIST");
        Activity empty = start(StreamPlayerActivity.class, intent);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyData).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.linear_layout_page_error).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.relativeLayout_down_watch).getVisibility());
    }

    // a server that lacks a field: Watch still lists those read before it
    @Test
    public void serverLackingAFieldLeavesTheOthersToWatch() throws Exception {
        Intent intent = watchIntent(0);
        JSONObject servers = new JSONObject(intent.getStringExtra("SERVERSWATCHLIST"));
        // Only server "2" loses useInplayer, so index 0 can still be picked.
        servers.getJSONObject("2").remove("useInplayer");
        // putExtra returns the same intent, so the edited JSON replaces the extra before the
        // player starts.
        Activity player = start(StreamPlayerActivity.class, intent.putExtra("SERVERSWATCHLIST", servers.toString()));
        assertEquals(Arrays.asList("Server 1"), watch(player, 0));
    }

    // Download now saves the server picked under Watch, not the first of the list
    @Test
    public void downloadNowSavesThePickedServer() throws Exception {
        StreamPlayerActivity player = start(StreamPlayerActivity.class, watchIntent(0));
        DownloadsTest.downloadLinks(player);
        // Index 1 is picked before Download now, so a request for the first server's URL would
        // fail the check against the video player's current URL.
        watch(player, 1);
        assertTrue(player.findViewById(R.id.btn_direct_down).performClick());
        assertEquals(((JzvdStd) player.findViewById(R.id.videoplayer)).jzDataSource.getCurrentUrl(),
                shadowOf(DownloadsTest.lastRequest(player)).getUri().toString());
    }
}

/*
 * Robolectric tests that walk the app from LauncherActivity through its welcome pages, with the
 * site server and Picasso provider that AppTestBase sets up. The ad tests find which network each
 * ad kind was asked of from two places: the class of the view placed in the banner container, and
 * the messages logged under the AdManager tag, cleared after each read. The trending test turns
 * the trending row on through settings, steps to the permission page and checks that tapping an
 * app starts a view intent for its store page.
 */
package com.ZenlaRio.cooldramas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.LangParaViewActivity;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.LauncherActivity;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.PermSettActivity;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.PrivacyActViewActivity;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.EpisodeActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;
import com.applovin.mediation.ads.MaxAdView;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// Ads (AdManager through the welcome page) and the permission page's trending apps row
@RunWith(RobolectricTestRunner.class)
public class AdsAndTrendingTest extends AppTestBase {

    // the launcher loads the shipped settings with the ads turned on (plus the given keys), its intent opens the privacy page
    private static Activity privacyPage(String... keysAndValues) {
        // Starting the launcher loads the settings first, so the values written below override
        // them.
        Activity launcher = start(LauncherActivity.class, null);
        PrefManager pref = new PrefManager(launcher);
        pref.setBoolean("ShowAllAds", true);
        // Arguments are read as key and value pairs, e.g. ("first_ad_net", "fb") sets one string;
        // an odd count would read past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            pref.setString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return next(launcher, PrivacyActViewActivity.class);
    }

    // which network each ad kind was asked of: the banner view put in its container, the (no fill) answers AdManager logs
    private static List<String> asked(Activity screen) {
        List<String> asked = new ArrayList<>();
        // The container's first child, or null when empty, which gives "no banner view".
        View banner = ((ViewGroup) screen.findViewById(R.id.ad_banner_layout)).getChildAt(0);
        asked.add(banner instanceof AdView ? "fb banner view" : banner instanceof MaxAdView ? "aplv banner view" : "no banner view");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) {
            // Keeps the text before " (", so a message "X (..." gives "X"; a message without " ("
            // would make substring throw.
            asked.add(item.msg.substring(0, item.msg.indexOf(" (")));
        }
        // Cleared so the next call sees only the logs of the next screen.
        ShadowLog.clear();
        return asked;
    }

    @Test
    public void eachAdKindIsAskedOfTheNetworkFirstAdNetNames() {
        // Each network gets its own launcher run and privacy page.
        for (String net : new String[] {"fb", "aplv"}) {
            Activity page = privacyPage("first_ad_net", net);
            // Expected order: banner view, interstitial, native, then banner.
            assertEquals(List.of(net + " banner view", net + " interstitial", net + " native", net + " banner"), asked(page));
            // never filled: the native containers stay empty
            assertEquals(0, ((ViewGroup) page.findViewById(R.id.native_ads_container)).getChildCount());
            assertEquals(0, ((ViewGroup) page.findViewById(R.id.fb_native_ad_container)).getChildCount());
        }
    }

    // all_networks "true": each screen flips first_ad_net before asking; the episode screens ask for an
    // interstitial each interstitial_freq-th time only
    @Test
    public void screensAlternateNetworksAndPaceInterstitials() {
        Activity privacy = privacyPage("all_networks", "true", "interstitial_freq", "2", "interstitial_freq_count", "1");
        // With all_networks on, the privacy page already asks aplv first.
        assertEquals(List.of("aplv banner view", "aplv interstitial", "aplv native", "aplv banner"), asked(privacy));

        // Started directly; the settings written above stay in preferences.
        Activity main = start(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.recycle_view_home_fragment);
        // The home list fills from the site server on another thread.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Builds and binds the first item's holder by hand to get a clickable card.
        RecyclerView.ViewHolder item = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(item, 0);
        // First episode screen: fb, and no interstitial.
        Activity episode = click(main, item.itemView, R.id.linear_layout_episode_item_global, EpisodeActivity.class);
        assertEquals(List.of("fb banner view", "fb banner"), asked(episode));
        // Second opening: the network switches to aplv and an interstitial is asked for, so
        // interstitials come every second opening.
        episode = click(main, item.itemView, R.id.linear_layout_episode_item_global, EpisodeActivity.class);
        assertEquals(List.of("aplv banner view", "aplv interstitial", "aplv banner"), asked(episode));
    }

    /**
     * Searches within the given view, since the hand-built card is not part of the activity's
     * layout.
     */
    private static Activity click(Activity from, View in, int viewId, Class<? extends Activity> type) {
        assertTrue(in.findViewById(viewId).performClick());
        return next(from, type);
    }

    @Test
    public void trendingAppsOpenTheirStorePages() {
        Activity launcher = start(LauncherActivity.class, null);
        PrefManager pref = new PrefManager(launcher);
        pref.setString("trending_apps_enable", "true");
        // Matches the two children expected in the row below.
        pref.setString("no_trending_apps", "2");
        // Privacy, language and permission pages are reached through each page's next button.
        Activity lang = click(next(launcher, PrivacyActViewActivity.class), R.id.nxt_btn, LangParaViewActivity.class);
        Activity perm = click(lang, R.id.nxt_btn, PermSettActivity.class);

        assertEquals(View.VISIBLE, perm.findViewById(R.id.custonpopuapps).getVisibility());
        ViewGroup row = perm.findViewById(R.id.trendapps1);
        assertEquals(2, row.getChildCount());
        View second = row.getChildAt(1);
        assertEquals("Example Reader", ((TextView) second.findViewById(R.id.app_name)).getText().toString());
        assertTrue(second.performClick());
        Intent store = shadowOf(perm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent uses the market scheme with the app's package id.
        assertEquals("market://details?id=com.example.reader", store.getDataString());
    }
}

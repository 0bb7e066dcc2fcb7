package com.ZenlaRio.cooldramas;

import static com.ZenlaRio.cooldramas.DetailScreensTest.episode;
import static com.ZenlaRio.cooldramas.DetailScreensTest.icon;
import static com.ZenlaRio.cooldramas.DetailScreensTest.open;
import static com.ZenlaRio.cooldramas.DetailScreensTest.tab;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

// The watch later lists: the episode screen's heart and the series item's heart add and remove, the two tabs show them
@RunWith(RobolectricTestRunner.class)
public class WatchLaterTest extends AppTestBase {

    @Test
    public void episodeHeartAddsToAndRemovesFromTheEpisodesTab() {
        MainActivity main = main();
        // SUB tab items 0 and 1: Moonlit Harbor EP 4, Jade Palace Chronicles EP 4
        Activity moonlit = episode(main, 0);
        View heart = moonlit.findViewById(R.id.like_button_fav_episode);
        heart.performClick();
        assertEquals(R.drawable.ic_fav_done, icon(heart));
        episode(main, 1).findViewById(R.id.like_button_fav_episode).performClick();

        // newest first; an item opens its episode
        RecyclerView later = tab(main, 4, R.id.recycle_view_favorites_fragment);
        // Newest first: Jade Palace Chronicles, saved second, comes before Moonlit Harbor.
        assertEquals(Arrays.asList("Jade Palace Chronicles", "Moonlit Harbor"), titles(later, R.id.text_view_episode_item_title));
        assertEquals("/moonlit-harbor-episode-4.html", open(main, later, 1).getStringExtra("url"));

        // The same heart clicked again removes the episode and shows the empty icon.
        heart.performClick();
        assertEquals(R.drawable.ic_fav, icon(heart));
        // The tab reads its list only when shown again, so removal shows up after reshow.
        reshow(main, 4);
        assertEquals(Collections.singletonList("Jade Palace Chronicles"), titles(later, R.id.text_view_episode_item_title));
    }

    @Test
    public void seriesHeartAddsToAndRemovesFromTheSeriesTab() {
        MainActivity main = main();
        // Series tab items 0 and 1: Moonlit Harbor, The Tea House Detective
        RecyclerView series = tab(main, 2, R.id.recycle_view_home_fragment);
        View heart = holder(series, 0).itemView.findViewById(R.id.image_view_tvshow_grid_fav);
        heart.performClick();
        assertEquals(R.drawable.ic_fav_done, icon(heart));
        holder(series, 1).itemView.findViewById(R.id.image_view_tvshow_grid_fav).performClick();

        RecyclerView later = tab(main, 5, R.id.recycle_view_favorites_fragment);
        // Newest first again: the second series saved is listed first.
        assertEquals(Arrays.asList("The Tea House Detective", "Moonlit Harbor"), titles(later, R.id.text_view_tvshow_grid_title));
        assertEquals("/drama-detail/moonlit-harbor", open(main, later, 1).getStringExtra("url"));
        // In the Watch Later tab, a saved series' heart shows as saved.
        assertEquals(R.drawable.ic_fav_done, icon(holder(later, 1).itemView.findViewById(R.id.image_view_tvshow_grid_fav)));

        // the heart of the listed series removes it
        holder(later, 1).itemView.findViewById(R.id.image_view_tvshow_grid_fav).performClick();
        reshow(main, 5);
        assertEquals(Collections.singletonList("The Tea House Detective"), titles(later, R.id.text_view_tvshow_grid_title));
        // Removing it from the Watch Later tab also resets the heart in the Series tab.
        assertEquals(R.drawable.ic_fav, icon(holder(series, 0).itemView.findViewById(R.id.image_view_tvshow_grid_fav)));
    }

    // the tab shown first, before its view is made, lists the saved episodes once it is made
    @Test
    public void episodesTabShownBeforeItsViewIsMadeListsThem() {
        episode(main(), 0).findViewById(R.id.like_button_fav_episode).performClick();
        RecyclerView later = tab(main(4), 4, R.id.recycle_view_favorites_fragment);
        assertEquals(Collections.singletonList("Moonlit Harbor"), titles(later, R.id.text_view_episode_item_title));
    }

    // the tab shown again after another one: it reads its list again
    private static void reshow(MainActivity main, int item) {
        ViewPager pager = main.findViewById(R.id.view_pager_main);
        // Showing another tab first makes the next tab() show the item anew rather than find it
        // already current.
        pager.setCurrentItem(0);
        tab(main, item, R.id.recycle_view_favorites_fragment);
    }
}

package com.ZenlaRio.cooldramas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ZenlaRio.cooldramas.jawoucadapters.TvshowAdapter;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.LauncherActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;
import com.ZenlaRio.cooldramas.jawoucuserinter.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubsite.Catalogue;
import stubsite.SiteServer;

// The four list tabs, search and the error view, against the site stand-in
@RunWith(RobolectricTestRunner.class)
public class TabsAndSearchTest extends AppTestBase {

    private Catalogue catalogue;
    // what a device would die of: an exception no thread caught
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void loadSettings() throws Exception {
        // The launcher is run first so the preferences hold the StreamType and selector settings
        // the tabs read.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        catalogue = Catalogue.load(Paths.get(SiteServer.DEFAULT_CATALOGUE));
        // The handler is process-wide: it is restored to null afterwards so a later test is not
        // judged by this one's threads.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noCrash() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (!crashes.isEmpty()) {
            // Only the first crash is given as the cause; the others go unreported.
            throw new AssertionError("a thread died", crashes.get(0));
        }
    }

    // the view of tab i, once the pager has shown it
    static View tab(MainActivity main, int i) {
        ((ViewPager) main.findViewById(R.id.view_pager_main)).setCurrentItem(i, false);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; if the
        // pager has not made tab i, this throws NullPointerException.
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_main + ":" + i).getView();
    }

    static Activity search(MainActivity main, String query) {
        EditText field = main.findViewById(R.id.edit_text_search);
        field.setText(query);
        // This triggers the search the way the keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return next(main, SearchActivity.class);
    }

    // the titles the list shows once a load is done and holds as many items as expected
    private static void assertShows(List<String> expected, View screen, int listId, int textId) {
        RecyclerView list = screen.findViewById(listId);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        View more = screen.findViewById(R.id.relative_layout_load_more);
        // All four must hold: list shown, spinner stopped, load-more row gone and enough items;
        // ">=" makes extra rows fail the assertEquals below instead of waiting forever.
        waitFor(() -> list.getVisibility() == View.VISIBLE && !swipe.isRefreshing()
                && more.getVisibility() == View.GONE && list.getAdapter().getItemCount() >= expected.size());
        assertEquals(expected, titles(list, textId));
    }

    // the error view shown, the refresh spinner stopped
    private static boolean failed(View screen, int listId) {
        return screen.findViewById(R.id.linear_layout_page_error).getVisibility() == View.VISIBLE
                && !((SwipeRefreshLayout) screen.findViewById(listId).getParent()).isRefreshing();
    }

    /**
     * Pages 1 to pages of the catalogue, in order, as scrolling appends them.
     */
    private List<String> episodes(boolean dub, int pages) {
        List<String> names = new ArrayList<>();
        for (int p = 1; p <= pages; p++) {
            for (Catalogue.Episode ep : catalogue.page(catalogue.latestEpisodes(dub), p)) {
                names.add(ep.item.title);
            }
        }
        return names;
    }

    private static List<String> names(List<Catalogue.Item> items) {
        List<String> names = new ArrayList<>();
        for (Catalogue.Item item : items) {
            names.add(item.title);
        }
        return names;
    }

    // a finger pulling the list down from its top
    private static void pull(RecyclerView list) throws Exception {
        ViewGroup swipe = (ViewGroup) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The touch starts 5 px from the top and moves in 25 px steps down to 400, 16 moves, far
        // enough to start a refresh; all events share one time.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 400; y += 25) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 400, 0));
        // Robolectric draws no frames: end the spinner's move as its last frame would
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is the child that is not the list; onAnimationEnd is protected, hence the
        // reflection.
        end.invoke(swipe.getChildAt(swipe.indexOfChild(list) == 0 ? 1 : 0));
    }

    // sideways, one row of the first page fills more than the list's height: scrolling down loads page 2
    @Test
    @Config(qualifiers = "land")
    public void subTabShowsLatestEpisodesNextPageOnScrollAndRefreshes() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        View sub = tab(main, 0);
        assertShows(episodes(false, 1), sub, R.id.recycle_view_home_fragment, R.id.text_view_episode_item_title);

        RecyclerView list = sub.findViewById(R.id.recycle_view_home_fragment);
        // In landscape one row is taller than the list, so 100 px already reaches the end and
        // loads page 2.
        list.scrollBy(0, 100);
        assertShows(episodes(false, 2), sub, R.id.recycle_view_home_fragment, R.id.text_view_episode_item_title);

        list.scrollToPosition(0);
        // The scroll back must settle first, or the pull scrolls the list instead of refreshing.
        shadowOf(Looper.getMainLooper()).idle();
        pull(list);
        assertShows(episodes(false, 1), sub, R.id.recycle_view_home_fragment, R.id.text_view_episode_item_title);
    }

    @Test
    public void dubTabShowsLatestDubEpisodes() {
        MainActivity main = start(MainActivity.class, null);
        assertShows(episodes(true, 1), tab(main, 1), R.id.recycle_view_home_fragment, R.id.text_view_episode_item_title);
    }

    @Test
    public void seriesTabShowsTheSeries() {
        MainActivity main = start(MainActivity.class, null);
        assertShows(names(catalogue.page(catalogue.series, 1)), tab(main, 2),
                R.id.recycle_view_home_fragment, R.id.text_view_tvshow_grid_title);
    }

    @Test
    public void moviesTabShowsTheMovies() {
        MainActivity main = start(MainActivity.class, null);
        assertShows(names(catalogue.page(catalogue.movies, 1)), tab(main, 3),
                R.id.recycle_view_home_fragment, R.id.text_view_movie_item_title);
    }

    // a tab the pager shows before its view is made loads once it is made
    @Test
    public void tabShownBeforeItsViewIsMadeLoads() {
        assertShows(episodes(true, 1), tab(main(1), 1), R.id.recycle_view_home_fragment, R.id.text_view_episode_item_title);
        assertShows(names(catalogue.page(catalogue.series, 1)), tab(main(2), 2),
                R.id.recycle_view_home_fragment, R.id.text_view_tvshow_grid_title);
        assertShows(names(catalogue.page(catalogue.movies, 1)), tab(main(3), 3),
                R.id.recycle_view_home_fragment, R.id.text_view_movie_item_title);
    }

    // a fetched page reaches a tab's list on the UI thread only, when the adapter is told (the four tabs)
    @Test
    public void tabsFillTheirListsOnTheUiThread() {
        PausedExecutorService background = new PausedExecutorService();
        // Background fetches wait until runAll, so each tab's result can be checked before and
        // after the UI thread runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity main = start(MainActivity.class, null);
        for (int i = 0; i < 4; i++) {
            RecyclerView list = tab(main, i).findViewById(R.id.recycle_view_home_fragment);
            background.runAll();
            // The fetch has run, but its result is still queued on the main looper.
            assertEquals(0, list.getAdapter().getItemCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(list.getAdapter().getItemCount() > 0);
        }
    }

    // the main screen closed while the SUB and DUB tabs' pages are on their way, which then fail: nothing dies
    @Test
    public void closedWhileTabsLoadAndFailDiesNot() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tab(main.get(), 1);
        // The screen is gone and the site is down before any fetch runs, so every fetch fails
        // after destroy; noCrash checks that nothing died.
        main.pause().stop().destroy();
        site.stop();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // It restarts on the same port the app's base URL points at.
        site = SiteServer.start(8765);
    }

    // StreamType Drama searches series from every tab, the Movies tab too
    @Test
    public void searchFromTheMoviesTabShowsWhatTheSiteFinds() {
        MainActivity main = start(MainActivity.class, null);
        tab(main, 3);
        Activity found = search(main, "harbor");
        // A TvshowAdapter shows that series were searched even from the Movies tab.
        assertTrue(((RecyclerView) found.findViewById(R.id.recycle_view_search_activity)).getAdapter() instanceof TvshowAdapter);
        assertShows(names(catalogue.page(catalogue.search("harbor"), 1)), found.getWindow().getDecorView(),
                R.id.recycle_view_search_activity, R.id.text_view_tvshow_grid_title);
    }

    // the found series join the adapter's list on the UI thread, once fetched, not while the fetch runs
    @Test
    public void searchResultsJoinTheListOnTheUiThread() {
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Activity found = start(SearchActivity.class, new Intent().putExtra("query", "harbor").putExtra("current", 0));
        // The first task submitted is the search fetch; it runs here on the test thread.
        tasks.get(0).run(); // the fetch; what it found not yet handed to the UI thread
        assertEquals(0, ((RecyclerView) found.findViewById(R.id.recycle_view_search_activity)).getAdapter().getItemCount());
        assertShows(names(catalogue.page(catalogue.search("harbor"), 1)), found.getWindow().getDecorView(),
                R.id.recycle_view_search_activity, R.id.text_view_tvshow_grid_title);
    }

    // the site does not answer: the error view, then "try again" once it is back (a tab and the search)
    @Test
    public void errorViewWhenTheSiteDoesNotAnswerAndTryAgain() throws Exception {
        // The site is stopped before the screen starts, so the first loads of the tab and of the
        // search both fail.
        site.stop();
        MainActivity main = start(MainActivity.class, null);
        View sub = tab(main, 0);
        View found = search(main, "harbor").getWindow().getDecorView();
        waitFor(() -> failed(sub, R.id.recycle_view_home_fragment) && failed(found, R.id.recycle_view_search_activity));

        // The same port again, so "try again" reaches the site without new settings.
        site = SiteServer.start(8765);
        sub.findViewById(R.id.button_try_again).performClick();
        found.findViewById(R.id.button_try_again).performClick();
        assertShows(episodes(false, 1), sub, R.id.recycle_view_home_fragment, R.id.text_view_episode_item_title);
        assertShows(names(catalogue.page(catalogue.search("harbor"), 1)), found,
                R.id.recycle_view_search_activity, R.id.text_view_tvshow_grid_title);
    }
}

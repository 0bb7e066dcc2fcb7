/*
 * Shows paged search results for the query passed in the launching intent, in a grid of either TV
 * shows or movies. onCreate picks the mode from the section index and the stored stream type.
 * initView builds the grid and adapter and starts the first page, and initAction wires endless
 * scrolling, pull-to-refresh and retry. Each fetch runs in a getData AsyncTask that calls RestAPI
 * for the current page on a background thread, then appends the results on the UI thread and
 * advances page. FIRSTLOAD and MORELOAD pick the loading indicator and keep scrolling from
 * starting a second fetch while one is pending.
 */
package com.ZenlaRio.cooldramas.jawoucuserinter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucadapters.EpisodeAdapter;
import com.ZenlaRio.cooldramas.jawoucadapters.MovieAdapter;
import com.ZenlaRio.cooldramas.jawoucadapters.TvshowAdapter;
import com.ZenlaRio.cooldramas.jawoucapi.RestAPI;
import com.ZenlaRio.cooldramas.jawoucentity.Episode;
import com.ZenlaRio.cooldramas.jawoucentity.Movie;
import com.ZenlaRio.cooldramas.jawoucentity.Tvshow;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class SearchActivity extends AppCompatActivity {

    private RelativeLayout relative_layout_search_activity;
    private SwipeRefreshLayout swipe_refreshl_search_activity;
    private ImageView image_view_empty;
    private RecyclerView recycle_view_search_activity;
    private RelativeLayout relative_layout_load_more;
    private LinearLayout linear_layout_page_error;
    private Button button_try_again;

    private GridLayoutManager gridLayoutManager;
    private EpisodeAdapter episodeAdapter;
    private MovieAdapter movieAdapter;
    private TvshowAdapter tvshowAdapter;

    private String query;
    private PrefManager prf;

    /**
     * 1-based page number sent to RestAPI. It is incremented only after a fetch delivers results,
     * and refresh and retry set it back to 1.
     */
    private Integer page = 1;
    /**
     * False until the first page has been shown. While false, onPreExecute hides the grid and uses
     * the swipe spinner; after that it uses the footer loader.
     */
    private Boolean FIRSTLOAD = false;
    /**
     * True means scrolling may request the next page. The scroll listener clears it just before
     * fetching, and onPostExecute sets it again.
     */
    private boolean MORELOAD = true;
    private Integer item = 0;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;

    private final boolean searchEpisode = false;
    /**
     * At most one of these is set in onCreate. For a section index outside 0 to 5 both stay false,
     * and initView creates no adapter and starts no search.
     */
    private boolean searchTvshow = false, searchMovie = false;

    /**
     * These lists back the adapters. They are only changed on the UI thread, each change followed
     * by notifyDataSetChanged.
     */
    private List<Episode> episodesList = new ArrayList<>();
    private List<Movie> moviesList = new ArrayList<>();
    private List<Tvshow> tvshowsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        prf = new PrefManager(getApplicationContext());
        Bundle b = getIntent().getExtras();
        // The query is used both as the action bar title and as the search term for every page.
        query = b.getString("query");
        int current = b.getInt("current");

        // 3 is the movie section, the others are tv show sections
        if (current == 0 || current == 1 || current == 2 || current == 4 || current == 5) {
            searchTvshow = true;
        } else if ((current == 3) && prf.getString("StreamType").equals("Drama")) {
            searchTvshow = true;
        } else if (current == 3) {
            searchMovie = true;
        }

        // enable action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Objects.requireNonNull(getSupportActionBar()).setTitle(query);

        initView();
        initAction();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void initView() {
        relative_layout_search_activity = findViewById(R.id.relative_layout_search_activity);
        swipe_refreshl_search_activity = findViewById(R.id.swipe_refreshl_search_activity);
        image_view_empty = findViewById(R.id.image_view_empty);
        recycle_view_search_activity = findViewById(R.id.recycle_view_search_activity);
        relative_layout_load_more = findViewById(R.id.relative_layout_load_more);
        linear_layout_page_error = findViewById(R.id.linear_layout_page_error);
        button_try_again = findViewById(R.id.button_try_again);

        // more columns on tablets
        if (getResources().getBoolean(R.bool.isTablet)) {
            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
        } else {
            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        }

        // The adapter must be attached before getSearch so onPostExecute has an adapter to notify
        // for this mode.
        if (searchTvshow) {

            tvshowAdapter = new TvshowAdapter(tvshowsList, this);

            recycle_view_search_activity.setHasFixedSize(true);
            recycle_view_search_activity.setAdapter(tvshowAdapter);
            recycle_view_search_activity.setLayoutManager(gridLayoutManager);

            getSearch();
        }

        if (searchMovie) {

            movieAdapter = new MovieAdapter(moviesList, this);

            recycle_view_search_activity.setHasFixedSize(true);
            recycle_view_search_activity.setAdapter(movieAdapter);
            recycle_view_search_activity.setLayoutManager(gridLayoutManager);

            getSearch();
        }

    }

    private void initAction() {
        recycle_view_search_activity.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. Example with 10 items: first visible position
                // 4 plus 6 visible children gives 10 >= 10, so the last item is on screen and the
                // next page loads.
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                    if (MORELOAD) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Clearing the flag before fetching stops later scroll events from
                            // requesting the same page twice. onPreExecute also reads it to show
                            // the footer loader.
                            MORELOAD = false;
                            getSearch();
                        }
                    }
                }
            }
        });

        swipe_refreshl_search_activity.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page and FIRSTLOAD makes the next fetch request page 1 with the
                // full-screen spinner. Clearing the list first means that page replaces the old
                // results instead of being appended to them.
                item = 0;
                page = 1;
                MORELOAD = true;
                FIRSTLOAD = false;
                if (searchTvshow) {
                    tvshowsList.clear();
                    tvshowAdapter.notifyDataSetChanged();
                } else if (searchMovie) {
                    moviesList.clear();
                    movieAdapter.notifyDataSetChanged();
                }
                getSearch();
            }
        });

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry applies the same reset as pull-to-refresh, so it starts again from page 1
                // with an empty list.
                page = 1;
                item = 0;
                MORELOAD = true;
                FIRSTLOAD = false;
                if (searchTvshow) {
                    tvshowsList.clear();
                    tvshowAdapter.notifyDataSetChanged();
                } else if (searchMovie) {
                    moviesList.clear();
                    movieAdapter.notifyDataSetChanged();
                }
                getSearch();
            }
        });

    }

    /**
     * Each call starts a new task. The task reads page and the mode flags when it runs, so callers
     * must set them before calling.
     */
    private void getSearch() {
        new getData().execute(query);
    }

    // execute get data in backthread
    private class getData extends AsyncTask<String, Integer, String> {

        // what this page found: added to the adapter's lists on the UI thread, in onPostExecute
        private final List<Tvshow> foundTvshows = new ArrayList<>();
        private final List<Movie> foundMovies = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // On the first load the grid, the empty image and the error panel are hidden behind
            // the swipe spinner. On later loads the footer loader shows only when the scroll
            // listener has cleared MORELOAD.
            if (!FIRSTLOAD) {
                recycle_view_search_activity.setVisibility(View.GONE);
                image_view_empty.setVisibility(View.GONE);
                linear_layout_page_error.setVisibility(View.GONE);
                swipe_refreshl_search_activity.setRefreshing(true);
            } else {
                if (!MORELOAD) {
                    relative_layout_load_more.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                if (searchTvshow) {
                    // page is read here before onPostExecute increments it, so the current page is
                    // requested. Results go into the task's own list, not the adapter's list,
                    // which is never touched off the UI thread.
                    foundTvshows.addAll(RestAPI.searchSeries(strings[0], page, prf));
                } else if (searchMovie) {
                    foundMovies.addAll(RestAPI.searchMovies(strings[0], page, prf));
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // views only on the UI thread, and no onPostExecute to hide the error
                cancel(false);
                runOnUiThread(() -> {
                    recycle_view_search_activity.setVisibility(View.GONE);
                    image_view_empty.setVisibility(View.GONE);
                    linear_layout_page_error.setVisibility(View.VISIBLE);
                    swipe_refreshl_search_activity.setRefreshing(false);
                    relative_layout_load_more.setVisibility(View.GONE);
                });
            }

            // The result string carries nothing; the results travel in the found lists.
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The page's results are appended after the earlier ones, and the whole grid is
            // redrawn.
            if (searchTvshow) {
                tvshowsList.addAll(foundTvshows);
                tvshowAdapter.notifyDataSetChanged();
            } else if (searchMovie) {
                moviesList.addAll(foundMovies);
                movieAdapter.notifyDataSetChanged();
            }

            if (!FIRSTLOAD) {
                FIRSTLOAD = true;
                recycle_view_search_activity.setVisibility(View.VISIBLE);
                // The empty image shows only when no results exist at all after the first load,
                // for example when page 1 of a movie search returns zero items.
                image_view_empty.setVisibility(tvshowsList.isEmpty() && moviesList.isEmpty() ? View.VISIBLE : View.GONE);
                linear_layout_page_error.setVisibility(View.GONE);
                swipe_refreshl_search_activity.setRefreshing(false);
            } else {
                // For a page triggered by scrolling, re-arming the flag and hiding the footer lets
                // the next time the bottom is reached load the following page.
                if (!MORELOAD) {
                    MORELOAD = true;
                    relative_layout_load_more.setVisibility(View.GONE);
                }
            }

            // This runs after every delivered page, including an empty one. After a refresh loads
            // page 1, the next scroll asks for page 2.
            page++;

        }

    }


}

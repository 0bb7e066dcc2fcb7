/*
 * Loads the latest movies page by page from a base URL held in PrefManager and shows them in a
 * grid with pull-to-refresh, endless scrolling and a retry button. Every fetch goes through
 * getData, an AsyncTask that calls RestAPI.getLatestMovies off the main thread with the current
 * page, then appends to the shared movieList and advances page. Two flags shared by the listeners
 * and the task drive the UI. FIRSTLOAD false means the next fetch is a full load under the refresh
 * spinner, and true means a follow-up page. MORELOAD false marks a page request in flight. Refresh
 * and retry reset page, both flags and the list before fetching again.
 */
package com.ZenlaRio.cooldramas.jawoucuserinter.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucadapters.MovieAdapter;
import com.ZenlaRio.cooldramas.jawoucapi.RestAPI;
import com.ZenlaRio.cooldramas.jawoucentity.Movie;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MoviesHomeFragment extends Fragment {

    private View view;

    private static final String TAG = "MOVIES_HOME_FRAG";

    /**
     * The next page number sent to RestAPI; it starts at 1 and goes up by one only after a
     * successful fetch.
     */
    private Integer page = 1;
    /**
     * Becomes true after the first successful page; while false, getData hides the grid and shows
     * the refresh spinner instead of the load-more footer.
     */
    private Boolean FIRSTLOAD = false;
    /**
     * False while a scroll-triggered page is loading, which blocks the scroll listener from
     * starting another request.
     */
    private boolean MORELOAD = true;

    private final List<Movie> movieList = new ArrayList<>();

    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    private Integer item = 0;

    private PrefManager prf;

    private GridLayoutManager gridLayoutManager;
    private MovieAdapter movieAdapter;

    private RelativeLayout relative_layout_home_fragment, relative_layout_load_more;
    private SwipeRefreshLayout swipe_refreshl_home_fragment;
    private RecyclerView recycle_view_home_fragment;
    private ImageView image_view_empty;
    private LinearLayout linear_layout_page_error;
    private Button button_try_again;

    private boolean tabletSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mov_home, container, false);
        prf = new PrefManager(getContext());

        initView();
        initAction();

        // the tab may have become visible before its view was made
        if (getUserVisibleHint() && !FIRSTLOAD) {
            // Covers the case where the tab was marked visible before this view existed, so
            // setUserVisibleHint could not load yet.
            getMovies(prf.getString("MOVIES_BASE_URL"));
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isRefreshing check stops a second full load from starting while one is already
        // showing the spinner.
        if (isVisibleToUser && !FIRSTLOAD && view != null && !swipe_refreshl_home_fragment.isRefreshing()) {
            getMovies(prf.getString("MOVIES_BASE_URL"));
        }
    }

    private void initView() {

        relative_layout_home_fragment = view.findViewById(R.id.relative_layout_home_fragment);
        swipe_refreshl_home_fragment = view.findViewById(R.id.swipe_refreshl_home_fragment);
        image_view_empty = view.findViewById(R.id.image_view_empty);
        recycle_view_home_fragment = view.findViewById(R.id.recycle_view_home_fragment);
        relative_layout_load_more = view.findViewById(R.id.relative_layout_load_more);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);
        button_try_again = view.findViewById(R.id.button_try_again);

        tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 4, RecyclerView.VERTICAL, false);
        } else {
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        }
        movieAdapter = new MovieAdapter(movieList, getActivity());
        recycle_view_home_fragment.setHasFixedSize(true);
        recycle_view_home_fragment.setAdapter(movieAdapter);
        recycle_view_home_fragment.setLayoutManager(gridLayoutManager);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initAction() {

        recycle_view_home_fragment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward and sideways
                // events are ignored.
                if (dy > 0) {

                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    if (MORELOAD) {
                        // Fires when the last adapter item is on screen: with 20 items, first
                        // visible position 14 and 6 child views laid out, 14 + 6 = 20 >= 20, so
                        // the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the fetch so that further scroll events during the
                            // request do not queue duplicates; onPostExecute sets it back only on
                            // success.
                            MORELOAD = false;
                            getMovies(prf.getString("MOVIES_BASE_URL"));
                        }
                    }
                }
            }
        });

        swipe_refreshl_home_fragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                page = 1;
                item = 0;
                MORELOAD = true;
                FIRSTLOAD = false;

                // The list is emptied and the adapter notified before fetching page 1 again, so
                // the new results are not appended after the old ones.
                movieList.clear();
                movieAdapter.notifyDataSetChanged();
                getMovies(prf.getString("MOVIES_BASE_URL"));
            }
        });

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                page = 1;
                item = 0;
                MORELOAD = true;
                FIRSTLOAD = false;

                movieList.clear();
                movieAdapter.notifyDataSetChanged();
                getMovies(prf.getString("MOVIES_BASE_URL"));
            }
        });
    }

    /**
     * A new task is created per call because an AsyncTask instance can be executed only once.
     */
    private void getMovies(String base_mov_url) {
        getData movies = new getData();
        movies.execute(base_mov_url);
    }

    private void showErrorUI() {
        // Posting to the view queues the visibility changes on the UI thread, the only thread that
        // may touch these widgets.
        view.post(new Runnable() {
            @Override
            public void run() {
                recycle_view_home_fragment.setVisibility(View.GONE);
                image_view_empty.setVisibility(View.GONE);
                linear_layout_page_error.setVisibility(View.VISIBLE);

                swipe_refreshl_home_fragment.setRefreshing(false);
                relative_layout_load_more.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    private class getData extends AsyncTask<String, Integer, String> {
        /**
         * Results collect here on the background thread and are merged into movieList only in
         * onPostExecute on the main thread, so the adapter's list is changed only on the main
         * thread.
         */
        private final List<Movie> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Before the first page the grid, empty image and error view are hidden behind the
            // refresh spinner; later pages only show the load-more footer when the scroll listener
            // started them.
            if (!FIRSTLOAD) {
                recycle_view_home_fragment.setVisibility(View.GONE);
                image_view_empty.setVisibility(View.GONE);
                linear_layout_page_error.setVisibility(View.GONE);

                swipe_refreshl_home_fragment.setRefreshing(true);
            } else {
                if (!MORELOAD) {
                    relative_layout_load_more.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = strings[0];

                // page is read when the background work runs, and it changes only in onPostExecute
                // after this fetch finishes.
                found.addAll(RestAPI.getLatestMovies(url, page, prf));
            } catch (IOException | JSONException e) {
                // onPostExecute shows the error view
                return null;
            }
            // An empty string marks success and null marks failure; onPostExecute tells them
            // apart.
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            movieList.addAll(found);
            // The error view also appears when the request worked but the merged list is still
            // empty. After a failed later page MORELOAD stays false, so scrolling does not fetch
            // again until refresh or retry resets it.
            if (s == null || movieList.isEmpty()) {
                showErrorUI();
            } else {
                movieAdapter.notifyDataSetChanged();
                // Advanced only on success, so a failed page keeps its number.
                page = page + 1;

                if (!FIRSTLOAD) {
                    FIRSTLOAD = true;
                    recycle_view_home_fragment.setVisibility(View.VISIBLE);
                    image_view_empty.setVisibility(View.GONE);
                    linear_layout_page_error.setVisibility(View.GONE);

                    swipe_refreshl_home_fragment.setRefreshing(false);
                } else {
                    // Closes a scroll-triggered load by re-arming the scroll listener and hiding
                    // the footer.
                    if (!MORELOAD) {
                        MORELOAD = true;
                        relative_layout_load_more.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}

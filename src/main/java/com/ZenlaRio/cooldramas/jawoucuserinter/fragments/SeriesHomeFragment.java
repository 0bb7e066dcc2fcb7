/*
 * Loads the latest TV series page by page from a base URL held in PrefManager into a grid with
 * pull-to-refresh, endless scrolling and a retry button, above a horizontal row of genre items.
 * Each fetch runs in getData, an AsyncTask that calls RestAPI.getLatestSeries off the main thread
 * with the current page, then appends to the shared tvshowsList on the main thread and advances
 * page. FIRSTLOAD picks between a full load under the refresh spinner and a follow-up page.
 * MORELOAD false marks a scroll-triggered page in flight. Refresh and retry reset page, both
 * flags, the series list and the genre list before fetching again.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucadapters.TvshowAdapter;
import com.ZenlaRio.cooldramas.jawoucadapters.TvshowCategorieAdapter;
import com.ZenlaRio.cooldramas.jawoucapi.RestAPI;
import com.ZenlaRio.cooldramas.jawoucentity.Tvshow;
import com.ZenlaRio.cooldramas.jawoucentity.TvshowGenres;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SeriesHomeFragment extends Fragment {
    private View view;

    private static final String TAG = "TVSHOW_HOME_FRAG";

    /**
     * The next page number passed to RestAPI; it starts at 1 and goes up by one only after a
     * successful fetch.
     */
    private Integer page = 1;
    /**
     * Turns true after the first successful page; while false, getData shows the full-screen
     * refresh state instead of the load-more footer.
     */
    private Boolean FIRSTLOAD = false;
    /**
     * False while a scroll-triggered page is loading, so the scroll listener cannot start a
     * duplicate request.
     */
    private boolean MORELOAD = true;

    private final List<Tvshow> tvshowsList = new ArrayList<>();
    /**
     * Backs the horizontal genre row; the genre adapter holds this same list instance, and refresh
     * and retry clear it.
     */
    private final List<TvshowGenres.TvshowGenre> tvshowGenres = new ArrayList<>();

    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    private Integer item = 0;

    private PrefManager prf;

    private GridLayoutManager gridLayoutManager;
    private TvshowAdapter tvshowAdapter;
    private TvshowCategorieAdapter tvshowCatAdapter;

    private RelativeLayout recycle_view_tvshow_categories_layout, relative_layout_load_more;
    private LinearLayout linear_layout_page_error;
    private SwipeRefreshLayout swipe_refreshl_home_fragment;
    private RecyclerView recycle_view_tvshow_categories_items, recycle_view_home_fragment;
    private ImageView image_view_empty;
    private Button button_try_again;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tvsh, container, false);
        prf = new PrefManager(getContext());

        initView();
        initAction();

        // the tab may have become visible before its view was made
        if (getUserVisibleHint() && !FIRSTLOAD) {
            // Handles a tab that was marked visible before its view was created, when
            // setUserVisibleHint had to skip loading.
            setSeries(prf.getString("SERIES_BASE_URL"));
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check avoids null widgets before onCreateView, and the isRefreshing check
        // avoids starting a second full load.
        if (isVisibleToUser && !FIRSTLOAD && view != null && !swipe_refreshl_home_fragment.isRefreshing()) {
            setSeries(prf.getString("SERIES_BASE_URL"));
        }
    }

    private void initView() {

        recycle_view_tvshow_categories_items = view.findViewById(R.id.recycle_view_tvshow_categories_items);
        recycle_view_tvshow_categories_layout = view.findViewById(R.id.recycle_view_tvshow_categories_layout);
        swipe_refreshl_home_fragment = view.findViewById(R.id.swipe_refreshl_home_fragment);
        image_view_empty = view.findViewById(R.id.image_view_empty);
        recycle_view_home_fragment = view.findViewById(R.id.recycle_view_home_fragment);
        relative_layout_load_more = view.findViewById(R.id.relative_layout_load_more);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);
        button_try_again = view.findViewById(R.id.button_try_again);

        gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 4, RecyclerView.VERTICAL, false);
        } else {
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        }
        // tvshowAdapter shares tvshowsList, so later loads add to that list and notify it rather
        // than building a new one.
        tvshowAdapter = new TvshowAdapter(tvshowsList, getActivity());
        recycle_view_home_fragment.setHasFixedSize(true);
        recycle_view_home_fragment.setAdapter(tvshowAdapter);
        recycle_view_home_fragment.setLayoutManager(gridLayoutManager);

        // Genres scroll sideways in their own list, separate from the vertical grid of series.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.HORIZONTAL, false);
        tvshowCatAdapter = new TvshowCategorieAdapter(tvshowGenres, getActivity());

        recycle_view_tvshow_categories_items.setAdapter(tvshowCatAdapter);
        recycle_view_tvshow_categories_items.setLayoutManager(mLayoutManager);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initAction() {
        recycle_view_home_fragment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked for reaching the end of the grid.
                if (dy > 0) {

                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    if (MORELOAD) {
                        // True once the last item is visible: first visible 10 plus 4 child views
                        // = 14 >= 14 total items starts the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so repeated scroll events don't trigger
                            // more fetches; onPostExecute sets it back only on success.
                            MORELOAD = false;
                            setSeries(prf.getString("SERIES_BASE_URL"));
                        }
                    }
                }
            }
        });

        // The lists are cleared without notifying here; tvshowAdapter is next notified in
        // onPostExecute when the fetch succeeds.
        swipe_refreshl_home_fragment.setOnRefreshListener(() -> {
            page = 1;
            item = 0;
            MORELOAD = true;
            FIRSTLOAD = false;

            tvshowsList.clear();
            tvshowGenres.clear();
            setSeries(prf.getString("SERIES_BASE_URL"));
        });

        button_try_again.setOnClickListener(view -> {
            page = 1;
            item = 0;
            MORELOAD = true;
            FIRSTLOAD = false;

            tvshowsList.clear();
            tvshowGenres.clear();
            setSeries(prf.getString("SERIES_BASE_URL"));
        });
    }

    /**
     * A fresh task per call, since an AsyncTask instance can be executed only once.
     */
    private void setSeries(String base_series_url) {
        getData series = new getData();
        series.execute(base_series_url);
    }

    private void showErrorUI() {
        // The widget changes are posted to the root view so they run on the UI thread.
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
         * Filled on the background thread and merged into tvshowsList only on the main thread in
         * onPostExecute.
         */
        private final List<Tvshow> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Before the first page everything is hidden behind the refresh spinner; later pages
            // only show the load-more footer when a scroll started them.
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

                // page is read here on the background thread and changes only in onPostExecute
                // after this fetch completes.
                found.addAll(RestAPI.getLatestSeries(url, page, prf));
            } catch (IOException | JSONException e) {
                // The stack trace is printed, then null tells onPostExecute that the fetch failed.
                e.printStackTrace();
                // onPostExecute shows the error view
                return null;
            }
            // An empty string signals success to onPostExecute.
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            tvshowsList.addAll(found);

            // The error view also appears when nothing has loaded at all. After a failed later
            // page MORELOAD stays false, so scrolling stops fetching until refresh or retry.
            if (s == null || tvshowsList.isEmpty()) {
                showErrorUI();
            } else {
                tvshowAdapter.notifyDataSetChanged();
                // Advanced only after success, so a failed page keeps its number.
                page = page + 1;

                // The first successful page ends the full-screen load: the grid is shown and the
                // refresh spinner stopped.
                if (!FIRSTLOAD) {
                    FIRSTLOAD = true;
                    recycle_view_home_fragment.setVisibility(View.VISIBLE);
                    image_view_empty.setVisibility(View.GONE);
                    linear_layout_page_error.setVisibility(View.GONE);

                    swipe_refreshl_home_fragment.setRefreshing(false);
                } else {
                    // A finished scroll-triggered page re-arms the scroll listener and hides the
                    // footer.
                    if (!MORELOAD) {
                        MORELOAD = true;
                        relative_layout_load_more.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}

/*
 * Shows SUB episodes in a paged grid fetched from the URL stored under EPISODES_BASE_URL.
 * setEpisodes starts a getData task that requests the current page through RestAPI off the UI
 * thread, then appends the results and advances page on the UI thread. FIRSTLOAD, false until
 * items are shown, selects the full-screen spinner. MORELOAD, false while a scroll-triggered page
 * loads, shows the footer and blocks further triggers. The first page is requested as soon as the
 * view is created, whatever the tab's visibility, and swipe-to-refresh and the retry button reset
 * to page 1 and clear the list.
 */
package com.ZenlaRio.cooldramas.jawoucuserinter.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucadapters.EpisodeAdapter;
import com.ZenlaRio.cooldramas.jawoucapi.RestAPI;
import com.ZenlaRio.cooldramas.jawoucentity.Episode;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EpisodesHomeFragment extends Fragment {

    private View view;
    private PrefManager prf;
    private RecyclerView recycle_view_home_fragment;
    private SwipeRefreshLayout swipe_refreshl_home_fragment;
    private ImageView image_view_empty;
    private RelativeLayout relative_layout_load_more;
    private LinearLayout linear_layout_page_error;
    private Button button_try_again;
    private final String epType = "SUB";
    private GridLayoutManager gridLayoutManager;
    private EpisodeAdapter episodeAdapter;
    /**
     * Next page to request, starting at 1. It advances only after a load that leaves the list
     * non-empty.
     */
    private Integer page = 1;
    /**
     * False until a load has shown items. While false, getData uses the full-screen spinner rather
     * than the footer.
     */
    private Boolean FIRSTLOAD = false;
    /**
     * True when reaching the end of the grid may start the next page. The scroll listener clears
     * it and a successful load restores it.
     */
    private boolean MORELOAD = true;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Handed to the adapter. It is cleared or appended to only from UI-thread code.
     */
    private final List<Episode> episodeList = new ArrayList<>();
    private Integer item = 0;

    private static final String TAG = "EPISODE_HOME_FRAG";

    public EpisodesHomeFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_epis_home, container, false);

        prf = new PrefManager(getContext());

        // initialise the views
        initView();

        // operating event of view
        initAction();

        // first load
        if (!FIRSTLOAD) {

            // Skipped once FIRSTLOAD is true, so a view created again later gets a new adapter
            // over the items already in episodeList without fetching again.
            setEpisodes();
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only passes the hint on to Fragment, because loading in this class does not depend on
        // visibility.
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView() {
        swipe_refreshl_home_fragment = view.findViewById(R.id.swipe_refreshl_home_fragment);
        image_view_empty = view.findViewById(R.id.image_view_empty);
        recycle_view_home_fragment = view.findViewById(R.id.recycle_view_home_fragment);
        relative_layout_load_more = view.findViewById(R.id.relative_layout_load_more);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);
        button_try_again = view.findViewById(R.id.button_try_again);

        // grid columns depend on device type
        if (getResources().getBoolean(R.bool.isTablet)) {
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
        } else {
            // Four columns when the isTablet boolean resource is true, three otherwise.
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 3, GridLayoutManager.VERTICAL, false);
        }

        // instance episodes
        episodeAdapter = new EpisodeAdapter(episodeList, getActivity());

        // set adapter to recyclerview
        recycle_view_home_fragment.setHasFixedSize(true);
        recycle_view_home_fragment.setAdapter(episodeAdapter);
        recycle_view_home_fragment.setLayoutManager(gridLayoutManager);
    }

    private void initAction() {

        // load next page when scrolled to the end
        recycle_view_home_fragment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // detect scroll down
                if(dy > 0) {
                    // Example: 9 items on screen, the first at position 21, 30 items in all: 9 +
                    // 21 >= 30, so the next page is requested.
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    // Clearing MORELOAD before the request makes further scroll events do nothing
                    // until onPostExecute sets it back. After a failed load it stays false,
                    // leaving refresh or retry as the only way to load again.
                    if (MORELOAD) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // don't load if the same page is called

                            // toggle more load
                            MORELOAD = false;

                            // do actions
                            setEpisodes();
                        }
                    }
                }
            }
        });

        // refresh screen when is swiped
        swipe_refreshl_home_fragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // reset page to default, action
                page = 1;
                // FIRSTLOAD is reset so the next load takes the full-screen path. The list is
                // emptied first so page 1 does not land after the old items.
                item = 0;
                MORELOAD = true;
                FIRSTLOAD = false;

                // clear current items
                episodeList.clear();
                episodeAdapter.notifyDataSetChanged();

                // do actions
                setEpisodes();
            }
        });

        // error layout
        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // reset page to default, action
                page = 1;
                // Same reset as a swipe refresh, so a retry begins again at page 1. onPreExecute
                // then hides the error layout and shows the full-screen spinner.
                item = 0;
                MORELOAD = true;
                FIRSTLOAD = false;

                // clear current items
                episodeList.clear();
                episodeAdapter.notifyDataSetChanged();

                // do actions
                setEpisodes();
            }
        });
    }

    private void setEpisodes() {

        // base url of the episodes source
        String url = prf.getString("EPISODES_BASE_URL");

        Log.d(TAG, "setEpisodes: PAGE"+page);
        Log.d(TAG, "setEpisodes: URL"+url);
        // An AsyncTask runs only once, so every request builds a new getData. page is read on the
        // background thread when the request is made.
        new getData().execute(url);
    }

    /**
     * Posting to the view queues these visibility changes on the UI thread. Its one caller,
     * onPostExecute, already runs there, so this only defers them.
     */
    private void showErrorUI() {

        // Originating thread to UI thread
        view.post(new Runnable() {
            @Override
            public void run() {
                // change visibility of views

                recycle_view_home_fragment.setVisibility(View.GONE);
                image_view_empty.setVisibility(View.GONE);
                linear_layout_page_error.setVisibility(View.VISIBLE);
                swipe_refreshl_home_fragment.setRefreshing(false);
                relative_layout_load_more.setVisibility(View.GONE);
            }
        });
    }

    /**
     * One page request: onPreExecute chooses the loading indicator, doInBackground fills found off
     * the UI thread, and onPostExecute merges found into the shared list and updates the flags and
     * views.
     */
    private class getData extends AsyncTask<String, Integer, String> {
        /**
         * Written on the worker thread and read only in onPostExecute, which keeps every change to
         * the adapter's list on the UI thread.
         */
        private final List<Episode> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // before execution
            super.onPreExecute();

            //show progress
            if (!FIRSTLOAD) {
                // make recyclerview hidden
                recycle_view_home_fragment.setVisibility(View.GONE);
                image_view_empty.setVisibility(View.GONE);
                linear_layout_page_error.setVisibility(View.GONE);

                // show refresh layout
                swipe_refreshl_home_fragment.setRefreshing(true);
            } else if (!MORELOAD) {
                // FIRSTLOAD is true here, so this is a scroll-triggered page. Only the footer
                // shows while the grid stays visible.
                relative_layout_load_more.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String[] objects) {
            // fetch data from the web
            try {
                // get items from source; the UI thread adds them to the episode list
                found.addAll(
                        RestAPI.getLatestEpisodes(objects[0], page, prf)
                );

            } catch (IOException | JSONException e) {
                // A network or parse failure returns null, and success returns an empty string, so
                // onPostExecute can tell the two apart.
                e.printStackTrace();
                // onPostExecute shows the error view
                return null;
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // found is merged before the check, so an empty page is an error only when the whole
            // list is empty. Example: page 5 returns nothing while 60 items are shown, so the else
            // branch runs and page becomes 6.
            episodeList.addAll(found);

            // check if the load failed or the list is empty -> on Error
            if (s == null || episodeList.isEmpty()) {
                // show error layout
                showErrorUI();
            } else {
                // notify dataset changes
                episodeAdapter.notifyDataSetChanged();

                // increment page
                page += 1;

                // process UI
                if (!FIRSTLOAD) {
                    // present home data
                    FIRSTLOAD = true;

                    // make recyclerview visible
                    recycle_view_home_fragment.setVisibility(View.VISIBLE);
                    image_view_empty.setVisibility(View.GONE);
                    linear_layout_page_error.setVisibility(View.GONE);

                    // hide refresh layout
                    swipe_refreshl_home_fragment.setRefreshing(false);
                } else if (!MORELOAD) {
                    // dataset changed
                    MORELOAD = true;

                    // hide more progress
                    relative_layout_load_more.setVisibility(View.GONE);
                }
            }
        }
    }
}

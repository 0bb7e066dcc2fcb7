/*
 * Shows the downloaded episodes saved on the device in a grid. They are read from AppStorage and
 * listed newest first, and an image replaces the grid when none are saved. onCreateView inflates
 * the layout, binds the views and the swipe-to-refresh listener, then loads at once if the tab is
 * already visible. setUserVisibleHint loads whenever the tab becomes visible after the view
 * exists, and a swipe reloads too. loaded is final and false, so neither check ever blocks a
 * reload, and each load refills the single list the adapter was given, on the calling thread.
 */
package com.ZenlaRio.cooldramas.jawoucuserinter.fragments;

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
import com.ZenlaRio.cooldramas.jawoucadapters.DownEpisodeAdapter;
import com.ZenlaRio.cooldramas.jawoucentity.DownEpisode;
import com.ZenlaRio.cooldramas.jawouctools.AppStorage;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadsEpisodesFragment extends Fragment {

    private View view;
    private PrefManager prf;
    private RecyclerView recycle_view_favorites_fragment;
    private RelativeLayout relative_layout_favorites_fragment;
    private SwipeRefreshLayout swipe_refreshl_favorites_fragment;
    private ImageView image_view_empty;
    private RelativeLayout relative_layout_load_more;
    private LinearLayout linear_layout_page_error;
    private Button button_try_again;
    private GridLayoutManager gridLayoutManager;
    private DownEpisodeAdapter downEpisodeAdapter;
    private final Integer page = 0;
    private final Boolean loaded = false;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Passed to the adapter at construction. Loads clear and refill this same object rather than
     * assigning a new list, so the reference the adapter got stays the one that changes.
     */
    private final List<DownEpisode> downEpisodeList = new ArrayList<>();
    private Integer item = page;

    public DownloadsEpisodesFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorite_epis, container, false);

        prf = new PrefManager(getContext());

        // initialise the views
        initView();

        // operating event of view
        initAction();

        // the tab may have become visible before its view was made
        if (getUserVisibleHint() && !loaded) {
            loadDownEpisodes();
        }

        return view;
    }

    private void initAction() {

        // refresh screen when is swiped
        swipe_refreshl_favorites_fragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // reset page to default, action
                item = 0;

                // load down episodes
                loadDownEpisodes();
            }
        });
    }

    private void initView() {
        relative_layout_favorites_fragment = view.findViewById(R.id.relative_layout_favorites_fragment);
        swipe_refreshl_favorites_fragment = view.findViewById(R.id.swipe_refreshl_favorites_fragment);
        image_view_empty = view.findViewById(R.id.image_view_empty);
        recycle_view_favorites_fragment = view.findViewById(R.id.recycle_view_favorites_fragment);
        relative_layout_load_more = view.findViewById(R.id.relative_layout_load_more);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);
        button_try_again = view.findViewById(R.id.button_try_again);

        // grid columns depend on device type
        if (getResources().getBoolean(R.bool.isTablet)) {
            // isTablet is a boolean resource, so the column count (4 or 2) follows whichever
            // resource set the device selects.
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
        } else {
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        }

        // instance episodes
        try {
            downEpisodeAdapter = new DownEpisodeAdapter(downEpisodeList, getActivity());
        } catch (Exception e) {
            Log.e("ERR", "initView: "+e.getLocalizedMessage() );
        }

        //set adapter to recyclerview
        recycle_view_favorites_fragment.setHasFixedSize(true);
        // The grid's own size does not change with its item count, which setHasFixedSize(true)
        // lets RecyclerView assume when the data changes.
        recycle_view_favorites_fragment.setAdapter(downEpisodeAdapter);
        recycle_view_favorites_fragment.setLayoutManager(gridLayoutManager);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Android can call this before onCreateView, so the view != null check waits until the
        // views are bound. onCreateView repeats the visibility check for a hint that arrived
        // earlier.
        super.setUserVisibleHint(isVisibleToUser);

        //load all saved down episodes
        if (isVisibleToUser && !loaded && view != null) {

            // set item page to default
            item = 0;

            // load down episodes
            loadDownEpisodes();
        }
    }

    /**
     * Reads every saved episode from storage on the calling thread, copies them newest first into
     * the shared list and swaps the grid and the empty image. The refresh spinner is switched on
     * at the start and off at the end of this same call.
     */
    private void loadDownEpisodes() {
        // show refresh layout
        swipe_refreshl_favorites_fragment.setRefreshing(true);
        //load app storage
        AppStorage storage = new AppStorage(requireActivity().getApplicationContext());

        // load saved down episodes
        List<DownEpisode> downEpisodeList = storage.loadDownEpisodes();

        // A null result from storage is handled exactly like an empty list.
        if (downEpisodeList==null) {
            downEpisodeList = new ArrayList<>();
        }

        // With nothing saved, the shared list keeps whatever it held before, and only the
        // visibility swap hides those items.
        if (downEpisodeList.size() != 0) {
            // copy in reverse order, newest first
            this.downEpisodeList.clear();
            // The local list shadows the field, hence the this. prefix on the target. Walking from
            // the last index down, a saved order of [A, B, C] is shown as [C, B, A].
            for (int i = (downEpisodeList.size() - 1); i >= 0; i--) {
                DownEpisode episode = downEpisodeList.get(i);
                this.downEpisodeList.add(episode);
            }

            // notify dataset changes
            downEpisodeAdapter.notifyDataSetChanged();

            // hide empty image
            image_view_empty.setVisibility(View.GONE);
            recycle_view_favorites_fragment.setVisibility(View.VISIBLE);
        } else {
            // show empty image
            image_view_empty.setVisibility(View.VISIBLE);
            recycle_view_favorites_fragment.setVisibility(View.GONE);

        }

        // hide refresh layout
        swipe_refreshl_favorites_fragment.setRefreshing(false);
    }
}

/*
 * Shows the TV shows saved in local storage as a grid of 2 or 4 columns, or an empty-state image
 * when none are saved. onCreateView inflates the layout, binds the views and adapter in initView,
 * wires pull-to-refresh in initAction, and then loads at once if the tab is already visible.
 * setUserVisibleHint reloads each time the tab becomes visible after the view exists.
 * Pull-to-refresh also reloads. Both routes go through loadSeriesWatchlist, which rereads storage
 * and refills the list the adapter shares.
 */
package com.ZenlaRio.cooldramas.jawoucuserinter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucadapters.TvshowAdapter;
import com.ZenlaRio.cooldramas.jawoucentity.Tvshow;
import com.ZenlaRio.cooldramas.jawouctools.AppStorage;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class SeriesWatchlistFragment extends Fragment {

    private View view;

    private RelativeLayout relative_layout_favorites_fragment;
    private SwipeRefreshLayout swipe_refreshl_favorites_fragment;
    private ImageView image_view_empty;
    private RecyclerView recycle_view_favorites_fragment;
    private RelativeLayout relative_layout_load_more;
    private LinearLayout linear_layout_page_error;
    private Button button_try_again;

    private final Integer page = 0;
    /**
     * loaded is final and false, so every !loaded check passes and each visit to the tab reloads
     * from storage.
     */
    private final Boolean loaded = false;

    private int totalItemCount,pastVisiblesItems,visibleItemCount;

    private PrefManager prf;

    /**
     * The adapter holds this same list, so it is refilled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<Tvshow> tvshowList = new ArrayList<>();
    private TvshowAdapter tvshowAdapter;
    private Integer item = page;

    private GridLayoutManager gridLayoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorite_epis, container, false);

        prf = new PrefManager(getContext());

        // initView must run before any load, because loadSeriesWatchlist uses the adapter and the
        // views it binds.
        initView();
        initAction();

        // the tab may have become visible before its view was made
        if (getUserVisibleHint() && !loaded) {
            loadSeriesWatchlist();
        }

        return view;
    }

    private void initAction() {

        swipe_refreshl_favorites_fragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                item = 0;
                loadSeriesWatchlist();
            }
        });

    }

    private void initView(){

        relative_layout_favorites_fragment = view.findViewById(R.id.relative_layout_favorites_fragment);
        swipe_refreshl_favorites_fragment = view.findViewById(R.id.swipe_refreshl_favorites_fragment);
        image_view_empty = view.findViewById(R.id.image_view_empty);
        recycle_view_favorites_fragment = view.findViewById(R.id.recycle_view_favorites_fragment);
        relative_layout_load_more = view.findViewById(R.id.relative_layout_load_more);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);
        button_try_again = view.findViewById(R.id.button_try_again);


        // The isTablet resource picks 4 columns on tablets and 2 elsewhere.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if(isTablet){
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL,false);
        } else {
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL,false);
        }

        tvshowAdapter = new TvshowAdapter(tvshowList,getActivity());

        // setHasFixedSize tells RecyclerView that content changes do not resize the view itself.
        recycle_view_favorites_fragment.setHasFixedSize(true);
        recycle_view_favorites_fragment.setAdapter(tvshowAdapter);
        recycle_view_favorites_fragment.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, and the view != null check skips loading until
        // the views exist.
        if(isVisibleToUser && !loaded && view != null){
            item = 0;
            loadSeriesWatchlist();
        }
    }

    private void loadSeriesWatchlist(){
        // The spinner is shown and hidden within this same synchronous call, since storage is read
        // on the calling thread.
        swipe_refreshl_favorites_fragment.setRefreshing(true);

        AppStorage appStorage = new AppStorage(requireActivity().getApplicationContext());
        List<Tvshow> itemTvshowList = appStorage.loadFavoritesTvShows();

        // A null result from storage is handled the same as an empty list.
        if (itemTvshowList == null){
            itemTvshowList = new ArrayList<>();
        }

        if(itemTvshowList.size() != 0){

            // Clearing first keeps repeated reloads from duplicating entries.
            tvshowList.clear();

            // The stored order is reversed, so stored [A, B, C] appears in the grid as C, B, A.
            for (int i = itemTvshowList.size()-1; i>=0; i--){
                Tvshow tvshow = itemTvshowList.get(i);
                tvshowList.add(tvshow);
            }

            tvshowAdapter.notifyDataSetChanged();

            image_view_empty.setVisibility(View.GONE);
            recycle_view_favorites_fragment.setVisibility(View.VISIBLE);

        } else {

            // In this branch tvshowList is not changed, and only the visibility of the image and
            // the grid is swapped.
            image_view_empty.setVisibility(View.VISIBLE);
            recycle_view_favorites_fragment.setVisibility(View.GONE);

        }

        swipe_refreshl_favorites_fragment.setRefreshing(false);
    }

}

/*
 * Shows the episodes saved as favorites in local storage as a grid, with the most recently stored
 * one first. onCreateView inflates the layout, binds the widgets, attaches the pull-to-refresh
 * listener and loads at once if the tab is already visible. setUserVisibleHint loads whenever the
 * tab becomes visible after the view exists. Each load reads the whole list from AppStorage on the
 * calling thread and refills the shared episodesList in place. It then switches between the grid
 * and the empty-state image.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucadapters.EpisodeAdapter;
import com.ZenlaRio.cooldramas.jawoucentity.Episode;
import com.ZenlaRio.cooldramas.jawouctools.AppStorage;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class EpisodesWatchlistFragment extends Fragment {

    private View view;

    private final Integer page = 0;
    private final Boolean loaded = false;
    private Integer item = page;

    private final List<Episode> episodesList = new ArrayList<>();

    private int visibleItemCount, totalItemCount, pastVisiblesItems;

    private PrefManager prf;

    private GridLayoutManager gridLayoutManager;
    private EpisodeAdapter episodeAdapter;

    private RelativeLayout relative_layout_favorites_fragment, relative_layout_load_more;
    private LinearLayout linear_layout_page_error;
    private SwipeRefreshLayout swipe_refreshl_favorites_fragment;
    private RecyclerView recycle_view_favorites_fragment;
    private ImageView image_view_empty;
    private Button button_try_again;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in a field because initView looks up widgets through it, and
        // setUserVisibleHint reads null here as "view not built yet".
        view = inflater.inflate(R.layout.fragment_favorite_epis, container, false);
        prf = new PrefManager(getContext());

        initView();
        initAction();

        // the tab may have become visible before its view was made
        if (getUserVisibleHint() && !loaded) {
            loadEpisodesWatchlist();
        }

        return view;
    }

    private void initAction() {
        swipe_refreshl_favorites_fragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                item = 0;
                loadEpisodesWatchlist();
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

        // The isTablet resource picks the grid width: 4 columns on tablets and 2 on phones.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 4, RecyclerView.VERTICAL, false);
        } else {
            gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        }
        // The adapter is handed the same episodesList instance, so loadEpisodesWatchlist must
        // change that list in place and notify rather than replace it.
        episodeAdapter = new EpisodeAdapter(episodesList, getActivity());
        recycle_view_favorites_fragment.setHasFixedSize(true);
        recycle_view_favorites_fragment.setAdapter(episodeAdapter);
        recycle_view_favorites_fragment.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView, when the widgets are still null;
        // the view check stops loadEpisodesWatchlist from touching them then.
        if (isVisibleToUser && !loaded && view != null) {
            item = 0;
            loadEpisodesWatchlist();
        }
    }

    private void loadEpisodesWatchlist() {
        // The spinner is shown and then hidden within this one synchronous call, because the
        // storage read does not run on another thread.
        swipe_refreshl_favorites_fragment.setRefreshing(true);

        AppStorage app_storage = new AppStorage(requireActivity().getApplicationContext());
        List<Episode> episodes_favorites = app_storage.loadFavoritesEpisodes();

        // A null result from storage is handled like an empty list, so the empty image is shown.
        if (episodes_favorites == null) {
            episodes_favorites = new ArrayList<>();
        }

        // On an empty result episodesList is not cleared, so earlier items stay in the adapter
        // while the grid is hidden.
        if (episodes_favorites.size() != 0) {
            episodesList.clear();

            // Copies in reverse: a stored list [A, B, C] is shown as C, B, A, so the entry stored
            // last appears first.
            for (int x = episodes_favorites.size() - 1; x >= 0; x--) {
                Episode episode = episodes_favorites.get(x);
                episodesList.add(episode);
            }

            episodeAdapter.notifyDataSetChanged();

            image_view_empty.setVisibility(View.GONE);
            recycle_view_favorites_fragment.setVisibility(View.VISIBLE);
        } else {
            image_view_empty.setVisibility(View.VISIBLE);
            recycle_view_favorites_fragment.setVisibility(View.GONE);
        }
        swipe_refreshl_favorites_fragment.setRefreshing(false);
    }
}

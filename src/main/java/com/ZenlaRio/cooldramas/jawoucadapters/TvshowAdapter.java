/*
 * Shows Tvshow cards with a poster, a title and a watch-later icon. Each bind reads the saved
 * watch-later list from AppStorage to choose the icon, and a tap on the icon goes to addFavorite,
 * which rewrites that list and switches the icon. Entries are matched by url only. A tap on the
 * rest of the card opens SerieActivity.
 */
package com.ZenlaRio.cooldramas.jawoucadapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucentity.Tvshow;
import com.ZenlaRio.cooldramas.jawouctools.AppStorage;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.SerieActivity;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class TvshowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Tvshow> tvshowList;
    private final Activity activity;

    public TvshowAdapter(List<Tvshow> tvshowList, Activity activity) {
        this.tvshowList = tvshowList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tvshow, parent, false);
        return new TvshowHolder(v1);
    }

    @Override
    public int getItemViewType(int position) {
        if (tvshowList.get(position) == null) {
            return 1;
        }
        return tvshowList.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        final TvshowHolder holder = (TvshowHolder) h;
        final Tvshow tvshow = tvshowList.get(position);

        // A null title shows ""; otherwise HTML is reduced to trimmed plain text.
        holder.text_view_tvshow_grid_title.setText(tvshow.getTitle() == null ? "" : PrefManager.stripHtml(tvshow.getTitle()));

        // Picasso throws on an empty path
        Picasso.get().cancelRequest(holder.image_view_tvshow_grid_poster);
        // With any earlier request cancelled, a series without a poster gets the placeholder
        // directly, so a recycled card shows no earlier image.
        if (tvshow.getPoster() != null && !tvshow.getPoster().isEmpty()) {
            Picasso.get().load(tvshow.getPoster()).placeholder(R.drawable.placeholder).into(holder.image_view_tvshow_grid_poster);
        } else {
            holder.image_view_tvshow_grid_poster.setImageResource(R.drawable.placeholder);
        }

        // The stored list is read and parsed again on every bind, so the icon follows changes made
        // from any card.
        holder.image_view_tvshow_grid_fav.setImageResource(isFavorite(loadFavorites(), tvshow) ? R.drawable.ic_fav_done : R.drawable.ic_fav);

        holder.linear_layout_tvshow_grid_global.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SerieActivity.class);
                intent.putExtra("title", tvshow.getTitle());
                // SerieActivity hands the poster to Picasso, which throws on ""
                intent.putExtra("poster", tvshow.getPoster() == null || tvshow.getPoster().isEmpty() ? null : tvshow.getPoster());
                intent.putExtra("url", tvshow.getUrl());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // The holder's own icon is passed in so it can change at once, without rebinding the item.
        holder.image_view_tvshow_grid_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFavorite(tvshow, holder.image_view_tvshow_grid_fav);
            }
        });
    }

    /**
     * An empty list stands in for "nothing stored", so callers can loop without a null check.
     */
    private List<Tvshow> loadFavorites() {
        List<Tvshow> favs = new AppStorage(activity.getApplicationContext()).loadFavoritesTvShows();
        return favs == null ? new ArrayList<>() : favs;
    }

    /**
     * Scans every entry and does not stop at a match; e.g. saved urls [a, b] and series url b give
     * true.
     */
    private boolean isFavorite(List<Tvshow> favs, Tvshow tvshow) {
        boolean isFavorite = false;
        for (int i = 0; i < favs.size(); i++) {
            if (favs.get(i).getUrl().equals(tvshow.getUrl())) isFavorite = true;
        }
        return isFavorite;
    }

    // Adds the series to the series watch later list, or removes it (as EpisodeActivity.addFavorite does for episodes)
    private void addFavorite(Tvshow tvshow, ImageView like_button) {
        AppStorage store = new AppStorage(activity.getApplicationContext());
        List<Tvshow> favs = loadFavorites();

        // The add branch copies the list and appends a new Tvshow holding only title, poster and
        // url, so saved entries carry just those three fields.
        if (!isFavorite(favs, tvshow)) {
            ArrayList<Tvshow> newFavorites = new ArrayList<>(favs);
            Tvshow tvshowTarget = new Tvshow();

            tvshowTarget.setTitle(tvshow.getTitle());
            tvshowTarget.setPoster(tvshow.getPoster());
            tvshowTarget.setUrl(tvshow.getUrl());

            newFavorites.add(tvshowTarget);

            // The whole list is written back under one key.
            store.storeFavoritesTvShows(newFavorites);

            like_button.setImageResource(R.drawable.ic_fav_done);
            Toasty.info(activity, activity.getString(R.string.jawoucadded_watch_later), Toast.LENGTH_LONG).show();
        } else {
            // Removal keeps each entry whose url differs, so every entry with this url goes, e.g.
            // [a, b, a] minus a leaves [b].
            ArrayList<Tvshow> newFavorites = new ArrayList<>();

            for (int i = 0; i < favs.size(); i++) {
                if (!(favs.get(i).getUrl().equals(tvshow.getUrl()))) {
                    newFavorites.add(favs.get(i));
                }
            }
            store.storeFavoritesTvShows(newFavorites);
            like_button.setImageResource(R.drawable.ic_fav);
            Toasty.info(activity, activity.getString(R.string.jawoucremoved_watch_later), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return tvshowList.size();
    }

    /**
     * Views of item_tvshow, looked up once when the holder is created.
     */
    public static class TvshowHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linear_layout_tvshow_grid_global;
        private final ImageView image_view_tvshow_grid_poster;
        private final ImageView image_view_tvshow_grid_fav;
        private final TextView text_view_tvshow_grid_title;

        public TvshowHolder(View itemView) {
            super(itemView);
            linear_layout_tvshow_grid_global = itemView.findViewById(R.id.linear_layout_tvshow_grid_global);
            image_view_tvshow_grid_poster = itemView.findViewById(R.id.image_view_tvshow_grid_poster);
            image_view_tvshow_grid_fav = itemView.findViewById(R.id.image_view_tvshow_grid_fav);
            text_view_tvshow_grid_title = itemView.findViewById(R.id.text_view_tvshow_grid_title);
        }
    }

}

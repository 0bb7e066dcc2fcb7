/*
 * Shows Movie entries as cards with a title and a poster, and opens MovieFilmActivity for the
 * tapped one. Every view type gets the same item_movie layout and MovieHolder, so onBindViewHolder
 * can always cast to MovieHolder. Each bind sets the title, restarts the poster load and replaces
 * the click listener with one that captures this position's movie.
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

import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucentity.Movie;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.MovieFilmActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Movie> movieList;
    private final Activity activity;

    public MovieAdapter(List<Movie> movieList, Activity activity) {
        this.movieList = movieList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every entry uses the same layout.
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
        return new MovieHolder(v1);
    }

    @Override
    public int getItemViewType(int position) {
        // With a single layout, the value only decides which recycled holders RecyclerView may
        // reuse for this position.
        if (movieList.get(position) == null) {
            return 1;
        }
        return movieList.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        final MovieHolder holder = (MovieHolder) h;
        final Movie movie = movieList.get(position);

        // A null title shows ""; otherwise stripHtml turns the HTML into trimmed plain text.
        holder.text_view_movie_item_title.setText(movie.getTitle() == null ? "" : PrefManager.stripHtml(movie.getTitle()));

        // Picasso throws on an empty path
        Picasso.get().cancelRequest(holder.image_view_movie_item);
        // With any earlier request cancelled, a movie without a poster gets the placeholder at
        // once, so a recycled card never shows another movie's image.
        if (movie.getPoster() != null && !movie.getPoster().isEmpty()) {
            Picasso.get().load(movie.getPoster()).placeholder(R.drawable.placeholder).into(holder.image_view_movie_item);
        } else {
            holder.image_view_movie_item.setImageResource(R.drawable.placeholder);
        }

        // Replaced on each bind, so a recycled card always opens the movie it currently shows.
        holder.linear_layout_movie_item_global.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MovieFilmActivity.class);
                intent.putExtra("title", movie.getTitle());
                // MovieFilmActivity calls poster.isEmpty()
                intent.putExtra("poster", movie.getPoster() == null ? "" : movie.getPoster());
                // Type and url are passed unchanged and may be null; only the poster is turned
                // into "" when missing.
                intent.putExtra("type", movie.getEpType());
                intent.putExtra("url", movie.getUrl());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    @Override
    public int getItemCount() {
        return movieList.size();
    }

    public static class MovieHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linear_layout_movie_item_global;
        private final ImageView image_view_movie_item;
        private final TextView text_view_movie_item_title;

        public MovieHolder(View itemView) {
            super(itemView);
            linear_layout_movie_item_global = itemView.findViewById(R.id.linear_layout_movie_item_global);
            image_view_movie_item = itemView.findViewById(R.id.image_view_movie_item);
            text_view_movie_item_title = itemView.findViewById(R.id.text_view_movie_item_title);
        }
    }

}

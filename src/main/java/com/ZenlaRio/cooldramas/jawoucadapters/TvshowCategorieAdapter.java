/*
 * Shows series genres in a RecyclerView, one item_genre row per entry, each row's text being that
 * genre's title. onCreateViewHolder inflates a row and keeps its title view in a GenreHolder.
 * onBindViewHolder then fills that view from the list by position, and getItemCount ties the row
 * count to the list's size.
 */
package com.ZenlaRio.cooldramas.jawoucadapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucentity.TvshowGenres;

import java.util.List;

public class TvshowCategorieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<TvshowGenres.TvshowGenre> genreList;

    /**
     * The activity argument is ignored. The list is kept by reference, so a caller that changes it
     * must notify the adapter for rows to update.
     */
    public TvshowCategorieAdapter(List<TvshowGenres.TvshowGenre> genreList, Activity activity) {
        this.genreList = genreList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genre, parent, false);
        return new GenreHolder(v1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // The cast holds because onCreateViewHolder builds only GenreHolder, whatever the view
        // type.
        final GenreHolder holder = (GenreHolder) h;
        holder.text_view_genre_item_title.setText(genreList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return genreList.size();
    }

    public static class GenreHolder extends RecyclerView.ViewHolder {
        private final TextView text_view_genre_item_title;

        public GenreHolder(View itemView) {
            super(itemView);
            text_view_genre_item_title = itemView.findViewById(R.id.text_view_genre_item_title);
        }
    }

}

/*
 * Binds a list of Episode entries to a RecyclerView in two layouts: a compact numbered row when an
 * episode reports view type 2, and a poster card for any other type. getItemViewType feeds
 * onCreateViewHolder, which picks the layout and holder class, and onBindViewHolder casts the
 * holder back by the same test, so both must agree on the type value. A tap on either layout goes
 * through openEpisode, which copies the episode's fields into intent extras and starts
 * EpisodeActivity from the activity given to the constructor. The list is the caller's own object
 * and is read on every count, type and bind call.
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
import com.ZenlaRio.cooldramas.jawoucentity.Episode;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.EpisodeActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Episode> episodeList;
    /**
     * Used to build the intent, start EpisodeActivity and set its transition animation.
     */
    private final Activity activity;

    public EpisodeAdapter(List<Episode> episodeList, Activity activity) {
        this.episodeList = episodeList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType: 2 gives the row layout, and anything else,
        // including the 1 returned for a null entry, gives the card layout.
        switch (viewType) {
            case 2:
                View v2 = inflater.inflate(R.layout.item_episode_row, parent, false);
                holder = new EpisodeRowHolder(v2);
                break;
            default:
                View v1 = inflater.inflate(R.layout.item_episode, parent, false);
                holder = new EpisodeHolder(v1);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null slot gets type 1 here instead of failing on getViewType.
        if (episodeList.get(position) == null) {
            return 1;
        }
        // Whatever the episode reports; only 2 selects the row layout.
        return episodeList.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        final Episode episode = episodeList.get(position);
        // A null type becomes "" so the label text and its visibility test can both use it, e.g.
        // null gives "" and the label is GONE.
        String type = episode.getEpType() == null ? "" : episode.getEpType();

        // Recomputes the same value onCreateViewHolder was given, so the cast below matches the
        // holder class that was created.
        if (getItemViewType(position) == 2) {
            // Episode row of a series
            final EpisodeRowHolder holder = (EpisodeRowHolder) h;
            holder.text_view_episode_row_number.setText("EP " + episode.getNum());
            holder.text_view_episode_row_type.setText(type);
            holder.text_view_episode_row_type.setVisibility(type.isEmpty() ? View.GONE : View.VISIBLE);
            // Set on every bind because holders are recycled; the new listener captures this
            // position's episode and replaces the earlier one.
            holder.linear_layout_episode_row_global.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEpisode(episode);
                }
            });
        } else {
            // Grid item
            final EpisodeHolder holder = (EpisodeHolder) h;
            // The series name is preferred over the episode title; when both are null the title
            // shows "", otherwise HTML is reduced to plain text.
            String title = episode.getSerie() != null ? episode.getSerie() : episode.getTitle();
            holder.text_view_episode_item_title.setText(title == null ? "" : PrefManager.stripHtml(title));
            holder.text_view_episode_item_number.setText("EP " + episode.getNum());
            holder.text_view_episode_item_type.setText(type);
            holder.text_view_episode_item_type.setVisibility(type.isEmpty() ? View.GONE : View.VISIBLE);

            // Picasso throws on an empty path
            Picasso.get().cancelRequest(holder.image_view_episode_item);
            // With any earlier request cancelled, an episode without a poster gets the placeholder
            // directly, so a recycled card never keeps or later receives another episode's image.
            if (episode.getPoster() != null && !episode.getPoster().isEmpty()) {
                Picasso.get().load(episode.getPoster()).placeholder(R.drawable.placeholder).into(holder.image_view_episode_item);
            } else {
                holder.image_view_episode_item.setImageResource(R.drawable.placeholder);
            }

            holder.linear_layout_episode_item_global.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEpisode(episode);
                }
            });
        }
    }

    /**
     * Serie, type, url, serieURL and title are passed as they are and may be null; only the poster
     * is turned into "" when missing.
     */
    private void openEpisode(Episode episode) {
        Intent intent = new Intent(activity, EpisodeActivity.class);
        intent.putExtra("serie", episode.getSerie());
        // EpisodeActivity calls poster.isEmpty()
        intent.putExtra("poster", episode.getPoster() == null ? "" : episode.getPoster());
        intent.putExtra("num", episode.getNum());
        intent.putExtra("type", episode.getEpType());
        intent.putExtra("url", episode.getUrl());
        intent.putExtra("serieURL", episode.getSerieURL());
        intent.putExtra("title", episode.getTitle());
        activity.startActivity(intent);
        // Called right after startActivity so the enter and exit animations apply to this
        // transition.
        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too.
        return episodeList.size();
    }

    /**
     * Views of item_episode, looked up once when the holder is created and reused on every bind.
     */
    public static class EpisodeHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linear_layout_episode_item_global;
        private final ImageView image_view_episode_item;
        private final TextView text_view_episode_item_title;
        private final TextView text_view_episode_item_number;
        private final TextView text_view_episode_item_type;

        public EpisodeHolder(View itemView) {
            super(itemView);
            linear_layout_episode_item_global = itemView.findViewById(R.id.linear_layout_episode_item_global);
            image_view_episode_item = itemView.findViewById(R.id.image_view_episode_item);
            text_view_episode_item_title = itemView.findViewById(R.id.text_view_episode_item_title);
            text_view_episode_item_number = itemView.findViewById(R.id.text_view_episode_item_number);
            text_view_episode_item_type = itemView.findViewById(R.id.text_view_episode_item_type);
        }
    }

    /**
     * Views of item_episode_row, which has no poster or title.
     */
    public static class EpisodeRowHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linear_layout_episode_row_global;
        private final TextView text_view_episode_row_number;
        private final TextView text_view_episode_row_type;

        public EpisodeRowHolder(View itemView) {
            super(itemView);
            linear_layout_episode_row_global = itemView.findViewById(R.id.linear_layout_episode_row_global);
            text_view_episode_row_number = itemView.findViewById(R.id.text_view_episode_row_number);
            text_view_episode_row_type = itemView.findViewById(R.id.text_view_episode_row_type);
        }
    }

}

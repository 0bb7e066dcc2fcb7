/*
 * RecyclerView adapter for the list of downloaded episodes. Each row shows the episode title and,
 * when present, a poster. Tapping a row opens StreamPlayerActivity with the episode's title,
 * poster and URL, marked as coming from downloads. The remove icon reloads the saved list from
 * AppStorage and, if the episode's URL is found there, drops every entry with that URL. It then
 * saves the filtered list, removes the row from the displayed list and deletes the file at the
 * stored URL as a local path. The displayed list and the saved list are separate, kept in step
 * only by matching URLs.
 */
package com.ZenlaRio.cooldramas.jawoucadapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucentity.DownEpisode;
import com.ZenlaRio.cooldramas.jawouctools.AppStorage;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.StreamPlayerActivity;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownEpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<DownEpisode> downEpisodeList;
    private final Activity activity;
    private final PrefManager prf;
    /**
     * Always true, so removing an episode also drops it from the displayed list.
     */
    private boolean favorites = true;



    public DownEpisodeAdapter(List<DownEpisode> downEpisodeList, Activity activity) {
        this.downEpisodeList = downEpisodeList;
        this.activity = activity;
        prf=new PrefManager(activity.getApplicationContext());

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 inflates item_down_ep. No layout is inflated for type 0.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                break;
            case 1:
                View v1 = inflater.inflate(R.layout.item_down_ep, parent, false);
                holder = new DownEpisodeHolder(v1);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is reported as type 1. Otherwise the entry's own viewType decides.
        if (downEpisodeList.get(position) == null) {
            return 1;
        }
        return downEpisodeList.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {

        // Only type 1 rows are bound. Other types get no title, poster or listeners.
        if (getItemViewType(position) == 1) {

            final DownEpisodeHolder holder = (DownEpisodeHolder) h;
            holder.text_view_Tvshow_item_title.setText(PrefManager.stripHtml(downEpisodeList.get(position).getTitle()));
            Log.d("DownEpisode", "onBindViewHolder: "+downEpisodeList.get(position).getTitle());
            Log.d("DownEpisode", "onBindViewHolder: "+downEpisodeList.get(position).getUrl());
            Log.d("DownEpisode", "onBindViewHolder: "+downEpisodeList.get(position).getPoster());
            // Picasso is called only for a non-empty poster URL. centerCrop needs a target size,
            // which resize(200,300) supplies.
            if (downEpisodeList.get(position).getPoster() != null && !downEpisodeList.get(position).getPoster().isEmpty()) {

                Picasso.get().load(downEpisodeList.get(position).getPoster()).placeholder(R.drawable.placeholder).centerCrop().resize(200,300).into(holder.image_view_Tvshow_item);
            }


            holder.linear_layout_Tvshow_item_global.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "from" extra of "downloads" tells the player the source. The keys title,
                    // POSTER and url must match what StreamPlayerActivity reads.
                    Intent intent=new Intent(activity, StreamPlayerActivity.class);
                    intent.putExtra("from","downloads");
                    intent.putExtra("title",downEpisodeList.get(position).getTitle());
                    intent.putExtra("POSTER",downEpisodeList.get(position).getPoster());
                    intent.putExtra("url",downEpisodeList.get(position).getUrl());
                    activity.startActivity(intent);
                    // The custom transition has to follow startActivity to apply to that launch.
                    activity.overridePendingTransition(R.anim.enter,R.anim.exit);



                }

            });

            AppStorage storageFavorites=new AppStorage(activity.getApplicationContext());
            holder.image_view_remove_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The saved list is reloaded on every click, so the check reflects the current
                    // stored state. A null result becomes an empty list, and then nothing is
                    // removed.
                    List<DownEpisode> favlist = storageFavorites.loadDownEpisodes();

                    if (favlist == null) {
                        favlist = new ArrayList<>();
                    }

                    Boolean stored = false;
                    String filePath = "" ;

                    // Matching is by URL equality, so filePath ends up holding that same URL.
                    for (int i = 0; i < favlist.size(); i++) {
                        if (favlist.get(i).getUrl().equals(downEpisodeList.get(position).getUrl())){
                            stored = true;
                            filePath = favlist.get(i).getUrl();
                        }
                    }

                    // If no saved entry has this URL, the click has no effect and no toast is
                    // shown.
                    if(stored)
                    {
                        ArrayList<DownEpisode> modfav = new ArrayList<>();

                        // Every entry with a matching URL is skipped, so duplicates are removed
                        // too.
                        for (int i = 0; i < favlist.size(); i++) {
                            if (!favlist.get(i).getUrl().equals(downEpisodeList.get(position).getUrl())){
                                modfav.add(favlist.get(i));
                            }
                        }
                        if (favorites) {
                            // Removing by the position captured at bind time works because
                            // notifyDataSetChanged rebinds every row, giving the later rows their
                            // new positions.
                            downEpisodeList.remove(position);
                            notifyDataSetChanged();
                        }


                        // The filtered list is persisted before the file is deleted.
                        storageFavorites.storeDownEpisode(modfav);
                        if(!filePath.isEmpty()){
                            deleteFileFromInternalStorage(filePath);
                        }

                        Toasty.info(activity, "Episode Removed.", Toast.LENGTH_LONG).show();

                    }

                }

            });
        }

    }
    /**
     * Treats the saved URL as a local file path. Success, failure or a missing file is only logged
     * and is not reported to the caller.
     */
    private void deleteFileFromInternalStorage(String filePath) {
        // Get a reference to the file
        File file = new File(filePath);

        // Check if the file exists
        if (file.exists()) {
            // Attempt to delete the file
            boolean deleted = file.delete();

            // Log the result
            if (deleted) {
                Log.d("deleteFileFromInternal", "File deleted successfully: " + file.getName());
            } else {
                Log.d("deleteFileFromInternal", "Failed to delete file: " + file.getName());
            }
        } else {
            Log.d("deleteFileFromInternal", "File not found: " + file.getName());
        }
    }
    @Override
    public int getItemCount() {
        return downEpisodeList.size();
    }

    /**
     * Holds the row's click area, title, poster image and remove icon, all looked up once when the
     * row is created.
     */
    public static class DownEpisodeHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linear_layout_Tvshow_item_global;
        private final TextView text_view_Tvshow_item_title;
        private final ImageView image_view_Tvshow_item;
        private final RelativeLayout relative_layout_Tvshow_item;
        private final ImageView image_view_remove_item;


        public DownEpisodeHolder(View itemView) {
            super(itemView);
            linear_layout_Tvshow_item_global = itemView.findViewById(R.id.linear_layout_tvshow_item_global);

            text_view_Tvshow_item_title = itemView.findViewById(R.id.text_view_tvshow_item_title);
            image_view_Tvshow_item = itemView.findViewById(R.id.image_view_tvshow_item);
            relative_layout_Tvshow_item = itemView.findViewById(R.id.relative_layout_tvshow_item);
            image_view_remove_item = itemView.findViewById(R.id.image_view_remove_item);

        }


    }

}

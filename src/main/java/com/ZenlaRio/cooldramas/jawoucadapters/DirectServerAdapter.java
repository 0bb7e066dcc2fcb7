/*
 * RecyclerView adapter that lists the servers for one title and acts when a row is tapped. Each
 * row shows a server name. A tap first checks that the server's URL is valid. A type "1" server
 * gets its file queued with the system DownloadManager, after the title and poster are saved in
 * PrefManager. Any other type opens the URL through an ACTION_VIEW intent. The title and poster
 * come from the constructor and are shared by every row.
 */
package com.ZenlaRio.cooldramas.jawoucadapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucentity.DirectServer;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.io.File;
import java.util.ArrayList;

public class DirectServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<DirectServer> dataSet;
    private String TAG = "DOWNLOAD_VIDEO";
    private final Activity mContext;
    private final PrefManager prefManager;
    private final String title;
    private final String poster;
    /**
     * Request code for the all-files-access settings screen. The result comes back to the hosting
     * activity's onActivityResult.
     */
    private static final int REQUEST_CODE_MANAGE_EXTERNAL_STORAGE = 123;

    public DirectServerAdapter(ArrayList<DirectServer> data, Activity context, String title , String poster) {
        dataSet = data;
        mContext = context;
        this.title=title;
        this.poster=poster;
        // Preferences hold the metadata of the most recently started download.
        this.prefManager = new PrefManager(context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.servers_row_item, parent, false);
        return new ServerHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // The cast always holds, because onCreateViewHolder only ever creates ServerHolder
        // instances.
        final ServerHolder holder = (ServerHolder) h;
        holder.getText_view_download_server_name().setText(dataSet.get(position).getName());
        holder.getRelative_layout_download_server_layout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position captured at bind time is reused on click. If the list has shrunk
                // since then, the IndexOutOfBoundsException is caught and the tap does nothing.
                try {
                    String url = dataSet.get(position).getUrl();

                    Log.d("REST_API", "onClick: url  " + url);
                    // An invalid URL shows an error toast instead of starting anything.
                    if (URLUtil.isValidUrl(url)) {



                        // Only type "1" is downloaded directly. Every other type is handed to
                        // whatever app handles the URL.
                        if (dataSet.get(position).getType().equals("1")) {

                            Log.d(TAG, "onClick: DownloadVideo ");
                            // Every character that is not an ASCII letter or digit, a letter in
                            // the أ-ي range, a dot or a hyphen becomes an underscore. For example,
                            // "My Drama: Ep 1" becomes "My_Drama__Ep_1.mp4".
                            downloadVideo(url, title.replaceAll("[^a-zA-Z0-9أ-ي\\.\\-]", "_")+".mp4");
                            Toast.makeText(mContext,R.string.jawoucdownloading_label,Toast.LENGTH_SHORT).show();


                        } else {
                            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                            // Adds FLAG_ACTIVITY_NEW_TASK to the view intent.
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);

                        }
                    } else {
                        Toast.makeText(mContext, R.string.jawoucerror_server, Toast.LENGTH_LONG).show();
                    }
                } catch (IndexOutOfBoundsException e) {

                }

            }
        });
    }

    private boolean hasManageExternalStoragePermission() {
        // From API 30 (Build.VERSION_CODES.R) onward, the all-files-access grant is checked. Older
        // versions always report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return true;
        }
    }

    private void requestManageExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            // Opens the system settings screen where the user grants all-files access. Below API
            // 30 nothing happens.
            mContext.startActivityForResult(intent, REQUEST_CODE_MANAGE_EXTERNAL_STORAGE);
        }
    }

    private void downloadVideo(String videoUrl, String fileName) {

        // These keys are fixed, so each new download overwrites the previous download's title,
        // poster, type and quality.
        prefManager.setString("downeptitle",this.title);
        prefManager.setString("downepposter",this.poster);
        prefManager.setString("downeptype","1");
        prefManager.setString("downepquality","HD");

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));

        request.setTitle(title);
        // Wi-Fi or mobile data are allowed, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        // Saves under the "episodes" folder of the app-specific external files directory, so no
        // extra storage permission is needed for this path.
        request.setDestinationInExternalFilesDir(mContext, "episodes", fileName);

        DownloadManager downloadmanager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id returned by enqueue is discarded. The system service carries out the
        // download and shows its notification.
        downloadmanager.enqueue(request);
    }

    /**
     * Returns true only when the path exists and is a directory. A regular file at that path gives
     * false.
     */
    public boolean dir_exists(String dir_path)
    {
        boolean ret = false;
        File dir = new File(dir_path);
        if(dir.exists() && dir.isDirectory())
            ret = true;
        return ret;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Looks up the name label and the clickable row layout once, so binding only sets text and a
     * listener.
     */
    public class ServerHolder extends RecyclerView.ViewHolder {
        private TextView text_view_download_server_name;
        private RelativeLayout relative_layout_download_server_layout;

        public ServerHolder(@NonNull View item) {
            super(item);
            text_view_download_server_name = item.findViewById(R.id.text_view_download_server_name);
            relative_layout_download_server_layout = item.findViewById(R.id.relative_layout_download_server_layout);
        }

        public TextView getText_view_download_server_name() {
            return text_view_download_server_name;
        }

        public void setText_view_download_server_name(TextView text_view_download_server_name) {
            this.text_view_download_server_name = text_view_download_server_name;
        }

        public RelativeLayout getRelative_layout_download_server_layout() {
            return relative_layout_download_server_layout;
        }

        public void setRelative_layout_download_server_layout(RelativeLayout relative_layout_download_server_layout) {
            this.relative_layout_download_server_layout = relative_layout_download_server_layout;
        }
    }
}

/*
 * Handles download-complete broadcasts by looking up the download's row by id in the system
 * download manager. On success it records the file as a saved episode and posts a notification
 * that opens the player on the local file. The title, poster, type and quality are not taken from
 * the broadcast. They are read from preferences under the downep* keys, so they reflect whatever
 * was last stored there when the broadcast arrives. Saved episodes are kept as one list in
 * storage, and a new entry is added only when no saved entry has the same url.
 */
package com.ZenlaRio.cooldramas.jawoucservices;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucentity.DownEpisode;
import com.ZenlaRio.cooldramas.jawouctools.AppStorage;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.StreamPlayerActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * showNotification uses this channel id. On Oreo and later, creating the channel again with
     * the same id leaves the existing channel in place.
     */
    private static final String CHANNEL_ID = "download_channel";
    /**
     * A fixed id means each new download notification replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 123;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DownloadReceiver","onReceive: True");
        // -1 is the fallback when the extra is missing, and such broadcasts are ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (downloadId != -1) {
            handleDownloadCompletion(context, downloadId,intent);
        }
    }

    private void handleDownloadCompletion(Context context, long downloadId,Intent broadcastintent) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        // If the row no longer exists, for example because the download was removed, nothing is
        // shown. The cursor is closed either way.
        if (cursor.moveToFirst()) {
            int statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int localUriColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            // Any status other than successful, such as failed or paused, shows the error toast.
            if (cursor.getInt(statusColumnIndex) == DownloadManager.STATUS_SUCCESSFUL) {

                String localUri = cursor.getString(localUriColumnIndex);
                if (localUri.contains("file://")){
                    localUri = Uri.parse(localUri).getPath();
                }

                PrefManager prefManager = new PrefManager(context);
                String down_title = prefManager.getString("downeptitle");
                String down_poster = prefManager.getString("downepposter");
                String down_type = prefManager.getString("downeptype");
                String down_quality = prefManager.getString("downepquality");

                Log.d("DownloadReceiver","onReceive: VIDEO "+localUri);

                //Get title, poster, url to store locally
                DownEpisode downEpisode = new DownEpisode(down_title,localUri,down_type,down_poster,down_quality);

                //check if the episode was already saved before saving
                AppStorage appStorage = new AppStorage(context);
                List<DownEpisode> savedEpisodes = appStorage.loadDownEpisodes();
                // A null result from storage is treated as an empty list, so the first download
                // still gets saved.
                if (savedEpisodes == null) {
                    savedEpisodes = new ArrayList<>();
                }

                boolean alreadySaved = false;
                // Matching is by url (the local path) only, and the loop keeps scanning after a
                // match without changing the outcome.
                for (int i = 0; i < savedEpisodes.size(); i++) {
                    if (savedEpisodes.get(i).getUrl().equals(downEpisode.getUrl())) {
                        alreadySaved = true;
                    }
                }

                if (!alreadySaved) {
                    // Create a mutable copy of the list
                    ArrayList<DownEpisode> updatedFavorites = new ArrayList<>(savedEpisodes);
                    updatedFavorites.add(downEpisode);
                    appStorage.storeDownEpisode(updatedFavorites);
                    Toasty.info(context, "Episode Saved", Toast.LENGTH_LONG).show();
                }


                // The success toast and the notification appear even when the episode was already
                // saved.
                Toast.makeText(context, R.string.jawoucdownload_successful, Toast.LENGTH_SHORT).show();

                showNotification(context,downloadId,down_title,localUri,down_poster,down_type,down_quality);
            }
            else {
                Toast.makeText(context, R.string.jawoucepisode_download_error, Toast.LENGTH_SHORT).show();
            }
        }
        cursor.close();

    }

    private void showNotification(Context context, long downloadId,String title,
                                  String localUri, String poster,
                                  String type,String quality) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create a notification channel (for Android Oreo and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels only exist from Oreo onward; on older versions the builder ignores the
            // channel id.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Download Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText("Episode Saved.")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        Intent notificationIntent = new Intent(context, StreamPlayerActivity.class);
        // NEW_TASK is needed because the player is started from a receiver context rather than an
        // activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("from", "notif");
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("POSTER", poster);
        notificationIntent.putExtra("url", localUri);

        // Parent activities declared for the player in the manifest are put beneath it, so Back
        // leads into the app instead of leaving it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(StreamPlayerActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // With request code 0 and UPDATE_CURRENT, the one pending intent is reused and its extras
        // are replaced by the latest download's. The mutability flag must be set explicitly on
        // Android 12 and later.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());

    }



    //**********start notification from downloadreceiver****************
    private void buildNotification(Context context, String title, String url, String poster, String type, String quality) {
        Intent notificationIntent = new Intent(context, StreamPlayerActivity.class);
        // CLEAR_TASK together with NEW_TASK removes any existing task before the player starts, so
        // it opens alone.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("from", "notif");
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("POSTER", poster);
        notificationIntent.putExtra("url", url);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = "download_channel_id";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText("Episode Saved.")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 differs from NOTIFICATION_ID, so this notification would not replace the one from
        // showNotification.
        notificationManager.notify(1, notificationBuilder.build());
    }
    //**********end notification****************
}

/*
 * Shows one drama series. The poster and title passed in the launching intent are drawn at once,
 * then a background task fetches the full record, whose info map, synopsis and episode map are
 * rendered into key/value rows, a text view and a grid. Control runs from onCreate to initView,
 * setTvshow and getSerie, whose getData task ends in setTvshowData; that fills the info and
 * synopsis, hides the spinner and calls setEpisodesView to parse the episode JSON. State is shared
 * through fields: tvshow holds the fetched result, a null episodesList marks that the grid must be
 * rebuilt, and clearToRefresh resets these before a refresh. The poster can also be opened full
 * screen and handed to other apps, as a wallpaper or a share, by two tasks that save it to app
 * storage and expose it through a FileProvider.
 */
package com.ZenlaRio.cooldramas.jawoucuserinter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucadapters.EpisodeAdapter;
import com.ZenlaRio.cooldramas.jawoucapi.RestAPI;
import com.ZenlaRio.cooldramas.jawoucentity.Episode;
import com.ZenlaRio.cooldramas.jawoucentity.Tvshow;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucmangr.AdManager;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawouctools.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SerieActivity extends AppCompatActivity {

    private final String TAG = SerieActivity.class.getSimpleName();
    private final String placementId = "video";


    //*********VARS
    private String title, poster;
    private String desc;
    private String url;
    private ImageView toolbar_refresh;
    private String from;
    private PrefManager prf;
    /**
     * Recreated by every getSerie call; after a successful fetch it holds one Tvshow and only
     * element 0 is read, while a failed fetch leaves it empty.
     */
    private List<Tvshow> tvshow;

    /**
     * Key/value map parsed from the fetched info list; stays null when the fetch fails or its JSON
     * is invalid, and clearToRefresh nulls it again so stale rows are not redrawn.
     */
    private JSONObject serie_list_info;

    private TextView text_view_tvshow_synopsis, text_view_tvshow_title_big;
    private ImageView background_image, image_view_tvshow_image, image_view_close_full_screen,
            image_view_tvshow_tvshow, image_view_empty_episodes;

    private RelativeLayout relative_layout_full_screen;

    private EpisodeAdapter episodeAdapter;

    /**
     * Null means the episode grid has not been built for the current data; setEpisodesView uses
     * this to choose between building the grid and just showing the episodes panel.
     */
    private List<Episode> episodesList;
    private JSONObject episodesJsonObject;
    /**
     * Raw episode JSON from the fetch; null or the literal "{}" makes setEpisodes show the
     * empty-episodes image instead of the grid.
     */
    private String episodesString;

    private RecyclerView recycle_view_tvshow_fragment_episodes;

    private LinearLayout tvshow_list_info, linear_layout_set_wall_full_screen,
            linear_layout_tvshow_fragment_info, linear_layout_tvshow_fragment_episodes,
            linear_layout_tvshow_fragment_title_info, linear_layout_tvshow_fragment_title_episodes;

    private KProgressHUD hud;
    /**
     * True while the full-screen poster overlay is visible, so back closes the overlay first
     * instead of leaving the screen.
     */
    private boolean fullscreenactive = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie);


        prf = new PrefManager(getApplicationContext());

        // The launching intent must carry extras; "title", "poster" and "url" feed the first draw
        // and the fetch, and a non-null "from" changes how back and home leave the screen.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        poster = extras.getString("poster");
        url = extras.getString("url");
        from = extras.getString("from");


        initView();
        // Draws the intent's poster and title before the fetch, so the screen is not blank while
        // the request runs.
        setTvshow();
        getSerie(url);
        initAction();

        if (prf.getBoolean("ShowAllAds")) {
            loadAds();
        }

        // Building the spinner after the task starts still works: onPostExecute runs on the main
        // thread, which is busy in onCreate until it returns, so setTvshowData always finds hud
        // set.
        hud = KProgressHUD.create(SerieActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(4)
                .setDimAmount(0.5f);
        hud.show();
    }


    private void loadAds() {
        String all_networks = prf.getString("all_networks");
        String first_ad_net = prf.getString("first_ad_net");
        if (TextUtils.equals(all_networks, "true")) {
            // When all networks are enabled, each visit flips the stored first network between
            // "fb" and "aplv", so the two alternate.
            prf.setString("first_ad_net", TextUtils.equals(first_ad_net, "fb") ? "aplv" : "fb");
        }

        // Counts visits against the stored frequency, e.g. with a frequency of "3" the count goes
        // 1, 2, 3; on 3 the interstitial is requested and the count resets to 1. A non-numeric
        // stored value makes parseInt throw.
        int interstitial_freq_value = Integer.parseInt(prf.getString("interstitial_freq_count"));
        if (interstitial_freq_value == Integer.parseInt(prf.getString("interstitial_freq"))) {
            AdManager.getAdInter(SerieActivity.this, "stream");
            prf.setString("interstitial_freq_count", "1");
        } else {
            prf.setString("interstitial_freq_count", "" + (interstitial_freq_value + 1));
        }

        AdManager.getAdBanner(findViewById(R.id.ad_banner_layout), this, "stream");
    }


    /**
     * A fresh list is created before each fetch so a refresh never reads the previous result.
     */
    private void getSerie(String url) {
        tvshow = new ArrayList<>();
        new getData().execute(url, title);
    }


    /**
     * Runs the network fetch off the main thread and hands control back to setTvshowData on the
     * main thread.
     */
    public class getData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // args[0] is the series url and args[1] its title; if the request throws, nothing
                // is added and the list stays empty.
                tvshow.add(RestAPI.getSerie(args[0], args[1], prf));

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }


        @Override
        protected void onPostExecute(String json) {
            // An empty result only adds an error toast; setTvshowData still runs so the spinner is
            // dismissed and the episode area is set up.
            if (tvshow.isEmpty()) {
                Toasty.error(getApplicationContext(), getString(R.string.jawoucload_error), Toast.LENGTH_LONG).show();
            }
            setTvshowData();
        }
    }


    /**
     * 1 shows the info panel and 2 shows the episodes panel; any other value leaves both as they
     * are.
     */
    private void setFragmentSelectedVisibility(int numberOfFragment) {
        switch (numberOfFragment) {
            case 1:
                linear_layout_tvshow_fragment_info.setVisibility(View.VISIBLE);
                linear_layout_tvshow_fragment_episodes.setVisibility(View.GONE);
                break;
            case 2:
                linear_layout_tvshow_fragment_info.setVisibility(View.GONE);
                linear_layout_tvshow_fragment_episodes.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void setTvshow() {
        Picasso.get()
                .load(poster)
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .into(background_image);
        // This 500 by 500 centre-cropped copy is the bitmap the wallpaper and share tasks reuse
        // when it has loaded, instead of downloading the poster again.
        Picasso.get()
                .load(poster)
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .centerCrop()
                .resize(500, 500)
                .into(image_view_tvshow_image);
        text_view_tvshow_title_big.setText(PrefManager.stripHtml(title));
    }


    /**
     * Nulling episodesList forces setEpisodesView to build a new list and adapter after the
     * refetch. The synopsis text view is not cleared here, so its previous text stays if the new
     * fetch brings no description.
     */
    private void clearToRefresh() {
        desc = null;
        episodesString = null;
        episodesList = null;
        episodeAdapter = null;
        episodesJsonObject = null;
        serie_list_info = null;
    }


    private void setTvshowData() {

        if (!tvshow.isEmpty()) {
            //TITLE
            title = tvshow.get(0).getTitle();
            //DESC
            desc = tvshow.get(0).getDesc();
            //EPISODES
            episodesString = tvshow.get(0).getEpisodes();

            try {
                // Invalid info JSON is only logged, and the info rows are then skipped.
                serie_list_info = new JSONObject(tvshow.get(0).getInfoList());
            } catch (JSONException e) {
                Log.d("LISTINFO", "setTvshowData: ");
            }
        }

        /*Show Series Info*/
        if (serie_list_info != null) {
            /*Remove Views of add New data*/
            tvshow_list_info.removeAllViews();
            // Old rows are removed first so that a refresh replaces the list rather than appending
            // a second copy.
            try {
                Iterator<String> keys = serie_list_info.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each key of the info map becomes one inflated row showing the key and its
                    // value.
                    String value = serie_list_info.getString(key);

                    View view = LayoutInflater.from(this).inflate(R.layout.item_list_data, null);

                    TextView key_text_view = view.findViewById(R.id.key_text_view);
                    TextView value_text_view = view.findViewById(R.id.value_text_view);
                    /*Set Views*/
                    key_text_view.setText(key);
                    value_text_view.setText(value);

                    tvshow_list_info.addView(view);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /*Set Description*/
        if (desc != null) {
            text_view_tvshow_synopsis.setText(PrefManager.stripHtml(desc));
        }
        // Checked because the user can cancel the spinner before the fetch ends.
        if (hud.isShowing())
            hud.dismiss();

        /*Set Again the Episodes view*/
        setEpisodesView();

    }


    //INITS ALL THE VIEWS IN THE ACTIVITY
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Colours the system bar with the grey resource.
        Tools.setSystemBarColor(this, R.color.grey_1000);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_refresh = findViewById(R.id.toolbar_refresh);

        // Set from the intent's title only; setTvshowData later updates the field but not this
        // text.
        toolbar_title.setText(title);

        background_image = findViewById(R.id.background_image);
        image_view_tvshow_image = findViewById(R.id.image_view_tvshow_image);
        tvshow_list_info = findViewById(R.id.tvshow_list_info);

        text_view_tvshow_title_big = findViewById(R.id.text_view_tvshow_title_big);
        text_view_tvshow_synopsis = findViewById(R.id.text_view_tvshow_synopsis);

        /*Full screen poster view*/
        image_view_close_full_screen = findViewById(R.id.image_view_close_full_screen);
        image_view_tvshow_tvshow = findViewById(R.id.image_view_tvshow_tvshow);
        relative_layout_full_screen = findViewById(R.id.relative_layout_full_screen);

        linear_layout_set_wall_full_screen = findViewById(R.id.linear_layout_set_wall_full_screen);
        image_view_empty_episodes = findViewById(R.id.image_view_empty_episodes);
        recycle_view_tvshow_fragment_episodes = findViewById(R.id.recycle_view_tvshow_fragment_episodes);

        linear_layout_tvshow_fragment_title_info = findViewById(R.id.linear_layout_tvshow_fragment_title_info);
        linear_layout_tvshow_fragment_title_episodes = findViewById(R.id.linear_layout_tvshow_fragment_title_episodes);

        linear_layout_tvshow_fragment_info = findViewById(R.id.linear_layout_tvshow_fragment_info);
        linear_layout_tvshow_fragment_episodes = findViewById(R.id.linear_layout_tvshow_fragment_episodes);

    }

    /**
     * Lets the anonymous listeners below pass the activity as a Context.
     */
    private Context getContext() {
        return this;
    }

    //ACTIONS FOR THE CLICKS (BUTTONS) IN THE ACTIVITY
    private void initAction() {

        toolbar_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isNetworkAvailable(getContext())) {
                    // The fields are cleared before the refetch so that setTvshowData and
                    // setEpisodesView rebuild from the new result only.
                    clearToRefresh();
                    // Refresh content when there is an internet connection
                    getSerie(url);
                    // A new spinner is made for each refresh; setTvshowData dismisses it when that
                    // fetch returns.
                    hud = KProgressHUD.create(SerieActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setAnimationSpeed(4)
                            .setDimAmount(0.5f);
                    hud.show();
                } else {
                    // No internet connection

                    Toasty.error(getApplicationContext(), getResources().getString(R.string.jawoucno_internet_connection), Toast.LENGTH_LONG).show();
                }

            }
        });


        // Starts the wallpaper flow for the poster, then closes the overlay and resets the flag
        // that back checks.
        linear_layout_set_wall_full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set();
                relative_layout_full_screen.setVisibility(View.GONE);
                fullscreenactive = false;
            }
        });


        image_view_close_full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_layout_full_screen.setVisibility(View.GONE);
                fullscreenactive = false;
            }
        });

        image_view_tvshow_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullscreenactive = true;
                relative_layout_full_screen.setVisibility(View.VISIBLE);
                // The full-size poster is loaded into the overlay each time it opens, without the
                // resize used for the thumbnail.
                Picasso.get()
                        .load(poster)
                        .error(R.drawable.placeholder)
                        .into(image_view_tvshow_tvshow);
            }
        });

        linear_layout_tvshow_fragment_title_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setFragmentSelectedVisibility(1);

                } catch (IndexOutOfBoundsException e) {
                }
            }
        });

        // Once the grid exists this only switches to the episodes panel; if episodesList has been
        // nulled, it builds the grid without switching panels.
        linear_layout_tvshow_fragment_title_episodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setEpisodesView();
                } catch (IndexOutOfBoundsException e) {
                }
            }
        });


    }


    /**
     * On the first call for a result it builds the list, adapter and grid and fills them through
     * setEpisodes; later calls only reveal the episodes panel.
     */
    private void setEpisodesView() {
        if (episodesList == null) {
            episodesList = new ArrayList<Episode>();

            // The grid uses 3 columns on phones and 6 on tablets, chosen by the isTablet boolean
            // resource.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3, LinearLayoutManager.VERTICAL, false);
            GridLayoutManager mLayoutManagerTablet = new GridLayoutManager(getApplicationContext(), 6, LinearLayoutManager.VERTICAL, false);

            if (getResources().getBoolean(R.bool.isTablet)) {
                //Tablet
                mLayoutManagerTablet = new GridLayoutManager(getApplicationContext(), 6, LinearLayoutManager.VERTICAL, false);
            } else {
                //no Tablet
                mLayoutManager = new GridLayoutManager(getApplicationContext(), 3, LinearLayoutManager.VERTICAL, false);
            }


            episodeAdapter = new EpisodeAdapter(episodesList, SerieActivity.this);
            recycle_view_tvshow_fragment_episodes.setHasFixedSize(true);
            recycle_view_tvshow_fragment_episodes.setAdapter(episodeAdapter);

            if (getResources().getBoolean(R.bool.isTablet)) {
                //Tablet
                recycle_view_tvshow_fragment_episodes.setLayoutManager(mLayoutManagerTablet);
            } else {
                //no Tablet
                recycle_view_tvshow_fragment_episodes.setLayoutManager(mLayoutManager);
            }


            // The adapter is attached before parsing, so notifyDataSetChanged at the end of
            // setEpisodes shows the parsed episodes.
            setEpisodes();

        } else {
            setFragmentSelectedVisibility(2);
        }
    }


    private void setEpisodes() {
        // Both null and "{}" mean no episodes; the grid is hidden and the empty image shown, and
        // the list stays empty.
        if (episodesString == null) {
            recycle_view_tvshow_fragment_episodes.setVisibility(View.GONE);
            image_view_empty_episodes.setVisibility(View.VISIBLE);
            return;
        } else if (episodesString.equals("{}")) {
            recycle_view_tvshow_fragment_episodes.setVisibility(View.GONE);
            image_view_empty_episodes.setVisibility(View.VISIBLE);
            return;
        }

        try {
            episodesJsonObject = new JSONObject(episodesString);


            Iterator<String> keys = episodesJsonObject.keys();
            Episode episode;


            while (keys.hasNext()) {
                String key = keys.next();

                // Each value is itself an episode object, e.g.
                // {"1":{"ep_num":"1","ep_url":"u","ep_name":"n","ep_type":"t"}} yields one
                // Episode; episodes are added in the order keys() returns them.
                JSONObject buff_json_obj = new JSONObject(episodesJsonObject.getString(key));

                episode = new Episode();
                episode.setNum(buff_json_obj.getString("ep_num"));
                episode.setUrl(buff_json_obj.getString("ep_url"));
                episode.setTitle(buff_json_obj.getString("ep_name"));
                episode.setEpType(buff_json_obj.getString("ep_type"));
                // Series title, url and poster are copied onto each episode, and view type 2 is
                // set on every episode.
                episode.setSerie(title);
                episode.setSerieURL(url);
                episode.setPoster(poster);
                episode.setViewType(2);


                episodesList.add(episode);
            }

        } catch (JSONException e) {
            // A missing field or bad value stops the loop; episodes parsed before the error stay
            // in the list.
            Log.d(TAG, "JSONException = " + e);
        }
        // The grid and the empty image are toggled from the final list size, so a parse that
        // failed on the first entry shows the empty image.
        recycle_view_tvshow_fragment_episodes.setVisibility(episodesList.isEmpty() ? View.GONE : View.VISIBLE);
        image_view_empty_episodes.setVisibility(episodesList.isEmpty() ? View.VISIBLE : View.GONE);
        episodeAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen poster; only a second press leaves the screen.
        if (fullscreenactive) {
            relative_layout_full_screen.setVisibility(View.GONE);
            fullscreenactive = false;
        } else {
            // With a "from" extra, back opens MainActivity and finishes this screen instead of
            // returning to the previous one.
            if (from != null) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                finish();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow follows the same exit rule as back, but does not close the
        // full-screen overlay first.
        if (id == android.R.id.home) {
            if (from != null) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                finish();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Writes the bitmap to temp.jpg in the app's external pictures folder and returns a file Uri,
     * or null if writing fails; each call overwrites the previous file.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private static final int PERMISSION_REQUEST_CODE = 1;

    // Check for permissions
    private boolean checkPermissions() {
        // INTERNET is an install-time permission, so when it is declared in the manifest this
        // check passes and set and share run directly.
        int internetPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        return internetPermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Runs the wallpaper task on the poster url, or asks for permission first; the permission
     * result reruns this method.
     */
    public void set(){
        if (checkPermissions()) {
            new SetWallpaperfromURLTask(this).execute(poster);
        } else {
            requestPermissions();
        }
    }

    /**
     * Same flow as set but hands the image to a share chooser; the permission result reruns only
     * set, not this method.
     */
    public void share(){
        if (checkPermissions()) {
            new ShareWallpaperfromURLTask(this).execute(poster);
        } else {
            requestPermissions();
        }
    }

    // Request permissions if not granted
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.INTERNET},
                PERMISSION_REQUEST_CODE);
    }

    // Handle permission request result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's request code is handled, and set runs again only if the check now
        // passes.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (checkPermissions()) {
                set();
            }
        }
    }


    /**
     * Gets the poster as a bitmap, saves it as a JPEG in internal storage and offers it through an
     * attach-data chooser, where the user can pick an app to use it as a wallpaper.
     */
    private class SetWallpaperfromURLTask extends AsyncTask<String, Void, File> {

        private final Context context;

        SetWallpaperfromURLTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... imageUrls) {
            String imageUrl = imageUrls[0];
            try {
                // Reuses the thumbnail's bitmap when the image view holds a bitmap drawable;
                // otherwise the url is downloaded and decoded.
                Drawable drawable = image_view_tvshow_image.getDrawable();
                Bitmap bitmap;

                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    try (InputStream in = new URL(imageUrl).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }

                // a link that gives no image: nothing to save
                return bitmap == null ? null : saveBitmapToFile(bitmap, "temp_wallpaper.jpg");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                try {
                    // The authority must match a FileProvider declared for this package; if it
                    // does not, getUriForFile throws and the catch below only logs it, so no
                    // chooser appears.
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

                    // ATTACH_DATA with an image type, the extra mime type and a read grant lets
                    // the chosen app open the private file.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(fileUri, "image/jpeg");
                    intent.putExtra("mimeType", "image/jpeg");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, "Set as Wallpaper"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Always writes the same file name, so each run overwrites the previous saved image.
         */
        private File saveBitmapToFile(Bitmap bitmap, String fileName) throws IOException {
            File file = new File(context.getFilesDir(), fileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return file;
        }
    }

    /**
     * Same bitmap source and save steps as the wallpaper task, but the saved file is sent through
     * a share chooser together with promotional text.
     */
    private class ShareWallpaperfromURLTask extends AsyncTask<String, Void, File> {

        private final Context context;

        ShareWallpaperfromURLTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... imageUrls) {
            String imageUrl = imageUrls[0];
            try {
                Drawable drawable = image_view_tvshow_image.getDrawable();
                Bitmap bitmap;

                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    try (InputStream in = new URL(imageUrl).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }

                // a link that gives no image: nothing to save
                return bitmap == null ? null : saveBitmapToFile(bitmap, "temp_wallpaper.jpg");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File imageFile) {
            if (imageFile != null) {
                try {
                    Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // The text is built from the app_name string and this package's name.
                    intent.putExtra(Intent.EXTRA_TEXT, "Shared via " + context.getResources().getString(R.string.app_name) + " Download from : https://play.google.com/store/apps/details?id=" + context.getApplicationInfo().packageName);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, "Shared via " + context.getResources().getString(R.string.app_name)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Uses the same file name as the wallpaper task, so sharing and setting a wallpaper
         * overwrite each other's saved image.
         */
        private File saveBitmapToFile(Bitmap bitmap, String fileName) throws IOException {
            File file = new File(context.getFilesDir(), fileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return file;
        }
    }
}

/*
 * Shows the detail screen for one title handed in through intent extras: its poster, title,
 * synopsis and a key/value info list, plus a button that passes the title's watch and download
 * server lists on to a player. onCreate reads the extras, binds the views and shows the poster at
 * once. It then starts a background getData fetch and shows a spinner HUD. When the fetch ends,
 * setMovieData copies fields from the first fetched Movie into shared fields, fills the views and
 * dismisses the HUD. The refresh button clears those fields and runs the same fetch again, while
 * string flags stored in PrefManager decide where the watch button sends the user.
 */
package com.ZenlaRio.cooldramas.jawoucuserinter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucapi.RestAPI;
import com.ZenlaRio.cooldramas.jawoucentity.Movie;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucmangr.AdManager;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.PermSettActivity;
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
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Most state here is shared between the fetch callback and the click handlers: setMovieData writes
 * the server-list fields and the click handlers read them, so they are null until a fetch has
 * finished.
 */
public class MovieFilmActivity extends AppCompatActivity {

    private ProgressDialog register_progress;
    private ProgressBar progress_bar_progress;
    private final String TAG = MovieFilmActivity.class.getSimpleName();

    /**
     * These start as intent extras; setMovieData later overwrites title and type with the fetched
     * values, and a non-null from makes Back and Up open MainActivity instead of simply popping
     * this screen.
     */
    private String title, poster, type, url, from;
    private int open_action;
    /**
     * getMovie replaces this with a fresh list on every fetch, getData adds at most one Movie to
     * it, and only index 0 is ever read.
     */
    private ArrayList<Movie> movies = new ArrayList<>();
    /**
     * Created in onCreate and again on each refresh; setMovieData, setDownloadLinks and
     * getDirectLinks dismiss it.
     */
    private KProgressHUD hud;
    /**
     * The two server lists use a bracketed key=value text form such as
     * "[dt_name=HD,dt_url=u,...]"; null means nothing is loaded, which is also the state
     * clearToRefresh restores.
     */
    private String desc, repeatable_fieldsString, dt_download_links;
    private JSONObject movie_list_info_json;

    // toolbar
    private ImageView toolbar_refresh;

    /**
     * True while the full-screen poster overlay is visible; onBackPressed checks it first, so Back
     * closes the overlay rather than leaving the screen.
     */
    private boolean fullscreenactive = false;

    //views
    private PrefManager prf;
    private ImageView background_image;
    private TextView text_view_movie_title_big;
    private LinearLayout movie_list_info;
    private ImageView image_view_movie_image;
    private TextView text_view_movie_synopsis;
    private ImageView image_view_close_full_screen,image_view_movie_movie;
    private RelativeLayout relative_layout_full_screen;
    private LinearLayout linear_layout_set_wall_full_screen;
    private LinearLayout button_report_layout;
    private LinearLayout button_watch_donwload_servers_layout;
    private TextView text_view_progress_progress;

    /**
     * initView must run before setMovie, because setMovie writes into the views it looks up. The
     * poster extra must be present, since setMovie calls isEmpty on it. The HUD is built after
     * getMovie starts, which works because getData delivers onPostExecute on the main thread only
     * after onCreate has returned, so hud is set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moviefilm);
        prf = new PrefManager(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        poster = bundle.getString("poster");
        type = bundle.getString("type");
        url = bundle.getString("url");
        from = bundle.getString("from");
        initView();
        setMovie();
        getMovie(url);
        initAction();

        if(prf.getBoolean("ShowAllAds")){
            loadAds();
        }

        hud = KProgressHUD.create(MovieFilmActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(4)
                .setDimAmount(0.5f);
        hud.show();
    }

    /**
     * When all_networks is "true", each call flips first_ad_net: a stored "fb" becomes "aplv", and
     * any other value becomes "fb". Both frequency strings must parse as integers, or parseInt
     * throws NumberFormatException.
     */
    private void loadAds(){
        String all_networks = prf.getString("all_networks");
        String first_ad_net = prf.getString("first_ad_net");
        if(TextUtils.equals(all_networks, "true")) {
            prf.setString("first_ad_net",TextUtils.equals(first_ad_net,"fb")?"aplv":"fb");
        }
        int interCount = Integer.parseInt(prf.getString("interstitial_freq_count"));
        // Counter example with interstitial_freq "3": successive opens move the count 1 to 2, then
        // 2 to 3, and at 3 an interstitial is requested and the count resets to "1", so an ad
        // comes every third open.
        if (interCount == Integer.parseInt(prf.getString("interstitial_freq"))) {
            AdManager.getAdInter(this,"stream");
            prf.setString("interstitial_freq_count", "1");
        } else {
            prf.setString("interstitial_freq_count", ((interCount) + 1) +"");
        }
        AdManager.getAdBanner(findViewById(R.id.ad_banner_layout), this,"stream");
    }

    /**
     * Splits the download list on "]" and keeps the text after "[" in each piece. For example,
     * "[dt_name=HD,dt_size=1GB,dt_quality=720p,dt_url=u]" yields
     * "dt_name=HD,dt_size=1GB,dt_quality=720p,dt_url=u", and each comma part then gives its value
     * after the first "=".
     */
    private void setDownloadLinks(){
        if (dt_download_links == null || dt_download_links.isEmpty()) return;
        boolean display = !dt_download_links.contains("RAPIDVIDEO");
        String[] splitByBracket = dt_download_links.split("]");
        List<String> dt_repeatable_fields = new ArrayList<>();
        for (String keyValue : splitByBracket) {
            if (!keyValue.isEmpty()) dt_repeatable_fields.add(keyValue.substring(keyValue.indexOf("[") + 1));
        }

        for (int i = 0; i < dt_repeatable_fields.size(); i++) {
            // Each entry needs at least four comma-separated parts, or indexing splitByComma
            // throws ArrayIndexOutOfBoundsException. A URL that itself contains a comma is cut at
            // that comma.
            String[] splitByComma = dt_repeatable_fields.get(i).split(",");
            String dt_name = splitByComma[0].substring(splitByComma[0].indexOf("=") + 1);
            if (dt_name.isEmpty()) continue;
            String dt_size = splitByComma[1].substring(splitByComma[1].indexOf("=") + 1);
            String dt_quality = splitByComma[2].substring(splitByComma[2].indexOf("=") + 1);
            String dt_url = splitByComma[3].substring(splitByComma[3].indexOf("=") + 1);
        }

        // The HUD is dismissed here only when the list text has no "RAPIDVIDEO" in it.
        if (display) {
            hud.dismiss();
        }
    }

    /**
     * Fetches the page with Jsoup, which blocks on network I/O, so this must run off the main
     * thread. It takes every anchor whose id is button-download and prepends one entry per link to
     * both server lists, so the lists end up in reverse page order. An IOException is swallowed,
     * and the HUD is dismissed in either case.
     */
    private void getDirectLinks(String url)  {
        try {
            if (Tools.isNetworkAvailable(getContext())) {
                Elements links = Jsoup.connect(url).get().select("a[id=button-download]");
                for (int i = 0; i < links.size(); i++) {
                    // Brackets inside the href are percent-encoded so they cannot be mistaken for
                    // the "[" and "]" that delimit entries in the list format.
                    String dt_url = links.get(i).attr("href").replace("[", "%5B").replace("]", "%5D");
                    String dt_name = links.get(i).text().replace("Download", "Quality");

                    // Links whose label contains "Original" are left out of both lists.
                    if (!dt_name.contains("Original")) {
                        repeatable_fieldsString = "[dt_name=" + dt_name + ",dt_url=" + dt_url + ",dt_type=0,dt_vidURL=DIRECT,useInplayer=true,useDirectDownload=true]" + repeatable_fieldsString;
                        dt_download_links = "[dt_name=" + dt_name + ",dt_quality=HD,dt_url=" + dt_url + ",dt_type=1]" + dt_download_links;
                    }
                }
            }
        } catch (IOException e) {
        }
        hud.dismiss();
    }

    /**
     * Loads the same poster twice: full size into the background and as a 500x500 centre crop into
     * the thumbnail. An empty poster skips both loads and leaves the placeholder layout as is.
     */
    private void setMovie(){
        if (!poster.isEmpty()) {
            Picasso.get().load(poster).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(background_image);
        }
        if (!poster.isEmpty()) {
            Picasso.get().load(poster).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).centerCrop().resize(500, 500).into(image_view_movie_image);
        }

        text_view_movie_title_big.setText(PrefManager.stripHtml(title));
    }

    /**
     * Only the first Movie is read. If the info JSON fails to parse, the exception is ignored and
     * movie_list_info_json keeps its previous value, which is null after a refresh.
     */
    private void setMovieData() {
        if (!movies.isEmpty()) {
            type = movies.get(0).getEpType();
            title = movies.get(0).getTitle();
            desc = movies.get(0).getDesc();
            repeatable_fieldsString = movies.get(0).getRepeatableFields();
            dt_download_links = movies.get(0).getDownloadLinks();

            if (movies.get(0).getMovie_list_data() != null) {
                try {
                    movie_list_info_json = new JSONObject(movies.get(0).getMovie_list_data());
                } catch (JSONException e) { }
            }
        }

        // The watch button is made visible only when a watch list exists and disableWatch is
        // "false". Nothing here hides it again, so it stays visible after a refresh that returns
        // no list.
        if (repeatable_fieldsString != null) {
            if (prf.getString("disableWatch").equals("false")) {
                button_watch_donwload_servers_layout.setVisibility(View.VISIBLE);
            }
        }

        if (movie_list_info_json != null) {

            // Clearing first keeps a refresh from appending a second copy of every row.
            movie_list_info.removeAllViews(); // Clear previously added views

            try {

                Iterator<String> keys = movie_list_info_json.keys();

                while (keys.hasNext()) {

                    String key = keys.next();
                    // getString on the Android JSONObject turns non-string values into text, so
                    // numbers and booleans also show up as rows.
                    String value = movie_list_info_json.getString(key);

                    // Inflate the layout for the item view
                    View itemView = LayoutInflater.from(this).inflate(R.layout.item_list_data, null);

                    // Get the TextViews from the inflated view
                    TextView keyTextView = itemView.findViewById(R.id.key_text_view);
                    TextView valueTextView = itemView.findViewById(R.id.value_text_view);

                    // Set the text for the TextViews
                    keyTextView.setText(key);
                    valueTextView.setText(value);

                    // Add the inflated view to the LinearLayout
                    movie_list_info.addView(itemView);

                }

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

        if (desc != null) {
            text_view_movie_synopsis.setText(PrefManager.stripHtml(desc));
        }
        // The check avoids dismissing a HUD that getDirectLinks or setDownloadLinks has already
        // closed.
        if (hud.isShowing()) hud.dismiss();
    }

    /**
     * The toolbar title uses the raw title extra, without stripping HTML, and is not updated when
     * the fetch returns a different title.
     */
    private void initView() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Tools.setSystemBarColor(this, R.color.grey_1000);
        TextView toolbar_title = findViewById(R.id.toolbar_title);

        toolbar_refresh = findViewById(R.id.toolbar_refresh);

        toolbar_title.setText(title);

        background_image = findViewById(R.id.background_image);
        text_view_movie_title_big = findViewById(R.id.text_view_movie_title_big);

        movie_list_info = findViewById(R.id.movie_list_info);

        image_view_movie_image = findViewById(R.id.image_view_movie_image);
        text_view_movie_synopsis = findViewById(R.id.text_view_movie_synopsis);

        image_view_close_full_screen = findViewById(R.id.image_view_close_full_screen);
        image_view_movie_movie = findViewById(R.id.image_view_movie_movie);
        relative_layout_full_screen = findViewById(R.id.relative_layout_full_screen);

        linear_layout_set_wall_full_screen = findViewById(R.id.linear_layout_set_wall_full_screen);

        button_report_layout = findViewById(R.id.button_report_layout);
        button_watch_donwload_servers_layout = findViewById(R.id.button_watch_donwload_servers_layout);
    }

    private void initAction() {

        toolbar_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing before the fetch lets setMovieData tell fresh data from stale data.
                // Note that title is not cleared, so the refetch sends the title taken from the
                // previous response.
                clearToRefresh();
                getMovie(url);

                // A new HUD replaces the field, so setMovieData dismisses this one when the
                // refetch finishes.
                hud = KProgressHUD.create(MovieFilmActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setAnimationSpeed(4)
                        .setDimAmount(0.5f);
                hud.show();

            }
        });

        // The overlay is hidden right after set() starts the task. Hiding the view does not clear
        // its drawable, so the task can still reuse the loaded bitmap.
        linear_layout_set_wall_full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set();
                relative_layout_full_screen.setVisibility(View.GONE);
                fullscreenactive = false;
            }
        });

        image_view_close_full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative_layout_full_screen.setVisibility(View.GONE);
                fullscreenactive = false;
            }
        });

        // Opens the full-screen overlay and loads the poster into its large image, which the
        // wallpaper and share tasks later try to reuse as their bitmap.
        image_view_movie_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullscreenactive = true;
                relative_layout_full_screen.setVisibility(View.VISIBLE);
                if (!poster.isEmpty()) {
                    Picasso.get().load(poster).error(R.drawable.placeholder).into(image_view_movie_movie);
                }
            }
        });

        button_watch_donwload_servers_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Overlay permission exists only from API 23, so older devices go straight to
                    // goWatch. On newer devices without the permission,
                    // enable_in_player_permission decides between the permission screen and
                    // watching without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(MovieFilmActivity.this)) {
                            goWatch();
                        } else {
                            if (prf.getString("enable_in_player_permission").equals("true")) {
                                // The permission screen is opened with an empty intent; the title,
                                // both server lists and the poster travel through PrefManager
                                // instead of intent extras.
                                Intent intent = new Intent(MovieFilmActivity.this, PermSettActivity.class);
                                prf.setString("player", "true");
                                prf.setString("title", title);
                                prf.setString("SERVERDOWNLOADLIST", dt_download_links);
                                prf.setString("SERVERSWATCHLIST", repeatable_fieldsString);
                                prf.setString("POSTER", poster);
                                startActivity(intent);
                                overridePendingTransition(R.anim.in, R.anim.out);
                            } else {
                                prf.setString("player", "false");
                                goWatch();
                            }
                        }
                    } else {
                        goWatch();
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
        });
        button_report_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Picks the first route that applies. If USEINPLAYER is "true", it opens StreamPlayerActivity
     * with both lists as extras. Otherwise, if the package named by player_package is installed,
     * it launches that app with the same extras. If neither applies, it shows a dialog offering to
     * get the player.
     */
    private void goWatch(){
        if (prf.getString("USEINPLAYER").equals("true")) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "episode");
            bundle.putString("title", title);
            bundle.putString("SERVERSWATCHLIST", repeatable_fieldsString);
            bundle.putString("SERVERDOWNLOADLIST", dt_download_links);
            bundle.putString("POSTER", poster);
            Intent intent = new Intent(MovieFilmActivity.this, StreamPlayerActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            MovieFilmActivity.this.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            return;
        }
        if (isPackageInstalled(prf.getString("player_package"))) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("SERVERSWATCHLIST", repeatable_fieldsString);
            bundle.putString("SERVERDOWNLOADLIST", dt_download_links);
            bundle.putString("POSTER", poster);
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(prf.getString("player_package"));
            if (LaunchIntent != null) {
                // NEW_TASK is added because the launch intent opens another app's activity, and
                // that app runs in its own task.
                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LaunchIntent.putExtras(bundle);
                startActivity(LaunchIntent);
                MovieFilmActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        } else {
            View messageview = MovieFilmActivity.this.getLayoutInflater().inflate(R.layout.update_message, null);
            TextView update_text_view_title = messageview.findViewById(R.id.update_text_view_title);
            TextView update_text_view_updates = messageview.findViewById(R.id.update_text_view_updates);
            update_text_view_title.setText(R.string.jawoucsplayer);
            update_text_view_updates.setText(R.string.jawoucinstall_player_msg);

            AlertDialog.Builder a_builder = new AlertDialog.Builder(MovieFilmActivity.this)
                    .setTitle(R.string.jawoucinstall_player)
                    .setView(messageview)
                    .setPositiveButton(getResources().getString(R.string.jawoucdownload_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String app_package = prf.getString("player_package");
                            // Direct download needs both storage permissions before the progress
                            // dialog opens. The request uses code 0, which
                            // onRequestPermissionsResult does not handle, so after granting, the
                            // user has to tap the button again.
                            if (prf.getString("player_direct_download").equals("true")) {
                                if (ContextCompat.checkSelfPermission(MovieFilmActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(MovieFilmActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    initProgressBarLayout();
                                } else {
                                    ActivityCompat.requestPermissions(MovieFilmActivity.this, new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    }, 0);
                                }
                            } else {
                                // Without direct download, the user is sent to the player's store
                                // listing, with the intent pinned to the store app's package.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app_package));
                                intent.setPackage("com.android.vending");
                                MovieFilmActivity.this.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.jawouccancel_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).setCancelable(true).setIcon(R.drawable.player);
            a_builder.show();
        }
    }
    /**
     * Builds a non-cancelable dialog whose only button finishes the whole activity. It also stores
     * the bar and label views that ProgressValue writes to.
     */
    private void initProgressBarLayout() {
        View view = MovieFilmActivity.this.getLayoutInflater().inflate(R.layout.progress_bar_layout, null);
        progress_bar_progress = view.findViewById(R.id.progress_bar_progress);
        text_view_progress_progress = view.findViewById(R.id.text_view_progress_progress);

        AlertDialog.Builder a_builder = new AlertDialog.Builder(MovieFilmActivity.this)
                .setTitle(R.string.jawoucdownloading_label)
                .setView(view)
                .setNegativeButton(getResources().getString(R.string.jawoucexit_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setCancelable(false).setIcon(R.drawable.ic_download);
        a_builder.show();
    }
    /**
     * This only works after initProgressBarLayout has set the two views, and it must be called on
     * the main thread; for example, value 45 shows "Downloading : 45%".
     */
    public void ProgressValue(Integer value) {
        progress_bar_progress.setProgress(value);
        text_view_progress_progress.setText("Downloading : " +value + "%");
    }
    /**
     * Any package that the package manager cannot resolve by name counts as not installed.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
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

    /**
     * Order of checks: first close the full-screen overlay if it is open, then go back to
     * MainActivity when the screen was opened with a from extra, and otherwise use the default
     * back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (fullscreenactive) {
            relative_layout_full_screen.setVisibility(View.GONE);
            fullscreenactive = false;
        } else {
            if (from != null) {
                Intent intent = new Intent(MovieFilmActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                finish();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        }
    }

    /**
     * The Up arrow follows the same from-based routing as Back, but it does not check the
     * full-screen overlay first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (from != null) {
                Intent intent = new Intent(MovieFilmActivity.this, MainActivity.class);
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
     * Resets only the fetched text fields. type and title keep their last values, and the view
     * contents stay in place until setMovieData overwrites them.
     */
    private void clearToRefresh() {
        desc = null;
        movie_list_info_json = null;
        dt_download_links = null;
        repeatable_fieldsString = null;
    }

    /**
     * INTERNET is a normal permission that Android grants at install time when the manifest
     * declares it, so this check normally passes at once.
     */
    private boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    public void set() {
        if (checkPermissions()) {
            new SetWallpaperfromURLTask(MovieFilmActivity.this).execute(poster);
        } else {
            requestPermissions();
        }
    }
    public void share() {
        if (checkPermissions()) {
            new ShareWallpaperfromURLTask(MovieFilmActivity.this).execute(poster);
        } else {
            requestPermissions();
        }
    }

    /**
     * Uses PERMISSION_REQUEST_CODE so that onRequestPermissionsResult can recognise the answer.
     */
    private  void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, PERMISSION_REQUEST_CODE);
    }
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * On a grant, only set() is retried, even when the request came from share().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (checkPermissions()) {
                set();
            }
        }
    }
    /**
     * Saves the poster to a file in the background and then offers it through an attach-data
     * chooser so the user can pick an app to set it as wallpaper.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetWallpaperfromURLTask extends AsyncTask<String, Void, File> {
        private final Context context;

        SetWallpaperfromURLTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... imageUrls) {
            // The URL is only used when the full-screen image does not already hold a
            // BitmapDrawable. The view's drawable is read from the background thread.
            String imageUrl = imageUrls[0];
            try {
                Bitmap bitmap = null;

                // Get the bitmap from the ImageView if it exists
                Drawable drawable = image_view_movie_movie.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    // If the ImageView doesn't contain a bitmap, download the image from the URL
                    try (InputStream in = new URL(imageUrl).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                // a link that gives no image: nothing to save
                if (bitmap == null) {
                    return null;
                }

                // Use the bitmap (both cases) for setting the wallpaper
                return saveBitmapToFile(bitmap, "temp_wallpaper.jpg");

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File wallpaperFile) {
            if (wallpaperFile != null) {
                try {
                    // Get URI for the wallpaper file using FileProvider
                    Uri wallpaperUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", wallpaperFile);

                    // Create an Intent to set the wallpaper
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(wallpaperUri, "image/jpeg");
                    intent.putExtra("mimeType", "image/jpeg");
                    // The read grant lets the chosen app open the content URI without any storage
                    // permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Start the Chooser activity
                    context.startActivity(Intent.createChooser(intent, "Set as Wallpaper"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Always writes to the same name in internal storage as a JPEG at quality 90, replacing
         * any earlier file. The share task uses the same name, so whichever of the two finishes
         * later wins.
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
     * Does the same poster-to-file steps as the wallpaper task, but hands the file to a send
     * chooser together with a text line naming the app and its store listing.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareWallpaperfromURLTask extends AsyncTask<String, Void, File> {
        private final Context context;

        ShareWallpaperfromURLTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... imageUrls) {
            // The same source choice as the wallpaper task: reuse the full-screen bitmap if
            // present, otherwise decode the image from the URL.
            String imageUrl = imageUrls[0];
            try {
                Bitmap bitmap = null;

                // Get the bitmap from the ImageView if it exists
                Drawable drawable = image_view_movie_movie.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    // If the ImageView doesn't contain a bitmap, download the image from the URL
                    try (InputStream in = new URL(imageUrl).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                // a link that gives no image: nothing to save
                if (bitmap == null) {
                    return null;
                }

                // Use the bitmap (both cases) for sharing
                return saveBitmapToFile(bitmap, "temp_wallpaper.jpg");

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File wallpaperFile) {
            if (wallpaperFile != null) {
                try {
                    // Get URI for the wallpaper file using FileProvider
                    Uri wallpaperUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", wallpaperFile);

                    // Create an Intent to share the image
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, wallpaperUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Shared via " + context.getResources().getString(R.string.app_name)
                            + " Download from : https://play.google.com/store/apps/details?id=" + context.getApplicationInfo().packageName);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Start the Chooser activity
                    context.startActivity(Intent.createChooser(shareIntent, "Shared via " + context.getResources().getString(R.string.app_name)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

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
     * Writes the bitmap, PNG-encoded, to temp.jpg in the app's external Pictures directory and
     * returns a file URI, or null if writing fails.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * A fresh list is made before each fetch so that the result of an earlier fetch cannot be read
     * as index 0.
     */
    private void getMovie(String url) {
        movies = new ArrayList<>();
        getData call = new getData();
        call.execute(url);
    }

    private Context getContext(){
        return this;
    }

    /**
     * Runs RestAPI.getMovie in the background and then fills the screen on the main thread; the
     * returned string carries nothing.
     */
    private class getData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The current title is passed along with the URL. Any IOException or JSONException
                // leaves the list empty.
                movies.add(RestAPI.getMovie(strings[0], title, prf));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String resultList) {
            super.onPostExecute(resultList);
            // An empty result shows an error toast, but setMovieData still runs, so the HUD is
            // dismissed and the fields are filled from whatever values are already held.
            if (movies.isEmpty()) {
                Toasty.error(getApplicationContext(), getString(R.string.jawoucload_error), Toast.LENGTH_LONG).show();
            }
            setMovieData();
        }
    }
}

/*
 * Shows one episode of a series. It reads the episode's identity from the launching intent, draws
 * the poster and favorite state at once, then fetches the full episode in the background through
 * RestAPI. When the getData task finishes, setEpisodeData copies the first result into shared
 * fields (series link, neighbour episode links, watch and download server lists). It then reveals
 * the navigation tabs and watch button and dismisses the spinner hud. Click handlers, addFavorite
 * and goWatch read those same fields, so what they pass on depends on whether the fetch has
 * completed. Poster sharing and "set as" both run in AsyncTasks that write a JPEG into app storage
 * and hand it out through a FileProvider URI.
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
import com.ZenlaRio.cooldramas.jawoucentity.Episode;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucmangr.AdManager;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr.PermSettActivity;
import com.ZenlaRio.cooldramas.jawouctools.AppStorage;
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
import java.util.List;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Most fields are filled either from intent extras in onCreate or from the fetched Episode in
 * setEpisodeData, and cleared by clearToRefresh before a refetch.
 */
public class EpisodeActivity extends AppCompatActivity {

    // Resources
    private int open_action;
    private ImageView background_image,image_view_episode_episode,image_view_episode_image,like_button_fav_episode,fab_share_episode,image_view_close_full_screen,toolbar_refresh;
    private LinearLayout button_report, button_watch_donwload_servers, linear_layout_set_wall_full_screen, episode_prev_layout, episode_next_layout, episode_tvshow_layout, episode_tabs;
    private TextView episode_next_text_view,episode_prev_text_view,text_view_episode_title,text_view_episode_number,text_view_progress_progress;
    private RelativeLayout relative_layout_full_screen;
    private ProgressDialog register_progress;
    private KProgressHUD hud;

    // Episodes
    private ArrayList<Episode> episode;
    private PrefManager prf;

    /**
     * repeatable_fieldsString and dt_download_links hold server lists as concatenated
     * "[key=value,key=value,...]" records; the other strings are episode and series identifiers
     * and neighbour links.
     */
    private String serieURL,prevEpNum,nextEpNum,epPrevURL,epNextURL,repeatable_fieldsString,dt_download_links,serie,num,title,poster,type,url,from;
    /**
     * Number of visible navigation tabs (0 to 3), used as the LinearLayout weight sum so the shown
     * tabs share the row evenly; it must be reset before each repopulation because setEpisodeData
     * only adds to it.
     */
    private int epTabsWeightSum = 0;
    /**
     * Set to true just before the "set as" chooser is opened by SetWallpaperfromURLTask.
     */
    private boolean isWallpaperSet;
    private ProgressBar progress_bar_progress;


    private final String TAG = "EPISODE";
    /**
     * True while the full-screen poster overlay is visible, so the back key closes the overlay
     * instead of leaving the screen.
     */
    private boolean fullscreenactive = false;

    /**
     * Request code for the INTERNET permission request; onRequestPermissionsResult reacts only to
     * this code, so storage requests made with code 0 get no follow-up.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episo);
        prf = new PrefManager(getApplicationContext());
        // The launching intent must carry extras, and "poster" must be present, because setEpisode
        // calls isEmpty on it; any other missing key just comes back null.
        Bundle extras = getIntent().getExtras();

        serie = extras.getString("serie");
        poster = extras.getString("poster");
        num = extras.getString("num");
        type = extras.getString("type");
        url = extras.getString("url");
        serieURL = extras.getString("serieURL");
        // Non-null only when the caller supplied "from"; onBackPressed then goes to MainActivity
        // instead of the previous screen. Prev/next episode intents never set it.
        from = extras.getString("from");
        title = extras.getString("title");


        // initView must run first: setEpisode and initAction use the views it looks up, and it
        // sets the toolbar title from serie, which is read just above.
        initView();
        // The fetch starts before hud exists, but getData.onPostExecute runs later on the main
        // thread, after onCreate has returned, so setEpisodeData always finds hud assigned.
        getEpisode(url, num);
        setEpisode();
        initAction();

        // show a loading view
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(4)
                .setDimAmount(0.5f);
        hud.show();

        if(prf.getBoolean("ShowAllAds")) {
            loadAds();
        }
    }

    /**
     * Runs once per screen opening. When all_networks is "true" it flips first_ad_net between "fb"
     * and "aplv", then advances the interstitial counter and always requests a banner.
     */
    private void loadAds(){
        String all_networks = prf.getString("all_networks");
        String first_ad_net = prf.getString("first_ad_net");

        if (TextUtils.equals(all_networks,"true")) {
            if (TextUtils.equals(first_ad_net,"fb")){
                prf.setString("first_ad_net", "aplv");
            }else {
                prf.setString("first_ad_net", "fb");
            }
        }

        // Both preferences must hold integer text, or parseInt throws NumberFormatException and
        // the activity fails to open.
        int interstitial_freq_count = Integer.parseInt(prf.getString("interstitial_freq_count"));
        int interstitial_freq = Integer.parseInt(prf.getString("interstitial_freq"));

        // The counter cycles from 1 to interstitial_freq. With interstitial_freq "3", openings see
        // count 1 (becomes 2), 2 (becomes 3), then 3 (interstitial shown, reset to 1), so every
        // third opening shows one.
        if (interstitial_freq_count == interstitial_freq){
            AdManager.getAdInter(this,"stream");
            prf.setString("interstitial_freq_count","1");
        }else {
            interstitial_freq_count = interstitial_freq_count + 1;
            prf.setString("interstitial_freq_count", String.valueOf(interstitial_freq_count));
        }
        AdManager.getAdBanner(findViewById(R.id.ad_banner_layout), this,"stream");
    }

    /**
     * Fills the header from intent data alone, before any network result. The poster is drawn
     * twice: full size as the background and as a 500x500 center-cropped thumbnail.
     */
    private void setEpisode() {
        if (!poster.isEmpty()) {
            Picasso.get()
                    .load(poster)
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into(background_image);
        }

        AppStorage store = new AppStorage(getApplicationContext());
        // Favorites are keyed by episode url; a null list from storage is treated as empty.
        List<Episode> favs = store.loadFavoritesEpisodes();
        if (favs == null) {
            favs = new ArrayList<>();
        }
        boolean isFavorite = false;
        for (int i = 0; i < favs.size(); i++) {
            if (favs.get(i).getUrl().equals(url)) isFavorite = true;
        }
        if (!isFavorite) {
            like_button_fav_episode.setImageResource(R.drawable.ic_fav);
        } else {
            like_button_fav_episode.setImageResource(R.drawable.ic_fav_done);
        }

        if (!poster.isEmpty()) {
            Picasso.get()
                    .load(poster)
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .centerCrop()
                    .resize(500, 500)
                    .into(image_view_episode_image);
        }
        if(serie != null) text_view_episode_title.setText(PrefManager.stripHtml(serie));
        // With num "12", the label reads "EP 12 " followed by the type text from the intent.
        if (num != null) text_view_episode_number.setText("EP " +num + " " + type);

    }

    // Get the Episode and dismiss the hud
    private void setEpisodeData() {
        // An empty list means the fetch failed; the intent values stay and only the hud is
        // dismissed.
        if(!episode.isEmpty()) {

            title = episode.get(0).getTitle();
            serieURL = episode.get(0).getSerieURL();
            prevEpNum = episode.get(0).getEpPrevNum();
            nextEpNum = episode.get(0).getEpNextNum();
            // Fetched values overwrite the intent's type and title and the series link, so later
            // navigation and favorites use the server's data.
            type = episode.get(0).getEpType();
            repeatable_fieldsString = episode.get(0).getRepeatableFields();
            dt_download_links = episode.get(0).getDownloadLinks();

            // The watch button appears only when a server list exists and the disableWatch
            // preference is exactly "false".
            if(repeatable_fieldsString != null){
                if(prf.getString("disableWatch").equals("false")) {
                    button_watch_donwload_servers.setVisibility(View.VISIBLE);
                }
            }
            // Each shown tab adds 1 to the weight sum. For example, a series link and a next link
            // but no previous link give 2, so each takes half the row.
            if(serieURL != null) {
                if(!serieURL.isEmpty()) {
                    episode_tvshow_layout.setVisibility(View.VISIBLE);
                    epTabsWeightSum = epTabsWeightSum + 1;
                }
            }
            epPrevURL = episode.get(0).getEpPrevURL();
            if(epPrevURL != null) {
                if(!epPrevURL.isEmpty()) {
                    episode_prev_text_view.setText("EP " + prevEpNum);
                    epTabsWeightSum = epTabsWeightSum + 1;
                    episode_prev_layout.setVisibility(View.VISIBLE);
                }
            }
            epNextURL = episode.get(0).getEpNextURL();
            if(epNextURL != null) {
                if(!epNextURL.isEmpty()) {
                    episode_next_text_view.setText("EP " + nextEpNum);
                    episode_next_layout.setVisibility(View.VISIBLE);
                    epTabsWeightSum = epTabsWeightSum + 1;
                }
            }
            episode_tabs.setWeightSum(epTabsWeightSum);
        }
        // Reached on success and failure alike, so the spinner never stays up after a fetch
        // completes.
        if(hud.isShowing()) hud.dismiss();
    }

    // Clear for new episode
    private void clearToRefresh() {
        // Clears everything setEpisodeData fills or adds to, so a refetch does not keep an old
        // server list or double the tab weight sum. serieURL is cleared too, so the refetch is
        // sent with a null series link.
        repeatable_fieldsString = null;
        dt_download_links = null;
        epNextURL = null;
        epPrevURL = null;
        epTabsWeightSum = 0;
        nextEpNum = null;
        prevEpNum = null;
        serieURL = null;
    }

    // Get the download links
    private void setDownloadLinks() {

        // Parses dt_download_links record by record; nothing happens for a null or empty list.
        if (dt_download_links == null) return;
        if (dt_download_links.isEmpty()) return;

        // The hud is dismissed at the end only when no record mentions "RAPIDVIDEO".
        boolean refresh = !dt_download_links.contains("RAPIDVIDEO");

        // Splitting on "]" and dropping everything up to "[" turns
        // "[dt_name=A,dt_quality=HD,dt_url=u,dt_type=1][...]" into
        // "dt_name=A,dt_quality=HD,dt_url=u,dt_type=1" and so on. Values must therefore not
        // contain "]" or commas.
        String[] full_links = dt_download_links.split("]");
        List<String> links = new ArrayList<>();
        for (int i = 0; i < full_links.length; i++) {
            if (!full_links[i].isEmpty()) {
                int startIndex = full_links[i].indexOf("[");
                String link = full_links[i].substring(startIndex + 1);
                links.add(link);

            }
        }
        for (int i = 0; i < links.size(); i++) {
            // Takes the text after the first "=" in each comma field. For the record above: result
            // "A", result2 "HD", result3 "u", result4 "1". A record with a non-empty first value
            // must have at least four fields, or fields[1..3] throws
            // ArrayIndexOutOfBoundsException.
            String[] fields = links.get(i).split(",");
            String first = fields[0];
            int last = first.indexOf("=");
            String result = first.substring(last + 1);
            if (!result.isEmpty()) {
                String second = fields[1];
                int last2 = second.indexOf("=");
                String result2 = second.substring(last2 + 1);
                String third = fields[2];
                int last3 = third.indexOf("=");
                String result3 = third.substring(last3 + 1);
                String fourth = fields[3];
                int last4 = fourth.indexOf("=");
                String result4 = fourth.substring(last4 + 1);

                if (!result3.isEmpty()) {

                }

            }
        }
        if (refresh) hud.dismiss();
    }

    // setting the Direct link url

    private void getDirectLinks(String url) {
        String quality;
        try {
            if (Tools.isNetworkAvailable(this)) {
                Document document = Jsoup.connect(url).get();
                // Scrapes every anchor whose id is "button-download"; square brackets in its href
                // are percent-encoded so the link stays valid as a URL and cannot break the
                // "]"-delimited record format.
                Elements DirectLinks = document.select("a[id=button-download]");
                int countlinks = DirectLinks.size();
                String[] RealLinks = new String[countlinks];
                for (int i = 0; i < countlinks; i++) {
                    RealLinks[i] = DirectLinks.get(i).attr("href").replace("[", "%5B").replace("]", "%5D");

                    // Link text "Download 720p" becomes the label "Quality 720p"; links whose text
                    // contains "Original" are skipped entirely.
                    quality = DirectLinks.get(i).text().replace("Download", "Quality");
                    String video_url = RealLinks[i];
                    if (!quality.contains("Original")) {
                        // Each kept link is prepended to both server lists, so links appear in
                        // reverse page order and ahead of any servers already present. A watch
                        // record is marked for the in-app player and direct download; a download
                        // record is tagged HD with dt_type 1.
                        repeatable_fieldsString = "[dt_name=" + quality +
                                ",dt_url=" + video_url +
                                ",dt_type=0,dt_vidURL=DIRECT" +
                                ",useInplayer=true,useDirectDownload=true]" + repeatable_fieldsString;
                        dt_download_links = "[dt_name=" + quality +
                                ",dt_quality=HD,dt_url=" + video_url + ",dt_type=1]" + dt_download_links;
                    }
                }
            }

        } catch (IOException ignore) {
        }
    }

    /**
     * Looks up every view the other methods use and installs the toolbar with an up arrow that
     * onOptionsItemSelected handles.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Tools.setSystemBarColor(this, R.color.grey_1000);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbar_refresh = findViewById(R.id.toolbar_refresh);
        toolbarTitle.setText(serie);
        like_button_fav_episode = findViewById(R.id.like_button_fav_episode);
        background_image = findViewById(R.id.background_image);
        image_view_episode_image = findViewById(R.id.image_view_episode_image);
        text_view_episode_title = findViewById(R.id.text_view_episode_title);
        text_view_episode_number = findViewById(R.id.text_view_episode_number);
        image_view_close_full_screen = findViewById(R.id.image_view_close_full_screen);
        image_view_episode_episode = findViewById(R.id.image_view_episode_episode);
        relative_layout_full_screen = findViewById(R.id.relative_layout_full_screen);
        fab_share_episode = findViewById(R.id.fab_share_episode);
        linear_layout_set_wall_full_screen = findViewById(R.id.linear_layout_set_wall_full_screen);
        episode_next_text_view = findViewById(R.id.episode_next_text_view);
        episode_prev_text_view = findViewById(R.id.episode_prev_text_view);
        button_report = findViewById(R.id.button_report);
        episode_tvshow_layout = findViewById(R.id.episode_tvshow_layout);
        episode_prev_layout = findViewById(R.id.episode_prev_layout);
        episode_next_layout = findViewById(R.id.episode_next_layout);
        episode_tabs = findViewById(R.id.episode_tabs);
        button_watch_donwload_servers = findViewById(R.id.button_watch_donwload_servers);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which becomes false
     * here.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void initAction() {

        // Refresh clears the fetched state, starts a new fetch and shows a new hud, which
        // setEpisodeData dismisses when the result arrives. With no network nothing is cleared and
        // only an error toast is shown.
        toolbar_refresh.setOnClickListener(view -> {
            if (Tools.isNetworkAvailable(getContext())) {
                clearToRefresh();
                getEpisode(url, num);
                hud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setAnimationSpeed(4)
                        .setDimAmount(0.5f);
                hud.show();
            } else {
                Toasty.error(getApplicationContext(), getResources().getString(R.string.jawoucno_internet_connection), Toast.LENGTH_LONG).show();
            }
        });
        like_button_fav_episode.setOnClickListener(view -> addFavorite());

        // Starts the asynchronous "set as" flow and closes the full-screen overlay immediately,
        // without waiting for the task.
        linear_layout_set_wall_full_screen.setOnClickListener(v -> {
            this.set();
            relative_layout_full_screen.setVisibility(View.GONE);
            fullscreenactive = false;
        });
        fab_share_episode.setOnClickListener(v -> share());
        image_view_close_full_screen.setOnClickListener(v -> {
            relative_layout_full_screen.setVisibility(View.GONE);
            fullscreenactive = false;
        });
        // Opens the full-screen overlay and loads the full, uncropped poster into it.
        image_view_episode_image.setOnClickListener(v -> {
            fullscreenactive = true;
            relative_layout_full_screen.setVisibility(View.VISIBLE);
            if (!poster.isEmpty()) {
                Picasso.get()
                        .load(poster)
                        .error(R.drawable.placeholder)
                        .into(image_view_episode_episode);
            }
        });
        button_watch_donwload_servers.setOnClickListener(v -> {
            try {
                // Settings.canDrawOverlays exists only from API 23; on older versions the overlay
                // permission needs no runtime check, so they go straight to goWatch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if  (Settings.canDrawOverlays(this)) {
                        goWatch();
                    }else{
                        // When the permission screen is enabled, the title, both server lists and
                        // the poster are handed to PermSettActivity through PrefManager instead of
                        // intent extras, and player is flagged "true".
                        if(prf.getString("enable_in_player_permission").equals("true")){
                            Intent panel = new Intent(EpisodeActivity.this, PermSettActivity.class);
                            prf.setString("player","true");
                            prf.setString("title", serie+" EP "+ num);
                            prf.setString("SERVERDOWNLOADLIST",dt_download_links);
                            prf.setString("SERVERSWATCHLIST", repeatable_fieldsString);
                            prf.setString("POSTER", poster);
                            startActivity(panel);
                            overridePendingTransition(R.anim.in, R.anim.out);
                        }else {
                            prf.setString("player","false");
                            goWatch();
                        }
                    }
                }else{
                    goWatch();
                }
            }catch (IndexOutOfBoundsException ignore){}
        });
        button_report.setOnClickListener(v -> {

        });
        // Opens the series screen; nothing happens until setEpisodeData has supplied a non-empty
        // series link.
        episode_tvshow_layout.setOnClickListener(v -> {
            try {
                if (serieURL == null) return;
                if (serieURL.isEmpty()) return;
                Intent intent = new Intent(EpisodeActivity.this, SerieActivity.class);
                intent.putExtra("title", serie);
                intent.putExtra("poster", poster);
                intent.putExtra("url", serieURL);
                startActivity(intent);
            }catch (IndexOutOfBoundsException ignore){}
        });
        // Opens a new EpisodeActivity for the previous episode. No "from" or "title" extra is
        // passed, so that screen uses normal back navigation and fetches with a null title.
        episode_prev_layout.setOnClickListener(v -> {
            try {
                if (epPrevURL == null) return;
                if (epPrevURL.isEmpty()) return;
                Intent intent = new Intent(EpisodeActivity.this, EpisodeActivity.class);
                intent.putExtra("serie", serie);
                intent.putExtra("poster", poster);
                intent.putExtra("num", prevEpNum);
                intent.putExtra("type", type);
                intent.putExtra("url", epPrevURL);
                intent.putExtra("serieURL", serieURL);
                startActivity(intent);
            }catch (IndexOutOfBoundsException ignore){}
        });
        episode_next_layout.setOnClickListener(v -> {
            try {
                if (epNextURL == null) return;
                if (epNextURL.isEmpty()) return;
                Intent intent = new Intent(EpisodeActivity.this, EpisodeActivity.class);
                intent.putExtra("serie", serie);
                intent.putExtra("poster", poster);
                intent.putExtra("num", nextEpNum);
                intent.putExtra("type", type);
                intent.putExtra("url", epNextURL);
                intent.putExtra("serieURL", serieURL);
                startActivity(intent);
            }catch (IndexOutOfBoundsException ignore){}
        });
    }

    private void goWatch() {
        // USEINPLAYER "true" plays through StreamPlayerActivity; otherwise the external app named
        // by player_package receives the same title, server lists and poster as extras.
        if (prf.getString("USEINPLAYER").equals("true")) {
            Bundle extras = new Bundle();
            extras.putString("from", "episode");
            extras.putString("title", serie+" EP "+ num);
            extras.putString("SERVERSWATCHLIST", repeatable_fieldsString);
            extras.putString("SERVERDOWNLOADLIST",dt_download_links);
            extras.putString("POSTER", poster);
            Intent intent = new Intent(EpisodeActivity.this, StreamPlayerActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }else {
            if (isPackageInstalled(prf.getString("player_package"))){
                Bundle extras = new Bundle();
                extras.putString("title", serie+" EP "+ num);
                extras.putString("SERVERSWATCHLIST", repeatable_fieldsString);
                extras.putString("SERVERDOWNLOADLIST",dt_download_links);
                extras.putString("POSTER", poster);
                // getLaunchIntentForPackage returns null for a package without a launchable
                // activity, in which case nothing is started.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(prf.getString("player_package"));
                if (LaunchIntent != null) {
                    // NEW_TASK lets the other app open in its own task.
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LaunchIntent .putExtras(extras);
                    startActivity(LaunchIntent);
                    overridePendingTransition(R.anim.enter,R.anim.exit);
                }
            }else {
                // When the player app is missing, a dialog offers to get it, either by direct
                // download or through its store page.
                View messageview = getLayoutInflater().inflate(R.layout.update_message, null);
                TextView update_text_view_title = messageview.findViewById(R.id.update_text_view_title);
                TextView update_text_view_updates = messageview.findViewById(R.id.update_text_view_updates);
                update_text_view_title.setText(R.string.jawoucsplayer);
                update_text_view_updates.setText(R.string.jawoucinstall_player_msg);
                new AlertDialog.Builder(EpisodeActivity.this).setTitle(R.string.jawoucinstall_player)
                        .setView(messageview)
                        .setPositiveButton(getResources().getString(R.string.jawoucdownload_now), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String url = prf.getString("player_package");
                                if (prf.getString("player_direct_download").equals("true")) {
                                    // With both storage permissions granted, the download progress
                                    // dialog opens. Otherwise they are requested with code 0,
                                    // which onRequestPermissionsResult ignores, so the user must
                                    // tap again after granting.
                                    if (ContextCompat.checkSelfPermission(EpisodeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EpisodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        initProgressBarLayout();
                                    } else {
                                        // request for permission
                                        ActivityCompat.requestPermissions(EpisodeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                    }
                                } else {
                                    // The "url" here is the player's package name, used as the id
                                    // in the store page link; setPackage restricts the intent to
                                    // the store app.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + url));
                                    intent.setPackage("com.android.vending");
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.jawouccancel_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setCancelable(true)
                        .setIcon(R.drawable.player)
                        .show();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and keeps its bar and label in fields. ProgressValue
     * needs this to have run first, or those fields are still null. Exit finishes the whole
     * activity.
     */
    private void initProgressBarLayout() {
        View view = getLayoutInflater().inflate(R.layout.progress_bar_layout, null);
        progress_bar_progress = view.findViewById(R.id.progress_bar_progress);
        text_view_progress_progress = view.findViewById(R.id.text_view_progress_progress);
        new AlertDialog.Builder(this).setTitle(R.string.jawoucdownloading_label)
                .setView(view)
                .setNegativeButton(getResources().getString(R.string.jawoucexit_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false)
                .setIcon(R.drawable.ic_download).show();
    }

    /**
     * Expects a percentage; 42 shows "Downloading : 42%" and moves the bar to 42.
     */
    public void ProgressValue(Integer values) {
        progress_bar_progress.setProgress(values);
        text_view_progress_progress.setText("Downloading : " + values + "%");
    }

    @Override
    public void onBackPressed() {
        // Back first closes the poster overlay; only a second press leaves the screen.
        if(fullscreenactive){
            relative_layout_full_screen.setVisibility(View.GONE);
            fullscreenactive = false;
        }else {
            // A screen opened with "from" returns to MainActivity and finishes itself instead of
            // popping back.
            if (from != null) {
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                finish();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow always pops back directly, skipping the overlay and "from" handling
        // of onBackPressed.
        if (id == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the current url in the stored favorites. Adding stores a snapshot of the current
     * fields, so tapping before the fetch completes saves null links and server lists. Removing
     * keeps every entry with a different url, which also drops duplicates.
     */
    public void addFavorite() {
        AppStorage store = new AppStorage(getApplicationContext());
        List<Episode> favs = store.loadFavoritesEpisodes();
        if (favs == null) {
            favs = new ArrayList<>();
        }
        boolean isFavorite = false;
        for (int i = 0; i < favs.size(); i++) {
            if (favs.get(i).getUrl().equals(url)) isFavorite = true;
        }

        if (!isFavorite) {
            ArrayList<Episode> newFavorites = new ArrayList<>(favs);
            Episode episodeTarget = new Episode();

            episodeTarget.setTitle(title);
            episodeTarget.setSerie(serie);
            episodeTarget.setPoster(poster);
            episodeTarget.setUrl(url);
            episodeTarget.setSerieURL(serieURL);
            episodeTarget.setNum(num);
            episodeTarget.setEpType(type);
            episodeTarget.setEpNextURL(epNextURL);
            episodeTarget.setEpPrevURL(epPrevURL);
            episodeTarget.setEpNextNum(nextEpNum);
            episodeTarget.setEpPrevNum(prevEpNum);
            episodeTarget.setRepeatableFields(repeatable_fieldsString);
            episodeTarget.setDownloadLinks(dt_download_links);

            newFavorites.add(episodeTarget);

            store.storeFavoritesEpisodes(newFavorites);

            like_button_fav_episode.setImageResource(R.drawable.ic_fav_done);
            Toasty.info(EpisodeActivity.this, getString(R.string.jawoucadded_watch_later), Toast.LENGTH_LONG).show();
        } else {
            ArrayList<Episode> newFavorites = new ArrayList<>();

            for (int i = 0; i < favs.size(); i++) {
                if (!(favs.get(i).getUrl().equals(url))) {
                    newFavorites.add(favs.get(i));
                }
            }
            store.storeFavoritesEpisodes(newFavorites);
            like_button_fav_episode.setImageResource(R.drawable.ic_fav);
            Toasty.info(EpisodeActivity.this, getString(R.string.jawoucremoved_watch_later), Toast.LENGTH_LONG).show();
        }
    }

    public void download() {
        // Requests both storage permissions when either one is missing, using code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // request for permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    private boolean checkPermissions() {
        // Gates set and share; a refusal triggers requestPermissions with PERMISSION_REQUEST_CODE.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void set() {
        if (checkPermissions()) {
            new SetWallpaperfromURLTask(this).execute(poster);
        } else {
            requestPermissions();
        }
    }


    public void share() {
        if (checkPermissions()) {
            new ShareWallpaperfromURLTask(this).execute(poster);
        } else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the INTERNET permission is granted, only set() is rerun, even when share started
        // the request.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (checkPermissions()) {
                set();
            }
        }
    }

    /**
     * Produces a JPEG of the poster in app storage and offers it to apps that accept "set as"
     * data.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetWallpaperfromURLTask extends AsyncTask<String, Void, File> {

        private final Context context;

        SetWallpaperfromURLTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... urls) {
            String wallpaperUrl = urls[0];
            try {
                Bitmap wallpaperBitmap = null;

                // Use the displayed image, or load it from the Internet
                Drawable drawable = image_view_episode_image.getDrawable();
                // Once Picasso has loaded the thumbnail, its bitmap (the 500x500 crop) is reused;
                // otherwise the full poster is downloaded and decoded here.
                if (drawable instanceof BitmapDrawable) {
                    wallpaperBitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    try (InputStream in = new URL(wallpaperUrl).openStream()) {
                        wallpaperBitmap = BitmapFactory.decodeStream(in);
                    }
                }
                // a link that gives no image: nothing to save
                return wallpaperBitmap == null ? null : saveBitmapToFile(wallpaperBitmap, "temp_wallpaper.jpg");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File wallpaperFile) {
            // A null file means download, decode or save failed, and then no chooser opens.
            if (wallpaperFile != null) {
                try {
                    // The authority must match a FileProvider registered for this package;
                    // getUriForFile throws for an unregistered authority or an uncovered
                    // directory, and that is caught below.
                    Uri wallpaperUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", wallpaperFile);
                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setWallpaperIntent.setDataAndType(wallpaperUri, "image/jpeg");
                    setWallpaperIntent.putExtra("mimeType", "image/jpeg");
                    // The read grant lets the chosen app open the content URI without storage
                    // permissions.
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    isWallpaperSet = true;
                    context.startActivity(Intent.createChooser(setWallpaperIntent, "Set as Wallpaper"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Always writes the same file name in internal storage at JPEG quality 90, overwriting the
         * previous copy.
         */
        private File saveBitmapToFile(Bitmap bitmap, String filename) throws IOException {
            File file = new File(context.getFilesDir(), filename);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return file;
        }
    }

    /**
     * Writes temp.jpg into the app's external pictures directory and returns a file URI, or null
     * when writing fails.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Same image pipeline as SetWallpaperfromURLTask, but sends the file with ACTION_SEND. Both
     * tasks write the same temp_wallpaper.jpg, so concurrent runs overwrite each other's file.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareWallpaperfromURLTask extends AsyncTask<String, Void, File> {
        private final Context context;

        ShareWallpaperfromURLTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... urls) {
            String wallpaperUrl = urls[0];
            try {
                Bitmap wallpaperBitmap = null;
                // Use the displayed image, or load it from the Internet
                Drawable drawable = image_view_episode_image.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    wallpaperBitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    try (InputStream in = new URL(wallpaperUrl).openStream()) {
                        wallpaperBitmap = BitmapFactory.decodeStream(in);
                    }
                }
                // a link that gives no image: nothing to save
                return wallpaperBitmap == null ? null : saveBitmapToFile(wallpaperBitmap, "temp_wallpaper.jpg");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File wallpaperFile) {
            if (wallpaperFile != null) {
                try {
                    Uri wallpaperUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", wallpaperFile);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, wallpaperUri);
                    // The share text adds a store link built from this app's own package name.
                    intent.putExtra(Intent.EXTRA_TEXT, "Shared via " + context.getResources().getString(R.string.app_name)+ " Download from : https://play.google.com/store/apps/details?id="+context.getApplicationInfo().packageName);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, "Shared via " + context.getResources().getString(R.string.app_name)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private File saveBitmapToFile(Bitmap bitmap, String filename) throws IOException {
            File file = new File(context.getFilesDir(), filename);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return file;
        }
    }



    /**
     * Fetches one Episode in the background and then hands control to setEpisodeData on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class getData extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // The arguments are url, num, title, serie and serieURL, in the order getEpisode
                // passes them. An IO or JSON error leaves the list empty.
                episode.add(RestAPI.getEpisode(params[0], params[1], params[2], params[3], params[4], prf));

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
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // An empty list after the fetch shows a load error, but setEpisodeData still runs so
            // the hud is dismissed.
            if (episode.isEmpty()) {
                Toasty.error(getApplicationContext(), getString(R.string.jawoucload_error), Toast.LENGTH_LONG).show();
            }
            setEpisodeData();
        }
    }
    /**
     * A new list is created before every fetch, so setEpisodeData never reads an older result. The
     * current title and serieURL fields are sent, so their state at call time matters.
     */
    private void getEpisode(String url, String num) {
        episode = new ArrayList<>();
        new getData().execute(url, num, title, serie, serieURL);
    }

    /**
     * Gives lambdas an explicit Context reference to this activity.
     */
    private Context getContext() {
        return this;
    }

}

/*
 * Plays an episode either from a local file URI, when launched from downloads or a notification,
 * or from server lists passed in as JSON intent extras. For remote content, onCreate reads the
 * extras and initPlayer binds the views and click handlers, then checks connectivity and builds a
 * WebEngine around the WebView. It then fills the Watch popup either from the parsed server JSON
 * or from links that WebEngine generates from the download list. Picking a server plays a direct
 * URL in the Jzvd player or loads the page in the WebView, and records currentType and
 * currentServer for the Watch and direct-download buttons. Picture-in-picture, ads, a subscription
 * dialog and DownloadManager downloads sit on top, sharing view visibility that click handlers,
 * lifecycle and PiP callbacks all toggle.
 */
package com.ZenlaRio.cooldramas.jawoucuserinter;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucentity.DirectServer;
import com.ZenlaRio.cooldramas.jawoucentity.WServer;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucmangr.AdManager;
import com.ZenlaRio.cooldramas.jawoucservices.DownloadReceiver;
import com.ZenlaRio.cooldramas.jawoucstreamengine.WebEngine;
import com.ZenlaRio.cooldramas.jawoucstreamengine.WebListener;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawouctools.Tools;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamPlayerActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbar_title;
    private ImageView gopro;
    private ImageView toolbar_pip;
    private RelativeLayout relativeLayout_error_emty_data;
    private LinearLayout relativeLayout_down_watch;
    private RelativeLayout relative_layout_online_player;
    private RelativeLayout relative_layout_player;
    private LinearLayout linear_layout_page_error;
    private Button button_try_again;
    private LinearLayout emptyData;

    private View btn_watch;
    private View btn_download;
    private View btn_direct_down;
    private LinearLayout captcha_verif;
    private View refresh_captcha;
    private LinearLayout linear_layout_download_servers;
    private LinearLayout linear_layout_empty_download_servers;
    private FrameLayout native_ads_container;
    private NativeAdLayout fb_native_ad_container;
    private FrameLayout ad_banner_layout;

    private DownloadReceiver downloadReceiver;
    private JzvdStd JzvdStandard;
    private WebEngine webEngine;
    private PrefManager prf;
    private WebView webView;
    private RecyclerView downloadServersList;
    private PictureInPictureParams.Builder pictureInPicture;

    private static DownloadManager dm;

    private String servers_list_string;
    /**
     * Parsed watch servers, in JSON key order; adapter positions in the Watch popup index into
     * this list when it is filled by setServersList.
     */
    private ArrayList<WServer> servers_list;
    /**
     * Download servers collected by WebEngine; the Download button treats an empty list as "not
     * fetched yet" and asks WebEngine to fetch again.
     */
    private ArrayList<DirectServer> downloadServers;
    /**
     * Kept as a builder rather than a dialog, so each Watch click creates a fresh dialog showing
     * the adapter's current contents.
     */
    private AlertDialog.Builder serversSelectPopup;
    private ArrayAdapter<String> serversSelectPopupAdapter;
    private String dt_download_links;
    private String poster;
    private String title;
    private String localURI;
    /**
     * Starts at 2, which matches neither branch in the Watch handler, so until a server is picked
     * Watch re-shows neither the player nor the WebView.
     */
    private int currentType=2; // 0 = player, 1 = webview;
    /**
     * Defaults to 0, so direct download uses the first server if none has been picked yet.
     */
    private int currentServer=0; // the server picked under Watch

    private ImageView background_image;
    private TextView text_view_go_pro;
    private Dialog dialog;

    private final String TAG = "PlayAppActivity";
    private final int REQUEST_CODE_MANAGE_EXTERNAL_STORAGE = 123;
    private String from = "";
    private Boolean DialogOpened = false;
    /**
     * Set only on the downloads/notification path; the PiP callback uses it to skip the
     * watch/download controls, which are never bound there.
     */
    private boolean localVid=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Bundle extras = getIntent().getExtras();
        // Both the extras bundle and the "from" value are dereferenced without checks, so every
        // launching intent must carry a "from" string.
        from = extras.getString("from");

        prf = new PrefManager(getApplicationContext());

        downloadReceiver = new DownloadReceiver();

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The receiver hears download-complete broadcasts while this activity exists, including
        // downloads enqueued by downloadVideo.
        registerReceiver(downloadReceiver, filter);

        // The builder exists only on API 26 and up; both PiP click handlers repeat the same
        // version check before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            pictureInPicture = new PictureInPictureParams.Builder();

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        // Both "downloads" and "notif" play a local URI and skip ads; any other value takes the
        // server path, and "notif" also changes what Back does.
        if (from.equals("downloads") || from.equals("notif")){
            localURI = extras.getString("url");
            poster = extras.getString("POSTER");
            title = extras.getString("title");
            localVid = true;
            initLocalPlayer();
        }else{
            servers_list_string = extras.getString("SERVERSWATCHLIST");
            dt_download_links = extras.getString("SERVERDOWNLOADLIST");
            poster = extras.getString("POSTER");
            title = extras.getString("title");
            initPlayer();
            // Ads load only on the server path and only when the ShowAllAds preference is true.
            if (prf.getBoolean("ShowAllAds")) {
                loadAds();
            }
        }


    }

    /**
     * Binds only the toolbar and player, so the watch, download and ad fields stay null here; the
     * PiP callback null-checks them for that reason.
     */
    private void initLocalPlayer() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_1000);

        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
        gopro = findViewById(R.id.gopro);
        gopro.setVisibility(View.VISIBLE);
        gopro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        toolbar_pip = findViewById(R.id.toolbar_pip);
        toolbar_pip.setVisibility(View.VISIBLE);
        toolbar_pip.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View view) {
                // PiP is entered at a fixed 16:9 ratio on the shared builder, whatever the video's
                // real shape.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Calculate the aspect ratio of the PiP screen.
                    Rational aspectRatio = new Rational(16, 9);
                    // Set the aspect ratio.
                    pictureInPicture.setAspectRatio(aspectRatio);
                    // Enter PiP.
                    enterPictureInPictureMode(pictureInPicture.build());
                } else {
                    Log.wtf("not oreo", "yes");
                }

            }
        });

        relative_layout_player = findViewById(R.id.layout_player);
        relative_layout_player.setVisibility(View.VISIBLE);
        JzvdStandard = findViewById(R.id.videoplayer);
        Log.d(TAG, "initLocalPlayer: "+ localURI);

        JzvdStandard.setUp(localURI, title, JzvdStd.SCREEN_NORMAL);
        JzvdStandard.titleTextView.setVisibility(View.GONE);
        JzvdStandard.setVisibility(View.VISIBLE);
        //Listeners
        JzvdStandard.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Runs only when the player's bounds really changed, and on API 26 and up, so the PiP
            // source rect hint tracks where the player currently sits on screen.
            if (!(left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Rect sourceRectHint = new Rect();
                JzvdStandard.getGlobalVisibleRect(sourceRectHint);
                setPictureInPictureParams(new PictureInPictureParams.Builder()
                        .setSourceRectHint(sourceRectHint)
                        .build());
            }
        });
        // Local playback starts immediately, with no server selection step.
        JzvdStandard.startVideo();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if(isInPictureInPictureMode){
            toolbar.setVisibility(View.GONE);
            //Check if Adlayout is initiated
            if (ad_banner_layout != null) {
                ad_banner_layout.setVisibility(View.GONE);
            }
            if (native_ads_container != null) {
                native_ads_container.setVisibility(View.GONE);
            }
            if (fb_native_ad_container != null) {
                fb_native_ad_container.setVisibility(View.GONE);
            }
            //Change according to type
            if(!localVid) {
                if (relativeLayout_down_watch != null){
                relativeLayout_down_watch.setVisibility(View.GONE);
                }
                if (btn_direct_down != null){
                    btn_direct_down.setVisibility(View.GONE);
                }
            }
        }else{
            toolbar.setVisibility(View.VISIBLE);
            //Check if Adlayout is initiated
            if (ad_banner_layout != null) {
                ad_banner_layout.setVisibility(View.VISIBLE);
            }
            //Change according to type
            if(!localVid) {
                if (relativeLayout_down_watch != null){
                    relativeLayout_down_watch.setVisibility(View.VISIBLE);
                }
                if (btn_direct_down != null){
                    btn_direct_down.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds a new Dialog on each call and keeps the latest in the dialog field.
     */
    public void showDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_subscribe);

        text_view_go_pro = dialog.findViewById(R.id.text_view_go_pro);
        TextView email_text=dialog.findViewById(R.id.email_text);
        email_text.setText(prf.getString("dev_email"));

        text_view_go_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The mail intent is pinned to one package; if that app is absent,
                    // ActivityNotFoundException is caught and the tap does nothing.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{prf.getString("dev_email")});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "I want 2131886166 Premium Version");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    emailIntent.putExtra(Intent.EXTRA_CC, prf.getString("dev_email"));
                    emailIntent.setType("text/html");
                    emailIntent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(emailIntent, "Send mail"));
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        // Returning true for every key means the dialog consumes all key events, not just Back.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        dialog.show();
        DialogOpened = true;
    }

    /**
     * Both ad counters live in preferences as strings, so interstitial_freq_count and
     * interstitial_freq must hold integers or parseInt throws.
     */
    private void loadAds() {

        String all_networks = prf.getString("all_networks");
        String first_ad_net = prf.getString("first_ad_net");
        // With all networks enabled, the stored first network flips on every load, so consecutive
        // visits alternate which network is tried first.
        if (TextUtils.equals(all_networks, "true")) {
            if (TextUtils.equals(first_ad_net, "fb")) {
                // set first ad network
                prf.setString("first_ad_net", "aplv");
            }
            else {
                // set first ad network
                prf.setString("first_ad_net", "fb");
            }
        }

        int interstitial_freq_count = Integer.parseInt(prf.getString("interstitial_freq_count"));
        // Counts player visits and shows an interstitial when the count reaches the frequency,
        // then resets to 1; with a frequency of 3 the count goes 1 to 2, 2 to 3, then shows and
        // resets, so one interstitial per three visits.
        if (interstitial_freq_count == Integer.parseInt(prf.getString("interstitial_freq"))){
            AdManager.getAdInter(this, "player");
            prf.setString("interstitial_freq_count", "1");
        }
        else {
            prf.setString("interstitial_freq_count", "" + (interstitial_freq_count + 1));
        }

        fb_native_ad_container = findViewById(R.id.fb_native_ad_container);
        ad_banner_layout = findViewById(R.id.ad_banner_layout);

        AdManager.getNativeAd(findViewById(R.id.native_ads_container), fb_native_ad_container, this,"player");
        AdManager.getAdBanner(ad_banner_layout, this, "player");

    }


    /**
     * Views must be bound before initPlayerAction attaches listeners; the Try Again button calls
     * this whole method again, which re-binds views and re-attaches listeners.
     */
    private void initPlayer() {

        initViewPlayer();

        initPlayerAction();

        // Offline or empty-server cases return before the lists and WebEngine are created, leaving
        // servers_list, downloadServers and serversSelectPopup unset.
        if (!isNetworkAvailable()) {
            linear_layout_page_error.setVisibility(View.VISIBLE);
            relativeLayout_down_watch.setVisibility(View.GONE);
            return;
        } else if (servers_list_string == null || servers_list_string.isEmpty()) {
            emptyData.setVisibility(View.VISIBLE);
            relativeLayout_down_watch.setVisibility(View.GONE);
            return;
        }

        // Lists are created before initWebEngine because WebEngine is handed the servers_list
        // reference at construction.
        servers_list = new ArrayList<>();
        downloadServers = new ArrayList<>();

        initWebEngine();

        // API 23 and below always parse the server JSON; newer versions use generated links only
        // when the generate_links_only preference equals "true".
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            setScrapedServers();
        }else{
        if(prf.getString("generate_links_only").equals("true"))
        {
            setGeneratedServers();
        }else{
            setScrapedServers();
        }}
    }

    private void setScrapedServers() {
        setServersList();
    }

    private void setGeneratedServers()
    {
        setDownloadLinks();
    }

    /**
     * Expects a JSON object whose values are themselves JSON strings, each re-parsed for its
     * fields; the key becomes the server number in the label, so key "2" shows as the server label
     * followed by " 2".
     */
    private void setServersList() {
        if (servers_list_string == null) return;
        if (servers_list_string.isEmpty()) return;
        try {
            JSONObject reader = new JSONObject(servers_list_string);
            Iterator<String> keys = reader.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject listJSONObject = new JSONObject(reader.getString(key));
                String name = listJSONObject.getString("dt_name");
                // Entries with an empty name or URL are skipped, but a missing field throws
                // JSONException and ends the loop, keeping only the entries already added.
                if (name.isEmpty()) continue;
                String url = listJSONObject.getString("dt_url");
                if (url.isEmpty()) continue;

                // URLs on this host are also handed to WebEngine to resolve a stream link, and are
                // still added to the list.
                if (url.contains("streamtape.com")) {
                    webEngine.getStreamLink("streamtape.com", url, true);
                }
                String type = listJSONObject.getString("dt_type");
                String vidURL = listJSONObject.getString("dt_vidURL");
                String useInplayer =listJSONObject.getString("useInplayer");
                String usedirectDownload =listJSONObject.getString("useDirectDownload");
                servers_list.add(new WServer(name, getString(R.string.jawoucserver_label)+" "+key, url, type,vidURL, useInplayer, usedirectDownload));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the servers read so far, all of them unless one was malformed
        setServersSelect();

    }

    /**
     * Rebuilds the adapter and builder from servers_list each call; in the generated-links path
     * the list may be empty here and WebEngine fills the adapter later.
     */
    private void setServersSelect() {

        serversSelectPopupAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < servers_list.size(); i++) {
            serversSelectPopupAdapter.add(servers_list.get(i).getDisplayName());
        }

        serversSelectPopup = new AlertDialog.Builder(this);
        serversSelectPopup.setTitle(getString(R.string.jawoucbtn_watch_list));
        serversSelectPopup.setIcon(R.mipmap.ic_launcher);

        serversSelectPopup.setAdapter(serversSelectPopupAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Log.d(TAG, "onClick: "+servers_list.get(which).getUrl());
                Log.d(TAG, "onClick: "+servers_list.get(which).getType());
                // Any playing video is released before switching, so the player and the WebView
                // never play at once.
                Jzvd.releaseAllVideos();
                // Type "0" with a non-empty URL plays directly in the Jzvd player; every other
                // type, or an empty URL, goes to the WebView through WebEngine with the type
                // passed along.
                if(servers_list.get(which).getType().equals("0") && !servers_list.get(which).getUrl().isEmpty())
                {
                    currentType=0;
                    currentServer=which;
                    JzvdStandard.setUp(servers_list.get(which).getUrl(), title, JzvdStd.SCREEN_NORMAL);
                    JzvdStandard.startVideo();
                    webView.setVisibility(View.GONE);
                    JzvdStandard.setVisibility(View.VISIBLE);
                    btn_direct_down.setVisibility(View.VISIBLE);
                    toolbar_pip.setVisibility(View.VISIBLE);
                }
                else {
                    currentType=1;
                    webEngine.loadPage(servers_list.get(which).getUrl(), servers_list.get(which).getType());
                    JzvdStandard.setVisibility(View.GONE);
                    btn_direct_down.setVisibility(View.GONE);
                    toolbar_pip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The popup must exist before getDownLinks, since WebEngine receives its builder and adapter
     * to fill along with the download list and captcha view.
     */
    private void setDownloadLinks() {
        setServersSelect();
        webEngine.getDownLinks(dt_download_links, true, downloadServers, serversSelectPopup, serversSelectPopupAdapter, captcha_verif);
    }

    private void initViewPlayer() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_1000);

        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
        gopro = findViewById(R.id.gopro);
        gopro.setVisibility(View.VISIBLE);
        toolbar_pip = findViewById(R.id.toolbar_pip);
        // The PiP button stays invisible until a server is picked in the Watch popup.
        toolbar_pip.setVisibility(View.INVISIBLE);

        relative_layout_player = findViewById(R.id.layout_player);
        relative_layout_player.setVisibility(View.VISIBLE);
        relativeLayout_error_emty_data = findViewById(R.id.relativeLayout_error_emty_data);
        relativeLayout_down_watch = findViewById(R.id.relativeLayout_down_watch);
        relativeLayout_down_watch.setVisibility(View.VISIBLE);
        linear_layout_page_error = findViewById(R.id.linear_layout_page_error);
        button_try_again =  findViewById(R.id.button_try_again);

        // Empty data
        emptyData =  findViewById(R.id.emptyData);


        btn_watch = findViewById(R.id.btn_watch);
        btn_download = findViewById(R.id.btn_download);
        btn_direct_down = findViewById(R.id.btn_direct_down);
        captcha_verif = findViewById(R.id.captcha_verif);
        refresh_captcha = findViewById(R.id.refresh_captcha);
        linear_layout_download_servers = findViewById(R.id.linear_layout_download_servers);
        linear_layout_empty_download_servers = findViewById(R.id.linear_layout_empty_download_servers);
        downloadServersList = findViewById(R.id.download_servers_list);
        native_ads_container = findViewById(R.id.native_ads_container);
        fb_native_ad_container = findViewById(R.id.fb_native_ad_container);
        JzvdStandard = findViewById(R.id.videoplayer);
        JzvdStandard.titleTextView.setVisibility(View.GONE);
        //Listeners
        JzvdStandard.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (!(left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Rect sourceRectHint = new Rect();
                JzvdStandard.getGlobalVisibleRect(sourceRectHint);
                setPictureInPictureParams(new PictureInPictureParams.Builder()
                        .setSourceRectHint(sourceRectHint)
                        .build());
            }
        });
    }

    /**
     * Every view used here must already be bound by initViewPlayer, or these listener calls fail.
     */
    private void initPlayerAction() {

        toolbar_pip.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Calculate the aspect ratio of the PiP screen.
                    Rational aspectRatio = new Rational(16, 9);
                    // Set the aspect ratio.
                    pictureInPicture.setAspectRatio(aspectRatio);
                    // Enter PiP.
                    enterPictureInPictureMode(pictureInPicture.build());
                } else {
                    Log.wtf("not oreo", "yes");
                }

            }
        });

        // Hides the error page and reruns the full init, so a restored connection leads to normal
        // server loading.
        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_layout_page_error.setVisibility(View.GONE);
                initPlayer();
            }
        });

        refresh_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshWebViewAfterCaptcha();
            }
        });

        gopro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        // Shows the server popup and hides the download panel and native ads, then re-shows
        // whichever view the last selection used.
        btn_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    serversSelectPopup.show();
                    linear_layout_download_servers.setVisibility(View.GONE);
                    captcha_verif.setVisibility(View.GONE);
                    linear_layout_empty_download_servers.setVisibility(View.GONE);
                    downloadServersList.setVisibility(View.GONE);
                    native_ads_container.setVisibility(View.GONE);
                    fb_native_ad_container.setVisibility(View.GONE);
                    if (currentType==0){ // is player
                        JzvdStandard.setVisibility(View.VISIBLE);
                    }
                    else if (currentType==1){ // is webview
                        webView.setVisibility(View.VISIBLE);
                    }
                }catch (IndexOutOfBoundsException e){
                    return;
                }

            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    toolbar_pip.setVisibility(View.GONE);
                    // An empty list means no download links are known yet: playback stops, the
                    // panel is shown, and WebEngine is asked to fetch them again, filling the same
                    // list and popup.
                    if (downloadServers.isEmpty()){
                        downloadServersList.setVisibility(View.GONE);
                        linear_layout_download_servers.setVisibility(View.VISIBLE);
                        linear_layout_empty_download_servers.setVisibility(View.GONE);
                        JzvdStandard.setVisibility(View.GONE);
                        native_ads_container.setVisibility(View.GONE);
                        fb_native_ad_container.setVisibility(View.GONE);
                        btn_direct_down.setVisibility(View.GONE);
                        Jzvd.releaseAllVideos();
                        webEngine.getDownLinks(dt_download_links, true, downloadServers, serversSelectPopup, serversSelectPopupAdapter, captcha_verif);
                    }else {
                        linear_layout_empty_download_servers.setVisibility(View.GONE);
                        JzvdStandard.setVisibility(View.GONE);
                        native_ads_container.setVisibility(View.GONE);
                        fb_native_ad_container.setVisibility(View.GONE);
                        btn_direct_down.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        Jzvd.releaseAllVideos();
                        linear_layout_download_servers.setVisibility(View.VISIBLE);
                        downloadServersList.setVisibility(View.VISIBLE);
                    }
                }catch (IndexOutOfBoundsException e){
                    return;
                }

            }
        });

        btn_direct_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                Log.d("REST_API", "onClick: DownloadVideo ");
                // Downloads only when the selected server has a video URL and its
                // useDirectDownload flag is "true"; otherwise the tap does nothing.
                if(!servers_list.get(currentServer).getVidURL().isEmpty() &&
                servers_list.get(currentServer).getUsedirectDownload().equals("true"))
                {
                    // Characters other than ASCII letters and digits, a range of Arabic letters,
                    // dots and hyphens become underscores, so "Ep 1: Pilot" is saved as
                    // "Ep_1__Pilot.mp4".
                    downloadVideo(servers_list.get(currentServer).getVidURL(), title.replaceAll("[^a-zA-Z0-9أ-ي\\.\\-]", "_") + ".mp4");
                    Toast.makeText(StreamPlayerActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                }
                }catch (IndexOutOfBoundsException e){
                    return;
                }
            }
        });
    }

    /**
     * Runs after the user solves a captcha in the WebView, re-reading the page for download links.
     */
    private void refreshWebViewAfterCaptcha() {
        // Collects the links in the first mirror block as a flat array alternating each link's
        // text and its href.
        String script = "(function() { \n" +
                "    \n" +
                "const highlightedItems= document.querySelectorAll('.mirror_link:first-child .dowload a');\n" +
                "var downlinks=[];\n" +
                "highlightedItems.forEach((downlink) => { \n" +
                "    downlinks.push(downlink.innerText); \n" +
                "    downlinks.push(downlink.getAttribute('href')); \n" +
                "});\n" +
                "    return downlinks;\n" +
                "    })();";
        // evaluateJavascript hands back the result as a JSON-encoded string, so an array with any
        // href is detected by the substring "http".
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String currentUrl) {
                if (currentUrl.contains("http")) {
                    // WebEngine.linkPairs turns the flat result back into a link list for
                    // WebEngine to display.
                    List<String> downlinks = WebEngine.linkPairs(currentUrl);
                    Log.d(TAG, "onReceiveValue: currentUrl downloadLinks "+downlinks);
                    webEngine.setDownloadLinks(downlinks);
                } else {
                    // show again webview
                    captcha_verif.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void clearToRefresh(){
        webEngine=null;
        webView.destroy();
        JzvdStandard=null;
        servers_list = null;
    }

    /**
     * The episode title, poster, type "1" and quality "HD" are stored in shared preferences before
     * enqueueing, and each new download overwrites them.
     */
    private void downloadVideo(String url, String filename) {
        prf.setString("downeptitle", title);
        prf.setString("downepposter", poster);
        prf.setString("downeptype", "1");
        prf.setString("downepquality", "HD");

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title); // Title for download notification
        // Allowed over mobile data and Wi-Fi but not while roaming, with a notification shown
        // during and after the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // Show download progress and completion in the notification.
        request.setVisibleInDownloadsUi(true);
        // Files go to an "episodes" folder in this app's external files directory under the
        // sanitized name.
        request.setDestinationInExternalFilesDir(this, "episodes", filename); // Set the local destination for the file

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // Reports only whether there is an active connected network, not whether any server is
        // reachable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Must run after views are bound and servers_list is created, because WebEngine receives the
     * WebView, player, download views and list at construction.
     */
    public void initWebEngine() {
        webView = findViewById(R.id.webview);
        webEngine = new WebEngine(webView, this,  title, poster, servers_list, downloadServersList, linear_layout_empty_download_servers, JzvdStandard, prf);
        webEngine.initWebView();
        webEngine.initListeners(new WebListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onPageTitle(String title) {
            }

            @Override
            public void onNetworkError() {
                // Only the network-error callback acts, replacing the page with a bundled offline
                // page; the other callbacks are empty.
                webView.loadUrl("file:///android_asset/NoInternet.html");
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress handles the player first, such as leaving fullscreen, and consumes Back
        // when it does.
        if (Jzvd.backPress()) {
            return;
        }else{
            // Opened from a notification, Back starts the main screen in a new task instead of
            // finishing this activity.
            if(from.equals("notif")) {
                Intent intent = new Intent(StreamPlayerActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }else{
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both branches release playback, so stopping always ends the video, including when the
        // PiP window is closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode())
                Jzvd.releaseAllVideos();
            else
                Jzvd.releaseAllVideos();
        } else {
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In PiP the pause is ignored so playback continues in the small window; otherwise the
        // video is released.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode())
                return;
            else
                Jzvd.releaseAllVideos();
        } else {
            Jzvd.releaseAllVideos();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up arrow calls the base Back directly, skipping Jzvd.backPress and the
        // notification redirect.
        if (id == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}

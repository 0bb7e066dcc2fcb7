package com.ZenlaRio.cooldramas.jawoucstreamengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.ZenlaRio.cooldramas.jawoucadapters.DirectServerAdapter;
import com.ZenlaRio.cooldramas.jawoucentity.DirectServer;
import com.ZenlaRio.cooldramas.jawoucentity.WServer;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives a WebView that either shows pages or reads stream and download links from them into
 * servers_list and downloadServers.
 */
public class WebEngine {

    private final Activity mActivity;
    private boolean justPop = true;
    private WebView mWebviewPop;
    private final WebView mWebview;
    private final Jzvd jcVideoPlayerStandard;
    private String currentUrl;
    private boolean getStreamLink = false;
    private boolean getDownLink = false;
    private String streamLinkName,title,poster,downloadUrl;
    private final ArrayList<WServer> servers_list;
    private final VideoView videoView;
    private WebListener webListener;
    private WebChromeClient.CustomViewCallback videoViewCallback;
    private final Context mContext;
    private final RecyclerView  downloadServersList;
    private KProgressHUD hud;
    private DownloadManager dm;
    private LinearLayout captchaVerify;
    LinearLayout linear_layout_empty_download_servers;
    private ArrayAdapter<String> serversSelectPopupAdapter;
    private AlertDialog.Builder serversSelectPopup;
    private final PrefManager prf;
    private ArrayList<DirectServer> downloadServers;
    private String TAG = "WebEngine";

public void initWebView() {
    // initWebView must run before any page loads, because hud is created here and onPageStarted
    // shows it.
    hud = KProgressHUD.create(mActivity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(4)
            .setLabel("Getting Data...")
            .setDimAmount(0.5f);

    // Lets pages inside the iframe of load type "2" keep cookies of their own host.
    CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
    mWebview.addJavascriptInterface(new WebAppInterface(mContext,mWebview), "android");
    mWebview.getSettings().setJavaScriptEnabled(true);
    mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    mWebview.getSettings().setSupportMultipleWindows(true);
    mWebview.getSettings().setLoadWithOverviewMode(true);
    mWebview.getSettings().setUseWideViewPort(false);
    mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    mWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);
    mWebview.getSettings().setDatabaseEnabled(true);
    mWebview.getSettings().setDomStorageEnabled(true);
    mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
    // Software layer below Android P, hardware layer from P on.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
        mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }else {
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
    mWebview.getSettings().setLoadsImagesAutomatically(true);
    mWebview.getSettings().setAllowFileAccess(true);
    mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    mWebview.requestFocus(View.FOCUS_DOWN);
}

/**
 * Client shared by the main view and the popups. It keeps navigation on the current site and drops
 * popups. After each page it either reads download links, reads the stream link or shows the page.
 */
private class UriWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
        Log.d("REST_API", "shouldOverrideUrlLoading webUrl " + webUrl);
        String host = Uri.parse(webUrl).getHost();
        if (host == null) {
            return false;
        } else {
            Log.d("REST_API", "shouldOverrideUrlLoading host " + host);
            Log.d("REST_API", "shouldOverrideUrlLoading currentUrl " + currentUrl);
            // Any navigation in either view drops the popup.
            if(mWebviewPop != null){
                mWebviewPop.setVisibility(View.GONE);
                mWebviewPop = null;
                justPop = true;
            }
            // Returning true cancels the load, so navigation stays on hosts that appear in
            // currentUrl. A URL with no host loads normally.
            return !currentUrl.contains(host);
        }

    }

    @Override
    public void onLoadResource(final WebView view, String url) {
        // The popup uses this same client, so its own resource loads drop it as well.
        if(mWebviewPop != null){
            mWebviewPop.setVisibility(View.GONE);
            mWebviewPop = null;
        }
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        hud.show();
        Log.d("REST_API", "onPageStarted: url "+ url);
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d(TAG, "onPageFinished: Current URL "+ mWebview.getUrl());
        Log.d(TAG, "onPageFinished: "+" URL "+ url);
       if (getDownLink){
           // generate_delay is the number of milliseconds to wait for the page's scripts before
           // reading the links. It must hold a decimal int, or parseInt throws.
           long delay = Integer.parseInt(prf.getString("generate_delay"));
           Log.d(TAG, "anime_down_server: "+prf.getString("anime_down_server"));
           Log.d(TAG, "drama_down_server: "+prf.getString("drama_down_server"));

           // The empty check matters because contains("") is true for every URL. Without it, an
           // unset preference would run the scrape on any page.
           if (!prf.getString("anime_down_server").isEmpty()){
               // Tests the finished URL first and then the URL that was asked for, so a page
               // reached by redirect is still read when the original request was for the download
               // host.
               if (url.contains(prf.getString("anime_down_server"))) {
                   mWebview.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           mWebview.evaluateJavascript("(function() { \n" +
                                           "    \n" +
                                           "const highlightedItems= document.querySelectorAll('.mirror_link:first-child .dowload a');\n" +
                                           "var downlinks=[];\n" +
                                           "highlightedItems.forEach((downlink) => { \n" +
                                           "    downlinks.push(downlink.innerText); \n" +
                                           "    downlinks.push(downlink.getAttribute('href')); \n" +
                                           "});\n" +
                                           "    return downlinks;\n" +
                                           "    })();",
                                   new ValueCallback<String>() {
                                       @Override
                                       public void onReceiveValue(String s) {
                                           // The script returns a JSON array. With no anchors it
                                           // is "[]", which holds no "http" and is taken as the
                                           // captcha page. The WebView is shown so the user can
                                           // solve it. getDownLink stays true, so the next
                                           // onPageFinished reads the links again.
                                           if (s.contains("http")){
                                               List<String> downloadLinks = linkPairs(s);
                                               Log.d(TAG, "onReceiveValue: currentUrl downloadLinks "+ downloadLinks);
                                               setDownloadLinks(downloadLinks);
                                           }else {
                                               captchaVerify.setVisibility(View.VISIBLE);
                                               mWebview.setVisibility(View.VISIBLE);
                                               hud.dismiss();
                                           }

                                       }
                                   });
                       }
                   }, delay);
               }else  if (currentUrl.contains(prf.getString("anime_down_server"))) {
                   mWebview.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           mWebview.evaluateJavascript("(function() { \n" +
                                           "    \n" +
                                           "const highlightedItems= document.querySelectorAll('.mirror_link:first-child .dowload a');\n" +
                                           "var downlinks=[];\n" +
                                           "highlightedItems.forEach((downlink) => { \n" +
                                           "    downlinks.push(downlink.innerText); \n" +
                                           "    downlinks.push(downlink.getAttribute('href')); \n" +
                                           "});\n" +
                                           "    return downlinks;\n" +
                                           "    })();",
                                   new ValueCallback<String>() {
                                       @Override
                                       public void onReceiveValue(String s) {
                                           if (s.contains("http")){
                                               List<String> downloadLinks = linkPairs(s);
                                               Log.d(TAG, "onReceiveValue: currentUrl downloadLinks "+ downloadLinks);
                                               setDownloadLinks(downloadLinks);
                                           }else {
                                               captchaVerify.setVisibility(View.VISIBLE);
                                               mWebview.setVisibility(View.VISIBLE);
                                               hud.dismiss();
                                           }

                                       }
                                   });
                       }
                   }, delay);
               }
           }

           // Both host blocks are checked, so a URL matching both settings posts two reads. The
           // flag check at the top of setDownloadLinks keeps only the first.
           if (!prf.getString("drama_down_server").isEmpty()){
               if (url.contains(prf.getString("drama_down_server"))) {
                   mWebview.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           mWebview.evaluateJavascript("(function() { \n" +
                                           "    \n" +
                                           "const highlightedItems= document.querySelectorAll('.mirror_link:first-child .dowload a');\n" +
                                           "var downlinks=[];\n" +
                                           "highlightedItems.forEach((downlink) => { \n" +
                                           "    downlinks.push(downlink.innerText); \n" +
                                           "    downlinks.push(downlink.getAttribute('href')); \n" +
                                           "});\n" +
                                           "    return downlinks;\n" +
                                           "    })();",
                                   new ValueCallback<String>() {
                                       @Override
                                       public void onReceiveValue(String s) {
                                           if (s.contains("http")){
                                               List<String> downloadLinks = linkPairs(s);
                                               Log.d(TAG, "onReceiveValue: currentUrl downloadLinks "+ downloadLinks);
                                               setDownloadLinks(downloadLinks);
                                           }else {
                                               captchaVerify.setVisibility(View.VISIBLE);
                                               mWebview.setVisibility(View.VISIBLE);
                                               hud.dismiss();
                                           }

                                       }
                                   });
                       }
                   }, delay);
               }else if (currentUrl.contains(prf.getString("drama_down_server"))) {
                   mWebview.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           mWebview.evaluateJavascript("(function() { \n" +
                                           "    \n" +
                                           "const highlightedItems= document.querySelectorAll('.mirror_link:first-child .dowload a');\n" +
                                           "var downlinks=[];\n" +
                                           "highlightedItems.forEach((downlink) => { \n" +
                                           "    downlinks.push(downlink.innerText); \n" +
                                           "    downlinks.push(downlink.getAttribute('href')); \n" +
                                           "});\n" +
                                           "    return downlinks;\n" +
                                           "    })();",
                                   new ValueCallback<String>() {
                                       @Override
                                       public void onReceiveValue(String s) {
                                           if (s.contains("http")){
                                               List<String> downloadLinks = linkPairs(s);
                                               Log.d(TAG, "onReceiveValue: currentUrl downloadLinks "+ downloadLinks);
                                               setDownloadLinks(downloadLinks);
                                           }else {
                                               captchaVerify.setVisibility(View.VISIBLE);
                                               mWebview.setVisibility(View.VISIBLE);
                                               hud.dismiss();
                                           }

                                       }
                                   });
                       }
                   }, delay);
               }
           }

       }else if (getStreamLink){
           generateStreamLinks(url);

       }else {
           mWebview.setVisibility(View.VISIBLE);
           hud.dismiss();
       }

    }
    @Override
    public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error){
        // Load errors are ignored
    }
}


public WebEngine(WebView mWebview, Activity mActivity, String title,String poster,
                 ArrayList<WServer> servers_list, RecyclerView  downloadServersList,
                 LinearLayout linear_layout_empty_download_servers,
                 Jzvd jcVideoPlayerStandard,  PrefManager prf) {
    this.mWebview = mWebview;
    this.mActivity = mActivity;
    this.title = title;
    this.poster = poster;
    // The application context serves the popup WebView, the toasts and the network check. The
    // Activity serves the progress HUD, orientation changes and the adapter.
    this.mContext = mActivity.getApplicationContext();
    this.videoView = VideoView.getInstance();
    this.downloadServersList = downloadServersList;
    this.jcVideoPlayerStandard = jcVideoPlayerStandard;
    this.linear_layout_empty_download_servers = linear_layout_empty_download_servers;
    this.prf = prf;
    this.servers_list = servers_list;
}

@SuppressLint("SetJavaScriptEnabled")
    public void initListeners(WebListener webListener) {
    this.webListener = webListener;
    mWebview.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // Popup windows are opened in a separate WebView
             mWebviewPop = new WebView(mContext);
            mWebviewPop.setInitialScale(1);
            mWebviewPop.setVerticalScrollBarEnabled(true);
            mWebviewPop.setHorizontalScrollBarEnabled(true);
            mWebviewPop.setWebViewClient(new UriWebViewClient());
            // Popup pages run with JavaScript off and cannot open further windows.
            mWebviewPop.getSettings().setJavaScriptEnabled(false);
            mWebviewPop.getSettings().setSavePassword(false);
            mWebviewPop.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            mWebviewPop.getSettings().setSupportMultipleWindows(false);
            mWebviewPop.addJavascriptInterface(new WebAppInterface(mContext,mWebviewPop), "android");
            mWebviewPop.getSettings().setLoadWithOverviewMode(false);
            mWebviewPop.getSettings().setUseWideViewPort(false);
            mWebviewPop.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebviewPop.getSettings().setDatabaseEnabled(true);
            mWebviewPop.getSettings().setDomStorageEnabled(true);
            mWebviewPop.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebviewPop.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                mWebviewPop.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }else {
                mWebviewPop.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(mWebviewPop);
            resultMsg.sendToTarget();
            return true;
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            webListener.onProgress(newProgress);
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            webListener.onPageTitle(mWebview.getTitle());
        }
        // Full-screen video goes to the VideoView singleton in landscape. The callback is kept so
        // onHideCustomView can tell WebView the view is gone.
        @Override
        public void onShowCustomView( View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            videoViewCallback = callback;
            videoView.show(mActivity);
            videoView.setVideoLayout(view);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            videoView.dismiss();
            videoViewCallback.onCustomViewHidden();
            // Returns to portrait when full screen ends.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        @Override
        public boolean onShowFileChooser ( WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams){
            return true;
        }
    });
    mWebview.setWebViewClient(new UriWebViewClient());
}

    public void loadPage(String url, String loadType) {
    // Stays hidden until onPageFinished shows it. In link-reading mode it stays hidden.
    mWebview.setVisibility(View.GONE);
        if (isNetworkAvailable(mContext)) {
            switch (loadType) {
                case "1":
                    mWebview.loadUrl(url);
                    break;
                case "2":
                    loadHtml("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                            "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                            "    <head>\n" +
                            "        <title>Test Layout</title>\n" +
                            "        <style type=\"text/css\">\n" +
                            "            body, html\n" +
                            "            {\n" +
                            "                margin: 0; padding: 0; height: 100%; overflow: hidden;\n" +
                            "            }\n" +
                            "\n" +
                            "            #content\n" +
                            "            {\n" +
                            "                position:absolute; left: 0; right: 0; bottom: 0; top: 0px; \n" +
                            "            }\n" +
                            "        </style>\n" +
                            "    </head>\n" +
                            "    <body>\n" +
                            "        <div id=\"content\">\n" +
                            "            <iframe width=\"100%\" height=\"100%\" allowfullscreen frameborder=\"0\" src=\""+url +"\" />\n" +
                            "        </div>\n" +
                            "    </body>\n" +
                            "</html>");
                    break;
            }


            if (mWebview != null && mWebviewPop != null) {
                mWebviewPop.setVisibility(View.GONE);
                mWebviewPop = null;
            }

        } else {
            mWebview.loadUrl("file:///android_asset/NoInternet.html");
        }
        // Set even when offline or for an unknown loadType, so shouldOverrideUrlLoading compares
        // hosts against the requested URL rather than the offline page.
        currentUrl = url;
    }

    public void loadHtml(String html) {
        if (isNetworkAvailable(mContext)) {

            // Clears the previous page before the HTML is loaded.
            mWebview.loadUrl("about:blank");

            mWebview.loadDataWithBaseURL("", html,"text/html; charset=utf-8", "UTF-8", "");


        } else {
            mWebview.loadUrl("file:///android_asset/NoInternet.html");
        }

    }

    public void reloadPage() {
        mWebview.reload();
    }
    public boolean hasHistory() {
        return mWebview.canGoBack();
    }
    public void loadPreviousPage() {
        mWebview.goBack();
    }

    private boolean isNetworkAvailable(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts as offline when there is no active network or it is not connected.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public String getCurrentUrl() {
        return mWebview.getUrl();
    }

    private void invokeNativeApp(String nativeApp) {
        Intent invokeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeApp));
        mActivity.startActivity(invokeIntent);
    }

    /**
     * Loads a stream page. With getStreamLink true, onPageFinished reads the player source into
     * the placeholder entry.
     */
    public  void getStreamLink(String name,String link,boolean getStreamLink){
        streamLinkName = name;
        this.getStreamLink = getStreamLink;
        // Placeholder at index 0 with an empty URL. setStreamlink fills it or blanks it once the
        // page is read.
        servers_list.add(0,new WServer(streamLinkName,"VIP STREAM","","0","","true","true"));
            // Clears the current document before the new page loads.
            mWebview.loadUrl("javascript:document.open();document.close();");
        mWebview.setVisibility(View.GONE);
        if (isNetworkAvailable(mContext)) {
            mWebview.loadUrl(link);


            if (mWebview != null && mWebviewPop != null) {
                mWebviewPop.setVisibility(View.GONE);
                mWebviewPop = null;
            }

        } else {
            mWebview.loadUrl("file:///android_asset/NoInternet.html");

        }
        currentUrl = link;
    }

    private void playVid(){

        mWebview.evaluateJavascript("(function() { " +
                        "var link = document.getElementById('myVideo');\n" +
                        "//link.click();\n" +
                        "var link2 = document.getElementsByClassName('jw-video');\n" +
                        "link2[0].click();" +
                        "return link;" +
                        "})();",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String html) {
                        Log.d("evaluateJavascript", "onReceiveValue  PLay " + html);

                    }
                });
    }
    private void generateStreamLinks(String url) {
        // Only the page whose URL contains streamLinkName is read. Any other finished page hides
        // the WebView and ends the spinner.
        if(url.contains(streamLinkName)){
            mWebview.evaluateJavascript("(function() { return (document.querySelectorAll('.plyr-container video')[0].getAttribute('src')); })();",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            if (html.contains(".com")){
                                String url = "https:"+ html.replaceAll("\"", "");
                                Log.d(TAG, "onReceiveValue  "+ streamLinkName +" "+url);
                                setStreamlink(url);
                            }

                        }
                    });
            // Runs alongside the src read. Only the "not found" text reaches setStreamlink, which
            // blanks the entry because that text holds no ".com".
            mWebview.evaluateJavascript("(function() { return (document.querySelectorAll('#realcontent .white')[0].innerHTML); })();",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            if (html.contains("Video not found!")){
                                Log.d(TAG, "onReceiveValue  "+ streamLinkName +" "+html);
                                setStreamlink(html);
                            }

                        }
                    });
        }else {
            hud.dismiss();
            mWebview.setVisibility(View.GONE);
        }

    }

    private void setUseInPlayer(String streamingLink){
        hud.show();
        mWebview.setVisibility(View.GONE);

        jcVideoPlayerStandard.setVisibility(View.VISIBLE);

            jcVideoPlayerStandard.setUp(streamingLink, title
                    , Jzvd.SCREEN_NORMAL);



        hud.dismiss();
    }

    private void setStreamlink(String link) {
        // Any value without ".com" leaves the VIP entry with empty URLs rather than an old one.
        if (link.contains(".com")){
            // Index 0 must still be the placeholder added by getStreamLink. Anything inserted at
            // the front between the two calls would be overwritten instead.
            servers_list.get(0).setUrl(link);
            servers_list.get(0).setVidURL(link);
        }else {
            servers_list.get(0).setUrl("");
            servers_list.get(0).setVidURL("");
        }

        mWebview.setVisibility(View.GONE);
        hud.dismiss();
        getStreamLink = false;
    }

    /**
     * Loads a download page. The list, popup, adapter and captcha view passed here are kept for
     * setDownloadLinks, and getDownLink makes onPageFinished read the links.
     */
    public void getDownLinks(String link, boolean getDownLink, ArrayList<DirectServer> downloadServers, AlertDialog.Builder serversSelectPopup, ArrayAdapter<String> serversSelectPopupAdapter, LinearLayout captchaVerify) {

        this.getDownLink = getDownLink;
        this.captchaVerify = captchaVerify;
        this.serversSelectPopupAdapter = serversSelectPopupAdapter;
        this.downloadServers = downloadServers;
        this.serversSelectPopup = serversSelectPopup;

        mWebview.setVisibility(View.GONE);
        if (isNetworkAvailable(mContext)) {
            mWebview.loadUrl(link);

            if (mWebview != null && mWebviewPop != null) {
                mWebviewPop.setVisibility(View.GONE);
                mWebviewPop = null;
            }

        } else {
            mWebview.loadUrl("file:///android_asset/NoInternet.html");
        }
        currentUrl = link;
    }

    // the [text, link, text, link, ...] array that the download page's script returns, split on its JSON quotes
    public static List<String> linkPairs(String jsArray) {
        // Example: ["HD","x","SD","y"] loses its leading [" and trailing "], and the rest is split
        // on "," into HD, x, SD, y.
        return new ArrayList<>(Arrays.asList(jsArray.replaceAll("^\\[\"|\"]$", "").split("\",\"")));
    }

    public void setDownloadLinks(List<String> downloadLinks) {
        if (!getDownLink) {
            return; // this page's links were read already (onPageFinished may run more than once)
        }

        if (prf.getString("StreamType").equals("Drama") && prf.getString("decode_links").equals("true")){
            String predecodeAdd = prf.getString("predecode_add");
            String substringIndex = prf.getString("decode_substring_index");

            // Walks the list two at a time. The even index is the button text and the odd index is
            // its link, so the list must hold an even number of entries or get(i + 1) runs past
            // the end.
            for (int i = 0; i < downloadLinks.size(); i=i+2) {
                // The decoded text is predecode_add followed by the link from the first occurrence
                // of decode_substring_index onward. That key has to occur in every link, since
                // indexOf gives -1 and substring(-1) throws.
                byte[] valueDecoded= Base64.decode(predecodeAdd+downloadLinks.get(i + 1)
                        .substring(downloadLinks.get(i + 1).indexOf(substringIndex)), Base64.DEFAULT);
                String downUrl = new String(valueDecoded, StandardCharsets.UTF_8);
                Log.d(TAG, "setDownloadLinks: " + downUrl);
                downloadServers.add(new DirectServer(downloadLinks.get(i), downUrl,
                        "1", "HD"));
                // Each entry goes in at index 0, so the pairs end up in reverse page order, ahead
                // of anything already listed. With links A then B, the list starts B, A. A label
                // "DOWNLOAD (720P)" shows as "VIP STREAM  (720P)".
                servers_list.add(0,new WServer(downloadLinks.get(i),"VIP STREAM "+
                        downloadLinks.get(i).replace("DOWNLOAD", ""),downUrl,"0",
                        downUrl,"true","true"));

            }
        }else if (prf.getString("StreamType").equals("Anime") && prf.getString("decode_links").equals("true")){
            for (int i = 0; i < downloadLinks.size(); i=i+2) {

                Log.d(TAG, "setDownloadLinks: " + downloadLinks.get(i+1));
                downloadServers.add(new DirectServer(downloadLinks.get(i), downloadLinks.get(i + 1),
                        "1", "HD"));
                servers_list.add(0,new WServer(downloadLinks.get(i),"VIP STREAM "+
                        downloadLinks.get(i).replace("DOWNLOAD", ""),downloadLinks.get(i + 1),"0",downloadLinks.get(i + 1),
                        "true","true"));
            }
        } else {
            for (int i = 0; i < downloadLinks.size(); i=i+2) {

                Log.d(TAG, "setDownloadLinks: " + downloadLinks.get(i+1));
                downloadServers.add(new DirectServer(downloadLinks.get(i), downloadLinks.get(i + 1),
                        "1", "HD"));
                servers_list.add(0,new WServer(downloadLinks.get(i),"VIP STREAM "+
                        downloadLinks.get(i).replace("DOWNLOAD", ""),downloadLinks.get(i + 1),"0",downloadLinks.get(i + 1),
                        "true","true"));
            }
        }

        // The popup is rebuilt from the whole servers_list, so it lists the new VIP entries in
        // front of the existing servers.
        serversSelectPopupAdapter.clear();
        for (int i = 0; i < servers_list.size(); ++i) {
            // Populate the server selection popup with server names
            serversSelectPopupAdapter.add(servers_list.get(i).getDisplayName());
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        // A new adapter is made each time over the shared downloadServers list, which keeps
        // growing across calls.
        DirectServerAdapter adapter = new DirectServerAdapter(downloadServers, mActivity,title,poster);
        downloadServersList.setAdapter(adapter);
        downloadServersList.setLayoutManager(layoutManager);
        downloadServersList.setVisibility(View.VISIBLE );

        mWebview.setVisibility(View.GONE);

        captchaVerify.setVisibility(View.GONE);
        hud.dismiss();
        // Cleared last, so later onPageFinished calls return early from this method.
        getDownLink = false;
        serversSelectPopupAdapter.notifyDataSetChanged();
        Toasty.info(mContext, "Servers generated successfully, Stream now or save in your device for later", Toast.LENGTH_LONG).show();
    }
}

/*
 * Shows the privacy policy in a web view, loaded from the URL stored under privacy_url, with a
 * next button that opens the language screen. When the stored ShowAllAds flag is set, it also
 * requests interstitial, native and banner ads. Before doing so it switches which network is
 * stored as first whenever all networks are enabled. onCreate creates the preference store before
 * initView and loadAds, because both read from it.
 */
package com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucgapp.jawoucmangr.AdManager;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucgapp.jawouctols.Utils;
import com.facebook.ads.NativeAdLayout;
import com.safedk.android.utils.Logger;

public class PrivacyActViewActivity extends AppCompatActivity {
    private View nextbtn;
    private static final String TAG = "Privacy";
    /**
     * Sent as the INDEX extra, so the language screen always opens at position 0.
     */
    private final int index = 0;
    private PrefManager pref;
    private  NativeAdLayout fb_native_ad_container;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypage);
        if (getSupportActionBar()!=null)
        {
            getSupportActionBar().hide();
        }
        pref= new PrefManager(this);
        Utils.checkOriginalApp();
        initView();
        initAction();
        if (pref.getBoolean("ShowAllAds")){
            loadAds();
        }
    }



    private void loadAds() {
        //set different ad networks
        String all_networks = pref.getString("all_networks");
        String first_ad_net = pref.getString("first_ad_net");
        if (TextUtils.equals(all_networks, "true")) {
            // Flips the stored first network: "fb" becomes "aplv", and any other value, including
            // an unset one, becomes "fb". As a result each visit to this screen alternates the
            // network tried first.
            pref.setString("first_ad_net", TextUtils.equals(first_ad_net, "fb") ? "aplv" : "fb");
        }
        //load Interstitial Ads
        AdManager.getAdInter(this,"g");
        //load native ad
        fb_native_ad_container = findViewById(R.id.fb_native_ad_container);
        // The native ad request gets both the general container and the separate native layout,
        // and "g" is passed as with the other two ad calls.
        AdManager.getNativeAd(findViewById(R.id.native_ads_container), fb_native_ad_container, this, "g");
        //load banner ad
        AdManager.getAdBanner(findViewById(R.id.ad_banner_layout), this,"g");
    }

    private void initView() {
        nextbtn = findViewById(R.id.nxt_btn);
        WebView webView = findViewById(R.id.slide_webkit);
        // With wide viewport off, the page is laid out at the view's own width rather than a wider
        // desktop viewport.
        webView.getSettings().setUseWideViewPort(false);
        webView.loadUrl(
            pref.getString("privacy_url")
        );
        webView.setVisibility(View.VISIBLE);
    }

    private void initAction() {
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built from the application context but started through this
                // activity, so the transition override below applies.
                Intent intent = new Intent(getApplicationContext(), LangParaViewActivity.class);
                intent.putExtra("INDEX",index);
                safedkStartActivity(PrivacyActViewActivity.this, intent);
                overridePendingTransition(R.anim.in,R.anim.out);
            }
        });
    }


    // Logs the call and starts the activity unless the intent is null
    public static void safedkStartActivity(final PrivacyActViewActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ZenlaRio/cooldramas/jawoucgapp/jawoucuseruitr/PrivacyActViewActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Loads and shows ads in three formats, interstitial, native and banner, each through a static
 * method that reads the ad network and placement id from PrefManager on every call. Each method
 * branches on the network name: fb uses the com.facebook.ads classes, aplv the MAX classes, and
 * any other or missing value requests nothing. Loading is asynchronous, so each method returns at
 * once and the outcome arrives later in a listener. On success the listener shows or inserts the
 * ad, and on failure it only logs. No state is shared between calls.
 */
package com.ZenlaRio.cooldramas.jawoucgapp.jawoucmangr;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

// Ads from the network that "first_ad_net" names ("fb" or "aplv"), placement ids from the settings.
// "from" is the screen asking ("g", "stream", "player"), only written to the log.
public class AdManager {
    /**
     * Log tag for every failure message below; each message also names the network, the format and
     * the caller's from value.
     */
    private static final String TAG = "AdManager";

    // interstitial, shown as soon as it is loaded
    public static void getAdInter(Activity activity, final String from) {
        // The network is read on every call, not cached in this class.
        PrefManager prf = new PrefManager(activity);
        String network = prf.getString("first_ad_net");

        // TextUtils.equals accepts null, so a missing setting matches neither branch and no ad is
        // requested.
        if (TextUtils.equals(network, "fb")) {
            // Final so that the listener can call show on this same object once loading succeeds.
            final InterstitialAd interstitialAd = new InterstitialAd(activity, prf.getString("fb_interstitial_id"));
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Shown straight from onAdLoaded, so the ad appears whenever loading finishes
                    // rather than at a moment the caller picks.
                    interstitialAd.show();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Failures are only logged: there is no retry and no fallback to the other
                    // network.
                    Log.d(TAG, "fb interstitial (" + from + "): " + adError.getErrorMessage());
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) { }

                @Override
                public void onInterstitialDismissed(Ad ad) { }

                @Override
                public void onAdClicked(Ad ad) { }

                @Override
                public void onLoggingImpression(Ad ad) { }
            }).build());
        } else if (TextUtils.equals(network, "aplv")) {
            final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(prf.getString("aplv_interstitial_id"), activity);
            // The listener is set before loadAd so that the load result, which is what shows the
            // ad, reaches it.
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    interstitialAd.showAd();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d(TAG, "aplv interstitial (" + from + "): " + error.getMessage());
                }

                @Override
                public void onAdDisplayed(MaxAd ad) { }

                @Override
                public void onAdHidden(MaxAd ad) { }

                @Override
                public void onAdClicked(MaxAd ad) { }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
            });
            interstitialAd.loadAd();
        }
    }

    // native ad: fb into the NativeAdLayout, aplv into the FrameLayout, once loaded
    public static void getNativeAd(final FrameLayout container, final NativeAdLayout nativeAdLayout, final Activity activity, final String from) {
        PrefManager prf = new PrefManager(activity);
        String network = prf.getString("first_ad_net");

        // Each network needs its own container: fb renders into the NativeAdLayout and aplv into
        // the FrameLayout, and a null container for the active network skips the request entirely.
        if (TextUtils.equals(network, "fb") && nativeAdLayout != null) {
            final NativeAd nativeAd = new NativeAd(activity, prf.getString("fb_native_id"));
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Clearing first means that a second load into the same layout replaces the
                    // earlier ad instead of stacking beside it.
                    nativeAdLayout.removeAllViews();
                    // render builds the ad view from the loaded NativeAd, so it runs only here,
                    // after loading has succeeded.
                    nativeAdLayout.addView(NativeAdView.render(activity, nativeAd));
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "fb native (" + from + "): " + adError.getErrorMessage());
                }

                @Override
                public void onMediaDownloaded(Ad ad) { }

                @Override
                public void onAdClicked(Ad ad) { }

                @Override
                public void onLoggingImpression(Ad ad) { }
            }).build());
        } else if (TextUtils.equals(network, "aplv") && container != null) {
            MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(prf.getString("aplv_native_id"), activity);
            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                    // Same replace-rather-than-stack step as in the fb branch.
                    container.removeAllViews();
                    container.addView(nativeAdView);
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d(TAG, "aplv native (" + from + "): " + error.getMessage());
                }
            });
            nativeAdLoader.loadAd();
        }
    }

    // banner view added to the container, then loaded
    public static void getAdBanner(ViewGroup container, Activity activity, final String from) {
        // Unlike the other two methods, a null container stops the banner before any network is
        // checked.
        if (container == null) {
            return;
        }
        PrefManager prf = new PrefManager(activity);
        String network = prf.getString("first_ad_net");

        if (TextUtils.equals(network, "fb")) {
            AdView adView = new AdView(activity, prf.getString("fb_banner_id"), AdSize.BANNER_HEIGHT_50);
            // The view is added before loadAd, so it stays in the container even when loading
            // fails.
            container.addView(adView);
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "fb banner (" + from + "): " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) { }

                @Override
                public void onAdClicked(Ad ad) { }

                @Override
                public void onLoggingImpression(Ad ad) { }
            }).build());
        } else if (TextUtils.equals(network, "aplv")) {
            MaxAdView adView = new MaxAdView(prf.getString("aplv_banner_id"), activity);
            // banners are 50dp high
            int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
            // Full width with that fixed height, set before the view joins the container.
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            container.addView(adView);
            // The listener is attached after addView but before loadAd, so load failures are still
            // reported.
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d(TAG, "aplv banner (" + from + "): " + error.getMessage());
                }

                @Override
                public void onAdLoaded(MaxAd ad) { }

                @Override
                public void onAdDisplayed(MaxAd ad) { }

                @Override
                public void onAdHidden(MaxAd ad) { }

                @Override
                public void onAdClicked(MaxAd ad) { }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) { }

                @Override
                public void onAdExpanded(MaxAd ad) { }

                @Override
                public void onAdCollapsed(MaxAd ad) { }
            });
            adView.loadAd();
        }
    }
}

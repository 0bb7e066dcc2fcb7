// Stand-in for the AppLovin MAX SDK (no registry serves it here): ads never fill, nothing is sent anywhere.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    // reports "no fill" on the main thread
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, MaxError.NO_FILL);
                }
            }
        });
    }

    // never ready, so there is nothing to show
    public void showAd() {
    }
}

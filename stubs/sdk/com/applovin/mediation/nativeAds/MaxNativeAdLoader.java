// Stand-in for the AppLovin MAX SDK (no registry serves it here): ads never fill, nothing is sent anywhere.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    // reports "no fill" on the main thread
    public void loadAd() {
        // No request is made, unlike the MAX SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeAdLoadFailed(adUnitId, MaxError.NO_FILL);
                }
            }
        });
    }
}

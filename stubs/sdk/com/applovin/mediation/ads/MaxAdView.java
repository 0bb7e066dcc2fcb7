// Stand-in for the AppLovin MAX SDK (no registry serves it here): the banner view stays empty,
// ads never fill, nothing is sent anywhere.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends RelativeLayout {

    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    // reports "no fill" on the main thread
    public void loadAd() {
        // Unlike the MAX SDK, no ad request is ever made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, MaxError.NO_FILL);
                }
            }
        });
    }
}

// Stand-in for the AppLovin MAX SDK (no registry serves it here): the view of a loaded native ad
// (never made, ads never fill).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {

    public MaxNativeAdView(Context context) {
        super(context);
    }
}

// Stand-in for Facebook Audience Network (no registry serves it here): renders a loaded native ad
// (never called, ads never fill).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {

    public static View render(Context context, NativeAd nativeAd) {
        return new FrameLayout(context);
    }
}

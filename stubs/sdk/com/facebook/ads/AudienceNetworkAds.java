// Stand-in for Facebook Audience Network (no registry serves it here): init does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /**
     * Does nothing, unlike Audience Network, which initializes its SDK here.
     */
    public static void initialize(Context context) {
    }
}

// Stand-in for the OneSignal SDK (no registry serves it here): no push service, init does nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    /**
     * Does nothing, unlike OneSignal, which starts its SDK here.
     */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }
}

/*
 * Static helpers: one tints the status bar from a color resource, the other reports whether the
 * active network is connected.
 */
package com.ZenlaRio.cooldramas.jawouctools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class Tools {

    public static void setSystemBarColor(Activity act, int color) {
        // This flag lets the window draw the system bar background, which setStatusBarColor needs
        // to take effect.
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        act.getWindow().setStatusBarColor(ContextCompat.getColor(act, color));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // When there is no active network, the info is null and the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

package com.ZenlaRio.cooldramas.jawoucgapp.jawouctols;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class Utils {
    private static final String APP_PACKAGE = "com.ZenlaRio.cooldramas";

    // opens the store page of the given app, in the browser when no store app is installed
    public static void goAppAction(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // fails when this code is not the app's own
    public static void checkOriginalApp() {
        String name = Utils.class.getName();
        if (!name.startsWith(APP_PACKAGE + ".")) {
            throw new RuntimeException("Not the original app: " + name);
        }
    }
}

// Stand-in for the SafeDK SDK (no registry serves it here): writes the message to the log, nothing else.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

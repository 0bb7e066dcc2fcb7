/*
 * Process-wide singleton that owns at most one full-screen black Dialog at a time. show must come
 * before setVideoLayout, which places the given view in the dialog and does nothing when none is
 * open. dismiss closes the dialog and forgets it.
 */
package com.ZenlaRio.cooldramas.jawoucstreamengine;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

// The full-screen holder of the video that the WebView's page shows full screen
public class VideoView {

    private static VideoView instance;
    private Dialog dialog;

    private VideoView() {
    }

    public static VideoView getInstance() {
        if (instance == null) {
            instance = new VideoView();
        }
        return instance;
    }

    public void show(Activity activity) {
        // Closing any earlier dialog first keeps only one open, even when show is called twice.
        dismiss();
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.show();
    }

    public void setVideoLayout(View view) {
        if (dialog != null) {
            dialog.setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes later setVideoLayout and dismiss calls no-ops until show
            // runs again.
            dialog = null;
        }
    }
}

// Stand-in for KProgressHUD (no registry serves it here): a spinning android.app.ProgressDialog.
package com.kaopiz.kprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final ProgressDialog progressDialog;

    private KProgressHUD(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        progressDialog.setCancelable(isCancellable);
        return this;
    }

    // the platform spinner has its own speed
    public KProgressHUD setAnimationSpeed(int scale) {
        // The scale argument is ignored in this stub, whereas KProgressHUD uses it to change the
        // spinner's speed.
        return this;
    }

    public KProgressHUD setLabel(String label) {
        progressDialog.setMessage(label);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setDimAmount(dimAmount);
        }
        return this;
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            progressDialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            progressDialog.dismiss();
        }
    }
}

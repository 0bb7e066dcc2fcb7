/*
 * Shows a screen whose card asks the user to let the app draw over other apps, and can also show
 * up to six promoted apps that are read from stored preferences. Tapping the card opens the system
 * overlay settings page for this package when the permission is missing. Otherwise it calls
 * onActivityResult directly with a granted result, so both routes end in the same handler. That
 * handler checks the permission again and then opens either the player, filled with stored episode
 * details, or the slider screen.
 */
package com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucgapp.jawouctols.Utils;
import com.ZenlaRio.cooldramas.jawoucuserinter.StreamPlayerActivity;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

public class PermSettActivity extends AppCompatActivity {
    /**
     * One request code serves the settings launch and the direct call, so onActivityResult can
     * tell this flow apart from any other result.
     */
    private static final int REQUEST_CODE_SYSTEM_ALERT_WINDOW = 100;
    private static final String TAG = "EnablePermActivity";
    private CardView card_view_allow_permission;
    private static final int REQUEST_CODE = 1;

    private View start_btn, privacy_btn;
    private PrefManager pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // The preference store must exist before setTrendingApps and before any click, because
        // both read every value from it.
        pref = new PrefManager(this);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        // initView must run before initAction; if it does not, the card field is still null when
        // the listener is attached.
        initView();
        initAction();
        setTrendingApps();

    }

    private void requestSystemAlertWindowPermission() {
        // canDrawOverlays only exists from API 23. Below that the overlay permission is granted at
        // install, so the check is skipped and the flow goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)){
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                safedkStartActivityForResult(this, intent, REQUEST_CODE_SYSTEM_ALERT_WINDOW);
                return;
            }
        }
        // already granted (or no such permission before Android M): go on as a granted request does
        onActivityResult(REQUEST_CODE_SYSTEM_ALERT_WINDOW, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SYSTEM_ALERT_WINDOW) {
            // The result code is never read. Whether permission was granted comes only from
            // canDrawOverlays, so a real return from settings and the direct RESULT_OK call are
            // judged the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Log.d(TAG, "onActivityResult: Permission not granted ");
                Toast.makeText(getApplicationContext(),"Please grant permission to proceed", Toast.LENGTH_LONG).show();
            }
            else {
                // Only the exact string "true" opens the player; any other stored value leads to
                // the slider screen.
                if (pref.getString("enable_in_player_permission").equals("true")) {
                    // The player gets the title, both server lists and the poster under the same
                    // keys they use in preferences, with "from" set to "episode".
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "episode");
                    bundle.putString("title", pref.getString("title"));
                    bundle.putString("SERVERSWATCHLIST", pref.getString("SERVERSWATCHLIST"));
                    bundle.putString("SERVERDOWNLOADLIST", pref.getString("SERVERDOWNLOADLIST"));
                    bundle.putString("POSTER", pref.getString("POSTER"));
                    Intent intent = new Intent(this, StreamPlayerActivity.class);
                    intent.putExtras(bundle);
                    safedkStartActivity(this, intent);
                    overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
                }
                else {
                    Intent intent = new Intent(this, AppSliderActivity.class);
                    // The slider always opens at its first page.
                    intent.putExtra("INDEX",0);
                    safedkStartActivity(this, intent);
                    overridePendingTransition(R.anim.in,R.anim.out);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void setTrendingApps() {
        // The whole section stays hidden unless the stored flag is exactly "true".
        if (!pref.getString("trending_apps_enable").equals("true")) {
            return;
        }

        TextView custonpopuapps = findViewById(R.id.custonpopuapps);
        custonpopuapps.setVisibility(View.VISIBLE);

        LinearLayout trendapps1 = findViewById(R.id.trendapps1);
        // Both rows start at weight sum 0 and are raised as items are added, so each row's sum
        // equals its child count.
        trendapps1.setWeightSum(0);
        LinearLayout trendapps2 = findViewById(R.id.trendapps2);
        trendapps2.setWeightSum(0);

        // The count is parsed from a stored string, so a non-numeric value throws
        // NumberFormatException and "0" adds nothing. Items are numbered from 1 to match the
        // trend_app_*_i keys.
        for (int i = 1; i <= Integer.parseInt(pref.getString("no_trending_apps")); i++) {

            final View view = LayoutInflater.from(this).inflate(R.layout.trenditems_layout, null);
            // The click handler reads the package back from the clicked label's content
            // description instead of capturing i.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView appName = view.findViewById(R.id.app_name);
                    Utils.goAppAction(getContext(),(String) appName.getContentDescription());
                }
            });
            TextView appName = view.findViewById(R.id.app_name);
            appName.setText(pref.getString("trend_app_title_"+i));
            // The package name is kept in the content description so the click handler above can
            // get it back.
            appName.setContentDescription(pref.getString("trend_app_package_"+i));
            ImageView newapp = view.findViewById(R.id.popular_app_img);
            Picasso.get().load(pref.getString("trend_app_image_"+i)).into(newapp);

            // Items 1 to 3 fill the first row and items 4 to 6 the second. For example, i = 5 sets
            // trendapps2's weight sum to 2. For i of 7 or more neither branch runs, and the view
            // is never attached.
            if (i <= 3) {
                trendapps1.setWeightSum(i);
                trendapps1.addView(view);
            }
            else if (i <= 6) {
                trendapps2.setWeightSum(i-3);
                trendapps2.addView(view);
            }

            final Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake_app);
            view.startAnimation(animShake);
        }

    }



    private void initView() {
        card_view_allow_permission = findViewById(R.id.card_view_allow_permission);
    }

    private void initAction() {
        card_view_allow_permission.setOnClickListener(view -> requestSystemAlertWindowPermission());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Lets the anonymous click listener pass the activity, because inside the listener "this" is
     * the listener itself.
     */
    public Activity getContext() {
        return this;
    }

    // Logs the call and starts the activity for a result unless the intent is null
    public static void safedkStartActivityForResult(PermSettActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ZenlaRio/cooldramas/jawoucgapp/jawoucuseruitr/PermSettActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }

        activity.startActivityForResult(intent, requestCode);
    }

    // Logs the call and starts the activity unless the intent is null
    public static void safedkStartActivity(PermSettActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ZenlaRio/cooldramas/jawoucgapp/jawoucuseruitr/PermSettActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }
}

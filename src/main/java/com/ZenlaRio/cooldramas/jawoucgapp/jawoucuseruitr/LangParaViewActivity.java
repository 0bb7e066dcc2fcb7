/*
 * Reuses the welcome layout with the language text. Its next button moves on to AppSliderActivity
 * or PermSettActivity, depending on the overlay permission. It does not finish itself, so Back
 * returns to it.
 */
package com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ZenlaRio.cooldramas.R;

public class LangParaViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ((TextView) findViewById(R.id.welcome_text)).setText(R.string.jawoucwelcome_language);
        findViewById(R.id.nxt_btn).setOnClickListener(view -> {
            // the permission page only when drawing over apps is not allowed yet
            Class<?> next = Settings.canDrawOverlays(this) ? AppSliderActivity.class : PermSettActivity.class;
            Intent intent = new Intent(getApplicationContext(), next);
            intent.putExtra("INDEX", 0);
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        });
    }
}

/*
 * Shows the welcome screen with the slider text. The next button opens MainActivity with the
 * in/out transition and finishes this activity, so Back from MainActivity does not return here.
 */
package com.ZenlaRio.cooldramas.jawoucgapp.jawoucuseruitr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ZenlaRio.cooldramas.R;
import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;

public class AppSliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // getSupportActionBar is null when the theme has no action bar, so it is checked before
        // hiding.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ((TextView) findViewById(R.id.welcome_text)).setText(R.string.jawoucwelcome_slider);
        findViewById(R.id.nxt_btn).setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            overridePendingTransition(R.anim.in, R.anim.out);
            finish();
        });
    }
}

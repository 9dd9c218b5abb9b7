/*
 * Shows the splash layout with a visible progress bar, then after a three-second countdown opens
 * MainActivity and finishes itself, so pressing back does not return here. The timer is kept in a
 * field so onDestroy can cancel it.
 */
package com.brirenia.christianmusic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.brirenia.christianmusic.R;

public class ActivitySplash extends AppCompatActivity {
    private ProgressBar progressBar;
    private CountDownTimer timer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The countdown runs 3000 ms and ticks every 1000 ms; onTick is empty, so only onFinish
        // has any effect.
        timer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
                finish();
                progressBar.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // A splash closed early opens nothing.
        timer.cancel();
        super.onDestroy();
    }

}

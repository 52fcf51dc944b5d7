/*
 * Shows the splash layout for one second, then opens MainActivity and finishes so that back does
 * not return here.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;

import unnamed.ActivityHelper;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash1);

        new ActivityHelper(this);
        // A Handler created on the main thread posts to that thread's looper, so the start runs on
        // the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }
}

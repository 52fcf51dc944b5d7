/*
 * Shows a two-page intro once, then hands off to SplashActivity. onCreate reads a stored flag: the
 * string "TRUE" means the intro was already completed, so it goes straight to the splash screen,
 * and any other value inflates the intro layout. Each button press advances pageIndex. The first
 * press swaps the image and relabels the button. The second opens the splash screen, stores "TRUE"
 * and finishes.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;

import unnamed.AppPrefs;

public class AppIntro extends AppCompatActivity {

    AppPrefs prefs;
    Button nextButton;
    ImageView mainImage;

    int pageIndex = 0;
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        this.prefs = new AppPrefs(AppIntro.this);
        final String isFirstTimeLoading = this.prefs.getIsFirstTimeLoading();
        if (isFirstTimeLoading.equals("TRUE")) {
            final Intent intent = new Intent(AppIntro.this, SplashActivity.class);
            AppIntro.this.startActivity(intent);
            // finish removes the intro from the back stack, so Back from the splash screen doesn't
            // come back here.
            AppIntro.this.finish();
        }
        else {
            this.setContentView(R.layout.activity_appintro);
            this.mainImage = this.findViewById(R.id.mainImage);
            this.nextButton = this.findViewById(R.id.btnNext);
            // Page 1 is the layout's own image; a click when pageIndex is 3 matches neither branch
            // and does nothing.
            this.pageIndex = 1;
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    if (AppIntro.this.pageIndex == 1) {
                        AppIntro.this.pageIndex = 2;
                        AppIntro.this.mainImage.setImageResource(R.drawable.introtwo);
                        AppIntro.this.nextButton.setText("Start");
                    }
                    else if (AppIntro.this.pageIndex == 2) {
                        AppIntro.this.pageIndex = 3;
                        final Intent intent = new Intent(AppIntro.this, SplashActivity.class);
                        AppIntro.this.startActivity(intent);
                        AppIntro.this.prefs.setIsFirstTimeLoading("TRUE");
                        AppIntro.this.finish();
                    }
                }
            });
        }
    }
}

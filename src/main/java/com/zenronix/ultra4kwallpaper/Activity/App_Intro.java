package com.zenronix.ultra4kwallpaper.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenronix.ultra4kwallpaper.Fragment.Fragment_AppIntro_Second;

/**
 * The app tour: shows the intro page with its video. Instance is set in onCreate and cleared in
 * onDestroy.
 */
public class App_Intro extends AppCompatActivity {
    public static App_Intro Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Fragment_AppIntro_Second())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
    }
}

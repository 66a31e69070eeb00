/*
 * Info screen with a back arrow that closes the activity and a fixed version label.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenronix.ultra4kwallpaper.R;

public class Activity_App_Info extends AppCompatActivity {

    /**
     * Holds the running screen from onCreate until onDestroy; null at other times.
     */
    public static Activity_App_Info Instance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        Instance = Activity_App_Info.this;

        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv_version = findViewById(R.id.tv_version);
        // The version text is a literal here; it does not follow BuildConfig.VERSION_NAME.
        tv_version.setText("V.5.1.20");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
    }
}

/*
 * Shows the privacy policy as a web page in a WebView loaded from a fixed address, with a back
 * button that simply finishes the activity.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenronix.ultra4kwallpaper.R;

public class Activity_Privacy_Policy extends AppCompatActivity {

    public static Activity_Privacy_Policy Instance=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Instance = this;

        ImageView iv_back=findViewById(R.id.imv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView=findViewById(R.id.web_privacy_policy);
        // The WebView keeps its default settings here, under which JavaScript is disabled unless
        // the layout or other code enables it.
        webView.loadUrl("https://policy-site.example/home");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing Instance keeps the destroyed activity from being held by the static field.
        Instance=null;
    }
}

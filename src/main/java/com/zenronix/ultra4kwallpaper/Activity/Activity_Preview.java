/*
 * Previews a wallpaper, given by the "full_image_url" extra, full screen with the current time and
 * date drawn over it. onCreate hides the navigation bar, fills the clock labels and loads the
 * image through Glide. A tap on the image starts the slide-up animation on rl_main and replaces
 * the whole content view with activity_preview_up. It then repeats the view lookups, the clock
 * text and the image load against the new layout. The static Instance refers to the activity until
 * onDestroy.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenronix.ultra4kwallpaper.Common.Tools;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Activity_Preview extends AppCompatActivity {

    public static Activity_Preview Instance = null;

    RelativeLayout rl_main;
    String full_image_url;
    TextView tv_date, tv_time;
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Instance = this;

        // Without extras, full_image_url stays null and is passed to Glide as it is.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            full_image_url = bundle.getString("full_image_url");
        }

        rl_main = findViewById(R.id.rl_main);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);

        ImageView imv_wallpaper = findViewById(R.id.imv_wallpaper);

        FullScreencall();

        // Time is 24-hour "HH:mm". The date label reads weekday name, a space, then a two-digit
        // day, the full month name and a four-digit year joined by hyphens. The text is set once,
        // so it does not tick while the screen stays open.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        String date = new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault()).format(new Date());
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
        String dayName = simpleDateformat.format(new Date());
        tv_time.setText("" + time);
        tv_date.setText(dayName + " " + date);

        Glide.with(Activity_Preview.this)
                .load(full_image_url)
                .placeholder(R.color.placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imv_wallpaper);


        imv_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The animation runs on the old layout's root, which setContentView replaces a
                    // few lines later.
                    Animation topIn = AnimationUtils.loadAnimation(Activity_Preview.this, R.anim.new_slide_up);
                    rl_main.startAnimation(topIn);
                    Tools.transparentStatusBarNavigation(Activity_Preview.this);
                    // Replacing the content view leaves every earlier view reference pointing at
                    // the old layout, which is why the image and both labels are looked up again
                    // below. The new image view gets no click listener, so this switch happens at
                    // most once.
                    setContentView(R.layout.activity_preview_up);

                    // This local shadows the outer imv_wallpaper and refers to the view in
                    // activity_preview_up.
                    ImageView imv_wallpaper = findViewById(R.id.imv_wallpaper);
                    tv_date = findViewById(R.id.tv_date);
                    tv_time = findViewById(R.id.tv_time);

                    String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                    String date = new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault()).format(new Date());
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
                    String dayName = simpleDateformat.format(new Date());
                    tv_time.setText("" + time);
                    tv_date.setText(dayName + " " + date);


                    Glide.with(Activity_Preview.this)
                            .load(full_image_url)
                            .placeholder(R.color.placeholder)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imv_wallpaper);

            }
        });

    }

    public void FullScreencall() {
        // SDK levels above 11 and below 19 take the first branch, 19 and up the second, and 11 and
        // below get no change.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // HIDE_NAVIGATION with IMMERSIVE_STICKY hides the navigation bar; an edge swipe shows
            // it briefly, and it then hides again by itself.
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clear the static reference when the activity is destroyed.
        Instance = null;
    }
}

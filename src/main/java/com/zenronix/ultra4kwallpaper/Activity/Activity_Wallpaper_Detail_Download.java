package com.zenronix.ultra4kwallpaper.Activity;

import android.os.Bundle;
import android.view.View;

import com.zenronix.ultra4kwallpaper.R;

/**
 * The detail screen of a downloaded image: full_image_url holds the file's absolute path, which
 * the inherited screen shows, previews and sets as the wallpaper. The file is already downloaded
 * and has no server name to like, so those two actions are hidden.
 */
public class Activity_Wallpaper_Detail_Download extends Activity_Wallpaper_Detail {
    public static Activity_Wallpaper_Detail_Download Instance;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Instance = this;
        findViewById(R.id.ll_download).setVisibility(View.GONE);
        findViewById(R.id.ll_fav).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
    }
}

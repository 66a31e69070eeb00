/*
 * Shows one wallpaper full size and offers four actions on it: set as wallpaper, download, preview
 * and like. Glide loads the image from the URL in the intent extras. onCreate stores that URL and
 * the category in fields, and every action handler reads them later. Setting the wallpaper depends
 * on the SDK level: from Android N a bottom dialog lets the user pick home, lock or both, and
 * older versions pass the URL to SetAsWallpaperAsync. A download goes through
 * isStoragePermissionGranted, which starts the inner DownloadTask only when no file of that name
 * exists and, from Android M, write permission is held; the task streams the image into a
 * Downloads subfolder while a progress dialog tracks it.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.zenronix.ultra4kwallpaper.Common.SetAsWallpaperAsync;
import com.zenronix.ultra4kwallpaper.Common.Tools;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.DatabaseHandler;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Activity_Wallpaper_Detail extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and set back to null in onDestroy.
     */
    public static Activity_Wallpaper_Detail Instance;

    ImageView imv_wallpaper;
    ProgressBar pb_wallpaper;
    InterstitialAd interstitialAd;
    boolean bars_shown = true;

    Toolbar toolbar;
    ActionBar actionBar;
    String category;
    boolean downloaded = false;
    /**
     * Set once in onCreate from the extras and read by every action handler, including the like
     * key and the download file name.
     */
    String full_image_url;
    String TAG = Activity_Wallpaper_Detail.class.getSimpleName();
    DatabaseHandler databaseHandler;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wallpaper_detail);

        Instance = this;
        databaseHandler = new DatabaseHandler(this);
        pb_wallpaper = findViewById(R.id.pb_wallpaper);
        // Visible until Glide reports either success or failure; both listener callbacks below
        // hide it.
        pb_wallpaper.setVisibility(View.VISIBLE);
        imv_wallpaper = findViewById(R.id.imv_wallpaper);

        Tools.transparentStatusBarNavigation(this);
        setupToolbar();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            full_image_url = extras.getString("full_image_url");
            category = extras.getString("category");
        }

        // Both callbacks return false, so Glide still handles the result itself: on success it
        // puts the drawable into imv_wallpaper with the cross-fade, and on failure it applies its
        // own error handling.
        Glide.with(Activity_Wallpaper_Detail.this).load(full_image_url).transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {

            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                pb_wallpaper.setVisibility(View.GONE);
                return false;
            }

            public boolean onResourceReady(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                pb_wallpaper.setVisibility(View.GONE);
                return false;
            }
        }).into(imv_wallpaper);

        imv_wallpaper.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // bars_shown true means the bars are showing. Each tap on the image switches between
                // full-screen and normal view.
                if (Activity_Wallpaper_Detail.this.bars_shown) {
                    Activity_Wallpaper_Detail.this.fullScreenMode(true);
                    Activity_Wallpaper_Detail.this.bars_shown = false;
                    return;
                }
                Activity_Wallpaper_Detail.this.fullScreenMode(false);
                Activity_Wallpaper_Detail.this.bars_shown = true;
            }
        });


        findViewById(R.id.ll_set_wallpaper).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // setBitmap with a which flag, used by the dialog path, exists only from API 24.
                // Below that, SetAsWallpaperAsync receives just the URL and no choice of target is
                // offered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Activity_Wallpaper_Detail.this.showAlertDialog(R.layout.dialog_ask_set_wallpapers);
                } else {
                    TastyToast.makeText(Activity_Wallpaper_Detail.this, "Wallpaper Applying...", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
                    new SetAsWallpaperAsync(Activity_Wallpaper_Detail.this, Activity_Wallpaper_Detail.this.full_image_url).execute();
                    // The event is sent when the task starts, not when it finishes.
                    WallpaperApplication.send_flurry_event("Wallpaper_Detail", "action", "Set");
                }
            }
        });

        findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The permission check also performs the download when allowed; its boolean result
                // is not used here.
                Activity_Wallpaper_Detail.this.isStoragePermissionGranted(Activity_Wallpaper_Detail.this.full_image_url);
            }
        });

        findViewById(R.id.ll_preview).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(Activity_Wallpaper_Detail.this, Activity_Preview.class);
                intent.putExtra("full_image_url", Activity_Wallpaper_Detail.this.full_image_url);
                Activity_Wallpaper_Detail.this.startActivity(intent);
            }
        });

        ImageView imv_fav = findViewById(R.id.imv_fav);
        LinearLayout ll_fav = findViewById(R.id.ll_fav);
        ll_fav.setVisibility(View.VISIBLE);
        ll_fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The key is the URL's last path segment, so a URL ending in /img/sunset.jpg gives
                // sunset.jpg. The "" + turns a null segment into the text null. There is no unlike
                // path: a key already stored only produces an error toast.
                String key = "" + Uri.parse(full_image_url).getLastPathSegment();
                if (databaseHandler.is_already_like(key)) {
                    TastyToast.makeText(Activity_Wallpaper_Detail.this, "Already Like...", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                } else {
                    databaseHandler.insert_like_data(key, category);
                    imv_fav.setBackgroundResource(R.drawable.ic_fill_fav);
                }
            }
        });

        // Computed again at startup so the heart shows filled for a wallpaper liked on an earlier
        // visit; otherwise the icon keeps its layout default.
        String key = "" + Uri.parse(full_image_url).getLastPathSegment();
        if (databaseHandler.is_already_like(key)) {
            imv_fav.setBackgroundResource(R.drawable.ic_fill_fav);
        }
    }

    @Override
    protected void onResume() {
        // Reapplied each time the activity returns to the foreground, not only at creation.
        Tools.transparentStatusBarNavigation(this);
        super.onResume();
    }

    AlertDialog alertDialog;

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves like Back, which finishes this activity through the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * true hides the toolbar, the bottom bar, the shadow layer and the system bars; false brings
     * the three views back with their translations reset to 0, so they reappear at their layout
     * positions.
     */
    public void fullScreenMode(boolean enable) {
        LinearLayout lyt_bottom = findViewById(R.id.lyt_bottom);
        RelativeLayout rl = findViewById(R.id.bg_shadow);
        if (enable) {
            toolbar.setVisibility(View.GONE);
            // Slides the toolbar up by 112 pixels. The bottom bar and the shadow below slide down
            // by the bottom bar's measured height.
            toolbar.animate().translationY(-112.0f);
            lyt_bottom.setVisibility(View.GONE);
            lyt_bottom.animate().translationY(lyt_bottom.getHeight());
            rl.setVisibility(View.GONE);
            rl.animate().translationY(lyt_bottom.getHeight());
            Tools.transparentStatusBarNavigation(this);
            hideSystemUI();
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.animate().translationY(0.0f);
        lyt_bottom.setVisibility(View.VISIBLE);
        lyt_bottom.animate().translationY(0.0f);
        rl.setVisibility(View.VISIBLE);
        rl.animate().translationY(0.0f);
        Tools.transparentStatusBarNavigation(this);
    }

    @SuppressLint({"NewApi"})
    private void hideSystemUI() {
        // The LAYOUT flags let content draw behind the system bars so the image keeps its place
        // when they hide. IMMERSIVE without STICKY means a swipe from an edge brings the bars back
        // and clears these hide flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Returns true when a download started or the file already existed, and false after asking for
     * permission. onRequestPermissionsResult only calls super, so after the user grants access,
     * another tap on download starts the transfer.
     */
    public boolean isStoragePermissionGranted(String image_url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                // Built the same way DownloadTask names its file: a last segment of sunset.jpg
                // becomes sunset.jpg.jpg. The existence check therefore matches earlier finished
                // downloads.
                String file_path = "/storage/emulated/0/Download/Ultra-4k-Wallpapers/" + Uri.parse(image_url).getLastPathSegment() + ".jpg";
                if (new File(file_path).exists()) {
                    TastyToast.makeText(this, "Image is Already downloaded...", TastyToast.LENGTH_LONG, TastyToast.INFO);
                } else {
                    new DownloadTask().execute(new String[]{image_url});
                }
                // Sent whether a new download started or the file was already there.
                WallpaperApplication.send_flurry_event("Wallpaper_Detail", "action", "download");
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            TastyToast.makeText(this, "Please Allow this Permission For Download Image...", TastyToast.LENGTH_LONG, TastyToast.INFO);
            return false;
        }
        // Below Android M, write permission is granted at install time, so no runtime check is
        // made.
        String file_path = "/storage/emulated/0/Download/Ultra-4k-Wallpapers/" + Uri.parse(image_url).getLastPathSegment() + ".jpg";
        if (new File(file_path).exists()) {
            Toast.makeText(this, "Image is Already downloaded", Toast.LENGTH_SHORT).show();
        } else {
            new DownloadTask().execute(new String[]{image_url});
        }
        WallpaperApplication.send_flurry_event("Wallpaper_Detail", "action", "download");
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    AlertDialog.Builder dialogBuilder;

    private void showAlertDialog(int res) {
        // A new builder and dialog are created on every call, replacing the ones held in the
        // fields.
        dialogBuilder = new AlertDialog.Builder(Activity_Wallpaper_Detail.this);
        final View layoutView = getLayoutInflater().inflate(res, null);
        final TextView tv_apply = layoutView.findViewById(R.id.tv_apply);
        LinearLayout ll_back = layoutView.findViewById(R.id.ll_back);
        final RadioGroup rg_option = layoutView.findViewById(R.id.rg_option);
        dialogBuilder.setView(layoutView);
        alertDialog = dialogBuilder.create();
        // The window attributes are changed before show. With Gravity.BOTTOM, a y of 100 places
        // the dialog 100 pixels above the bottom edge, horizontally at offset 0.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent window background lets the inflated layout's own background show without
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before show, because window features can't be requested once content is added.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.x = 0;
        wmlp.y = 100;
        alertDialog.show();
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up when Apply is tapped, so it reflects the option checked at that
                // moment.
                RadioButton rb = rg_option.findViewById(rg_option.getCheckedRadioButtonId());
                TastyToast.makeText(Activity_Wallpaper_Detail.this, "Wallpaper Applying...", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
                // Spaces in the URL become %20, so my wall.jpg loads as my%20wall.jpg. A
                // CustomTarget returns the drawable to this code instead of displaying it.
                Glide.with(Activity_Wallpaper_Detail.this).load(full_image_url.replace(" ", "%20")).into(new CustomTarget<Drawable>() {
                    public void onLoadCleared(@Nullable Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(@Nullable Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        // WallpaperManager takes a Bitmap, so the drawable's bitmap is extracted
                        // before any branch runs.
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        // The target is picked by the button's label text. Home Screen sets
                        // FLAG_SYSTEM only, Lock Screen sets FLAG_LOCK only, and any other label
                        // uses the one-argument setBitmap, which applies to both.
                        if (rb.getText().equals("Home Screen")) {
                            try {
                                // The dialog is dismissed before setBitmap runs, so it stays
                                // closed even when setting fails.
                                alertDialog.dismiss();
                                // A null crop rectangle applies the whole bitmap. true allows the
                                // wallpaper to be backed up.
                                WallpaperManager.getInstance(Activity_Wallpaper_Detail.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                // The success toast is posted 2000 ms after setBitmap returns.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> TastyToast.makeText(Activity_Wallpaper_Detail.this, "Wallpaper applied...", TastyToast.LENGTH_LONG, TastyToast.SUCCESS), 2000);

                            } catch (IOException e) {
                                e.printStackTrace();
                                TastyToast.makeText(Activity_Wallpaper_Detail.this, "Wallpaper not set.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                            }
                        } else if (rb.getText().equals("Lock Screen")) {
                            try {
                                alertDialog.dismiss();
                                WallpaperManager.getInstance(Activity_Wallpaper_Detail.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                new Handler(Looper.getMainLooper()).postDelayed(() -> TastyToast.makeText(Activity_Wallpaper_Detail.this, "Wallpaper applied...", TastyToast.LENGTH_LONG, TastyToast.SUCCESS), 2000);

                            } catch (IOException e) {
                                e.printStackTrace();
                                TastyToast.makeText(Activity_Wallpaper_Detail.this, "Wallpaper not set.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                            }
                        } else {
                            try {
                                alertDialog.dismiss();
                                WallpaperManager.getInstance(Activity_Wallpaper_Detail.this).setBitmap(bitmap);
                                new Handler(Looper.getMainLooper()).postDelayed(() -> TastyToast.makeText(Activity_Wallpaper_Detail.this, "Wallpaper applied...", TastyToast.LENGTH_LONG, TastyToast.SUCCESS), 2000);

                            } catch (IOException e) {
                                e.printStackTrace();
                                TastyToast.makeText(Activity_Wallpaper_Detail.this, "Wallpaper not set.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The toast covers a failed image load. A failed setBitmap is reported in
                        // the catch blocks above.
                        super.onLoadFailed(errorDrawable);
                        TastyToast.makeText(Activity_Wallpaper_Detail.this, "Wallpaper not set.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                });
                // Sent as soon as the load is requested, before success or failure is known.
                WallpaperApplication.send_flurry_event("Wallpaper_Detail", "action", "Set");
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * onPreExecute, onProgressUpdate and onPostExecute run on the main thread, doInBackground on a
     * worker thread. The returned string decides the type of the final toast.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(Activity_Wallpaper_Detail.this);
            this.progressDialog.setTitle("Download in progress...");
            // The horizontal style with a max of 100 matches the whole percentages published from
            // doInBackground.
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setMax(100);
            this.progressDialog.setProgress(0);
            this.progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String imageUrl = params[0];
            Log.i("Info: path", imageUrl);
            Uri uri = Uri.parse(imageUrl);
            File imageFile = null;
            try {
                URL url = new URL(imageUrl);
                // The connection is instrumented for Firebase Performance and connected first only
                // to read the content length. The bytes come from a separate stream opened on the
                // same URL below.
                URLConnection openConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                openConnection.connect();
                // -1 when the server sends no length; the progress formula treats any value of 0
                // or less as unknown.
                int contentLength = openConnection.getContentLength();
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Ultra-4k-Wallpapers/");
                if (!folder.exists()) {
                    // Creates the folder and any missing parents on the first download.
                    folder.mkdirs();
                }
                // Creates the file before writing. A failed transfer deletes it below, so the
                // existence check never takes a partial file for a finished download.
                imageFile = new File(folder, uri.getLastPathSegment() + ".jpg");
                imageFile.createNewFile();
                Log.e("file_path_new : ", "" + imageFile.getAbsolutePath());
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                // Buffered at 8192 bytes and read in 1024-byte chunks. read returns -1 only at end
                // of stream, which ends the loop.
                InputStream openStream = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);
                byte[] buffer = new byte[1024];
                int total = 0;
                while (true) {
                    int read = openStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    fileOutputStream.write(buffer, 0, read);
                    // Percent of bytes read so far against the length the server reported. For
                    // example, 262144 of 1048576 bytes gives 25. Integer division truncates, so
                    // the bar moves in whole steps. With no length reported it stays at 0.
                    int progress = contentLength > 0 ? (int) (total * 100L / contentLength) : 0;
                    // Each chunk publishes a value, which reaches onProgressUpdate on the main
                    // thread.
                    publishProgress(new Integer[]{Integer.valueOf(progress)});
                    Log.i("Info", "Progress: " + Integer.toString(progress));
                }
                openStream.close();
                fileOutputStream.close();
                Log.i("Info", "file_length: " + Integer.toString(contentLength));
                return "Download complete.";
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "Download failed.";
            } catch (IOException e) {
                e.printStackTrace();
                // null when the failure happens before the file is created, for example when
                // connect fails.
                if (imageFile != null) {
                    imageFile.delete();
                }
                return "Download failed.";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A destroyed activity, e.g. one recreated on rotation, has lost its windows, the
            // dialog's too.
            if (!isDestroyed()) {
                progressDialog.dismiss();
            }
            // Asks the media scanner to scan the download folder path after success and failure
            // alike.
            MediaScannerConnection.scanFile(Activity_Wallpaper_Detail.this, new String[]{"/storage/emulated/0/Download/Ultra-4k-Wallpapers/"}, null, null);
            // Uses the application context, which stays valid even after the activity is
            // destroyed. SUCCESS is chosen only when the result exactly equals Download complete.
            TastyToast.makeText(getApplicationContext(), result, TastyToast.LENGTH_LONG, result.equals("Download complete.") ? TastyToast.SUCCESS : TastyToast.ERROR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference set in onCreate.
        Instance = null;
    }

}

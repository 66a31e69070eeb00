/*
 * Shows one live wallpaper: a blurred background image behind a muted, looping preview of a video
 * clip, with the current time and date drawn over it. The clip is first downloaded into the
 * Download folder unless it is already there. On Set, the clip is copied into a kept folder and
 * then to file.mp4 in the app's files directory. VideoLiveWallpaper is then either installed, or,
 * when it is already the active wallpaper, changed after the user confirms in a dialog. Every file
 * path is built from the last path segment of str_video_url, so all steps share that one name, and
 * the Like button stores the image and clip names through DatabaseHandler.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zenronix.ultra4kwallpaper.Common.BlurBuilder;
import com.zenronix.ultra4kwallpaper.Common.Tools;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Data_Like_Live_Wallpapers;
import com.zenronix.ultra4kwallpaper.DatabaseHandler;
import com.zenronix.ultra4kwallpaper.R;
import com.zenronix.ultra4kwallpaper.Services.VideoLiveWallpaper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.sdsmdg.tastytoast.TastyToast;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Activity_Live_Wallpaper_Details extends AppCompatActivity {

    SimpleExoPlayer exoPlayer;
    SimpleExoPlayerView exoPlayerView;
    DownloadVideoAsyncTask downloadVideoAsyncTask;
    String str_video_url;
    TextView tv_time_unlock, tv_date_unlock;
    Button btn_set;
    /**
     * Preview download folder. For a URL ending in clip.mp4 the clip lands at
     * /storage/emulated/0/Download/clip.mp4, and onBackPressed deletes it there.
     */
    String str_video_path = "/storage/emulated/0/Download/";
    /**
     * Kept-copy folder that the Set button fills. Back press leaves it alone; only Cancel or back
     * in the update dialog delete the kept copy.
     */
    String Location_Download_Wallpaper = "/storage/emulated/0/Download/Ultra-4k-Wallpapers/";
    String background_image_url;
    RelativeLayout rl_main;
    ArrayList<Data_Like_Live_Wallpapers> data_like_live_wallpapers;
    DatabaseHandler databaseHandler;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static Activity_Live_Wallpaper_Details Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wallpaper_details);
        Instance = this;

        databaseHandler = new DatabaseHandler(this);
        // Snapshot taken once. It is used only to skip the like lookup when nothing has been liked
        // yet.
        data_like_live_wallpapers = databaseHandler.get_data_like_live_wallpaper();

        //getting bundle extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            background_image_url = extras.getString("background_image");
            str_video_url = extras.getString("video_path");
        }

        //Initialize the relative layout
        rl_main = findViewById(R.id.rl_main);

        //Blur bitmap using glide library
        Glide.with(this).asBitmap().load(background_image_url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Runs when Glide delivers the bitmap. The blurred copy becomes the whole layout's
                // background; onLoadCleared leaves that background as it is.
                Bitmap blurBitmap = BlurBuilder.blur(Activity_Live_Wallpaper_Details.this, resource);
                Drawable drawable = new BitmapDrawable(Activity_Live_Wallpaper_Details.this.getResources(), blurBitmap);
                rl_main.setBackgroundDrawable(drawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        Tools.transparentStatusBarNavigation(this);

        tv_time_unlock = findViewById(R.id.tv_time_unlock);
        tv_date_unlock = findViewById(R.id.tv_date_unlock);
        exoPlayerView = findViewById(R.id.idExoPlayerVIew);

        // This runs after the overlay text views and player view are found, because play_video
        // uses them at once when the clip is already on disk.
        download_and_play();

        btn_set = findViewById(R.id.btn_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview download is the copy source. The kept copy is reused as is when it
                // already exists, so a second Set skips the copy.
                Uri videoUri = Uri.parse(str_video_url);

                String str_setPath = str_video_path + videoUri.getLastPathSegment();
                String str_wallpaper_path = Location_Download_Wallpaper + videoUri.getLastPathSegment();

                File video_file = new File(str_setPath);
                File wallpaper_file = new File(str_wallpaper_path);

                WallpaperApplication.send_flurry_event("Live_Wallpaper_Detail", "action", "Set_Live");

                if (wallpaper_file.exists()) {
                    set_wallpaper();
                } else {
                    try {
                        // A failed copy drops the empty kept file it made and sets nothing, so
                        // set_wallpaper only runs with the clip at the kept path.
                        copyFile(video_file, wallpaper_file, Activity_Live_Wallpaper_Details.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                        wallpaper_file.delete();
                        TastyToast.makeText(Activity_Live_Wallpaper_Details.this, "Wallpaper not set.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        return;
                    }
                    set_wallpaper();
                }
            }
        });

        ImageView imv_like = findViewById(R.id.imv_like);
        imv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri videoUri = Uri.parse(str_video_url);
                Uri imageUri = Uri.parse(background_image_url);

                // Concatenating with an empty string turns a null path segment into the text
                // "null" instead of passing null to the database.
                String background_image = "" + imageUri.getLastPathSegment();
                String video_name = "" + videoUri.getLastPathSegment();

                // Likes are keyed by clip name only. A repeat tap shows the toast, and nothing
                // here removes a like.
                boolean is_already = databaseHandler.is_already_like_live_wallpaper(video_name);

                if(is_already)
                {
                    TastyToast.makeText(Activity_Live_Wallpaper_Details.this, "Already Like...", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }else {
                    databaseHandler.insert_like_live_wallpaper_data(background_image, video_name);
                    imv_like.setBackgroundResource(R.drawable.ic_fill_fav);
                }
            }
        });

        Uri videoUri = Uri.parse(str_video_url);
        String video_name = "" + videoUri.getLastPathSegment();

        // With an empty or missing liked list, the icon keeps its default look without a database
        // lookup.
        if (data_like_live_wallpapers != null && data_like_live_wallpapers.size() > 0) {
            boolean is_already = databaseHandler.is_already_like_live_wallpaper(video_name);

            if(is_already)
            {
                imv_like.setBackgroundResource(R.drawable.ic_fill_fav);
            }
        }
    }

    /**
     * Decides between a fresh install and an update. isExist stays true unless the active
     * wallpaper's service is VideoLiveWallpaper. For example, when a static image is the
     * wallpaper, getWallpaperInfo returns null, and the install branch runs.
     */
    public void set_wallpaper() {

        final Uri videoUri = Uri.parse(str_video_url);
        String str_wallpaper_path = Location_Download_Wallpaper + videoUri.getLastPathSegment();

        boolean isExist = true;
        //checking is already wallpaper is set..

        WallpaperManager manager = WallpaperManager.getInstance(this);
        if (manager != null && manager.getWallpaperInfo() != null) {

            String activeInstaledClassName = manager.getWallpaperInfo().getServiceName();

            // ready to compare
            String myServiceName = VideoLiveWallpaper.class.getCanonicalName();

            // getServiceName gives the fully qualified class name, which for this top-level class
            // equals the canonical name. Case is ignored in the comparison.
            if (!TextUtils.isEmpty(activeInstaledClassName) && activeInstaledClassName.equalsIgnoreCase(myServiceName)) {
                isExist = false;
                Log.e("Same ", "Same");
            }
        }

        if (isExist) {
            final File oldFile = new File(str_wallpaper_path);
            // This copy must finish before setToWallPaper runs, so the service starts with the new
            // file in place. A failed copy installs nothing.
            if (!copyFile(oldFile, new File(getFilesDir() + "/file.mp4"))) {
                TastyToast.makeText(this, "Wallpaper not set.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                return;
            }
            VideoLiveWallpaper.muteMusic(this);
            VideoLiveWallpaper.setToWallPaper(this);
        } else {
            // The dialog cannot be cancelled by touch or the back key, so only Cancel, Apply or
            // the back icon close it.
            final Dialog dialog = new Dialog(this);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Live_Wallpaper_DialogAnimation;
            // Android requires requestWindowFeature before setContentView, so this call must stay
            // above the content line.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_ask_update_live_wallpaper);

            ImageView imv_back = dialog.findViewById(R.id.imv_back);
            TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
            TextView tv_apply = dialog.findViewById(R.id.tv_apply);

            // Cancel drops the kept copy, so the next Set copies it again from the preview
            // download. If that download is gone too, the Set handler shows "Wallpaper not set."
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri videoUri = Uri.parse(str_video_url);

                    String str_wallpaper_path = Location_Download_Wallpaper + videoUri.getLastPathSegment();

                    File wallpaper_file = new File(str_wallpaper_path);

                    if (wallpaper_file.exists()) {
                        wallpaper_file.delete();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            tv_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy runs before changeWallpaper, so the running service picks up the
                    // new clip. A failed copy changes nothing.
                    if (copyFile(new File(str_wallpaper_path), new File(getFilesDir() + "/file.mp4"))) {
                        VideoLiveWallpaper.changeWallpaper(Activity_Live_Wallpaper_Details.this);
                        TastyToast.makeText(Activity_Live_Wallpaper_Details.this, "Live Wallpaper Set Successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    } else {
                        TastyToast.makeText(Activity_Live_Wallpaper_Details.this, "Wallpaper not set.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                    // The dialog closes on success and on failure alike. The kept copy stays in
                    // both cases.
                    dialog.dismiss();
                }
            });

            imv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri videoUri = Uri.parse(str_video_url);

                    String str_wallpaper_path = Location_Download_Wallpaper + videoUri.getLastPathSegment();

                    File wallpaper_file = new File(str_wallpaper_path);

                    if (wallpaper_file.exists()) {
                        wallpaper_file.delete();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Plays the cached preview right away if present. Otherwise the task downloads it into
     * str_video_path, and its onPostExecute starts playback.
     */
    public void download_and_play() {
        Uri videoUri = Uri.parse(str_video_url);
        String str_path_to_save = str_video_path + videoUri.getLastPathSegment();
        File video_file = new File(str_path_to_save);

        if (video_file.exists()) {
            play_video(str_path_to_save);
        } else {
            downloadVideoAsyncTask = new DownloadVideoAsyncTask(this, str_video_path);
            downloadVideoAsyncTask.execute(str_video_url);
        }
    }

    /**
     * Returns null on success or cancellation, and an error text otherwise. The saved file name
     * comes from the outer str_video_url, not from the URL passed to execute, and str_path_to_save
     * holds a folder.
     */
    public class DownloadVideoAsyncTask extends AsyncTask<String, Integer, String> {
        private Context mContext;
        private AlertDialog progressDialog;
        String str_path_to_save;

        public DownloadVideoAsyncTask(Context context, String str_save_path) {
            mContext = context;
            // The spinner is built here, shown in onPreExecute and dismissed in onPostExecute or
            // onDestroy.
            progressDialog = new SpotsDialog(mContext, R.style.Custom);
            str_path_to_save = str_save_path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                // Wrapping the connection lets Firebase Performance Monitoring record the request.
                // The cast holds for http and https URLs.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-null result makes onPostExecute delete the target and report failure.
                    // No file has been opened yet at this point.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                Uri videoUri = Uri.parse(str_video_url);
                // Opening the file creates or truncates it, e.g. folder
                // /storage/emulated/0/Download/ plus clip.mp4.
                output = new FileOutputStream(str_path_to_save + videoUri.getLastPathSegment());

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads in 4096-byte chunks. With a length of 2,000,000 and 500,000 bytes read,
                // progress is 500000*100/2000000 = 25. total is a long, so total*100 stays exact
                // for large files.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or a write error, becomes the error text
                // that onPostExecute checks.
                return e.toString();
            } finally {
                // Output is closed before input. A close error is ignored, so the result set above
                // stands.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Progress is only logged; the spinner shows no percentage.
            Log.d("ptg", "onProgressUpdate: " + progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            Uri videoUri = Uri.parse(str_video_url);

            String str_setPath = str_path_to_save + videoUri.getLastPathSegment();

            // A failed download is deleted and reported, so no partial clip plays or stays cached
            // for a later Set or visit.
            if (result != null) {
                new File(str_setPath).delete();
                TastyToast.makeText(Activity_Live_Wallpaper_Details.this, "Download failed.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                return;
            }

            // A destroyed activity, e.g. one recreated on rotation, plays nothing.
            if (isDestroyed()) {
                return;
            }

            // For a Pictures folder target, the clip is installed as the wallpaper straight away
            // instead of being previewed.
            if (str_path_to_save.equals("/storage/emulated/0/Pictures/")) {
                copyFile(new File(str_setPath), new File(getFilesDir() + "/file.mp4"));
                VideoLiveWallpaper.muteMusic(Activity_Live_Wallpaper_Details.this);
                VideoLiveWallpaper.setToWallPaper(Activity_Live_Wallpaper_Details.this);
            } else {
                play_video(str_setPath);
            }
        }
    }

    public void play_video(String video_path) {
        try {

            // Overlay values come from the current device time in the default locale. HH:mm gives
            // 24-hour time such as 09:41, and the date uses the full month name.
            String time_text = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            String date_text = new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault()).format(new Date());

            tv_time_unlock.setText("" + time_text);
            tv_date_unlock.setText(date_text);

            // bandwidth meter to
            // measure and determine the bandwidth of a device
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(
                    new AdaptiveTrackSelection.Factory(bandwidthMeter));

            // we are adding our track selector to exoplayer.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

            // we are parsing a video url and parsing its video
            // uri into media source.
            Uri uri = Uri.parse(video_path);
            // This factory reads the local file path parsed above. The string is the user agent it
            // would use for HTTP sources.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer_video");
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The two nulls are the event handler and listener, so load errors are not reported
            // here.
            com.google.android.exoplayer2.source.ExtractorMediaSource mediaSource = new ExtractorMediaSource(
                    uri, dataSourceFactory, extractorsFactory, null, null);

            // attach the player to the player view.
            exoPlayerView.setPlayer(exoPlayer);

            // after that we are preparing our video
            // with uri and playing it.
            exoPlayer.prepare(mediaSource);

            //we are also setting video to auto play
            //when ready is set to true
            exoPlayer.setPlayWhenReady(true);

            // wrap the media source so the video loops.
            LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);
            // we are preparing our media source as looping media source.
            exoPlayer.prepare(loopingMediaSource);

            //setting the volume to 0.
            exoPlayer.setVolume(0);
        } catch (Exception e) {
            // Any failure is only logged. The overlay text may already be set while no video
            // plays.
            Log.e("TAG", "Error : " + e.toString());
        }
    }

    /**
     * Copies src over dest in one transfer. dest is created or truncated. IOExceptions are
     * printed, not thrown, and the copy then returns false.
     */
    public boolean copyFile(File src, File dest) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dest);
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            // The whole source is sent in one transferTo call, starting at offset zero.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Closing a stream also closes its channel, so the later channel close has no
                // further effect.
                if (inStream != null) {
                    inStream.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Uri videoUri = Uri.parse(str_video_url);

        String str_setPath = str_video_path + videoUri.getLastPathSegment();

        File f = new File(str_setPath);

        if (f.exists()) {
            f.delete();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Creates missing parent folders and an empty destination before copying. After the copy, it
     * asks the media scanner to index the kept clip so gallery apps can list it. Any IOException
     * reaches the caller, which deletes the destination.
     */
    public void copyFile(File source, File destinationFile, Activity activity) throws IOException {
        if (!destinationFile.getParentFile().exists()) {
            destinationFile.getParentFile().mkdirs();
        }
        if (!destinationFile.exists()) {
            destinationFile.createNewFile();
        }

        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(source).getChannel();
            dst = new FileOutputStream(destinationFile).getChannel();
            // transferFrom writes from position zero up to the source size into the file opened
            // above.
            dst.transferFrom(src, 0, src.size());

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(destinationFile));
            activity.sendBroadcast(intent);

        } finally {
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing Instance and releasing the player frees the decoder and stops playback once the
        // screen is gone.
        Instance = null;
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        // A download still running closes its spinner while the activity's windows are there;
        // onPostExecute's dismiss then does nothing.
        if (downloadVideoAsyncTask != null) {
            downloadVideoAsyncTask.progressDialog.dismiss();
        }
    }
}

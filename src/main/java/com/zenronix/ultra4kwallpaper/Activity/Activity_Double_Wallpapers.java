/*
 * Shows a horizontally paged list of paired lock-screen and home-screen wallpapers fetched as
 * JSON, and lets the user apply a pair to the device. An AsyncTask fetches and parses the list,
 * then installs the adapter and starts a repeating Handler cycle that rebinds the snapped item so
 * its slide animation and clock text replay. Scroll state drives that cycle: it stops while the
 * list moves and restarts for the snapped position once idle. Applying a pair loads the lock image
 * through Glide and sets it with WallpaperManager, and only after that succeeds loads and sets the
 * home image.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenronix.ultra4kwallpaper.Common.Common;
import com.zenronix.ultra4kwallpaper.Common.SnapHelperOneByOne;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Package.Package_Double_Wallpaper;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.InterstitialAd;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends AdBaseActivity, whose load_banner_ads fills the banner container at the end of onCreate.
 */
public class Activity_Double_Wallpapers extends AdBaseActivity {

    /**
     * Static handle to the live activity, set in onCreate and reset to null in onDestroy, so any
     * reader must check for null.
     */
    public static Activity_Double_Wallpapers Instance = null;

    ProgressBar pb_wallpaper;
    /**
     * Backing list shared by reference with the adapter and filled in onPostExecute before the
     * adapter is created.
     */
    ArrayList<Package_Double_Wallpaper> package_double_wallpapers;
    RecyclerView rv_double_wallpaper;
    /**
     * Stays null until the fetch completes, which is why the repeating runnable checks it before
     * notifying.
     */
    Adapter_Double_Wallpaper adapter_double_wallpaper;
    LinearLayout toolbar;
    LottieAnimationView lt_anim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_wallpaper);
        Instance = Activity_Double_Wallpapers.this;
        package_double_wallpapers = new ArrayList<>();
        rv_double_wallpaper = findViewById(R.id.rv_double_wallpaper);

        // A horizontal, non-reversed layout makes each wallpaper pair one page; the snap helper
        // below moves one item per fling and reports the snapped index through getCurrentPos.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_double_wallpaper.setLayoutManager(linearLayoutManager);
        rv_double_wallpaper.setItemAnimator(new DefaultItemAnimator());

        // Declared final so the anonymous scroll listener can read its current position.
        final SnapHelperOneByOne linearSnapHelper = new SnapHelperOneByOne();
        linearSnapHelper.attachToRecyclerView(rv_double_wallpaper);


        // Ties the preview cycle to scrolling: any drag or settle cancels pending rebinds, and
        // reaching SCROLL_STATE_IDLE schedules a new cycle for the snapped item. For example,
        // after settling on index 2, item 2 is rebound at 1 s and then every 3 s.
        rv_double_wallpaper.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startAnimation(linearSnapHelper.getCurrentPos());
                } else {
                    stopHandler();
                }
                Log.e("onScrollStateChanged", newState + "  " + linearSnapHelper.getCurrentPos());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        pb_wallpaper = findViewById(R.id.pb_wallpaper);
        toolbar = findViewById(R.id.toolbar);
        lt_anim = findViewById(R.id.lt_anim);

        // pb_wallpaper and lt_anim must be found before this call, because onPreExecute runs
        // synchronously inside execute and shows the progress bar.
        new call_double_wallpaper_list().execute();
        LinearLayout bannerAdContainerLayout = findViewById(R.id.adView);
        load_banner_ads(bannerAdContainerLayout, Activity_Double_Wallpapers.this);
    }

    /**
     * An inner, non-static adapter, so bindings can use the activity for Glide and call its
     * lock_screen method.
     */
    public class Adapter_Double_Wallpaper extends RecyclerView.Adapter<Adapter_Double_Wallpaper.ViewHolder>{

        private Context context;
        ArrayList<Package_Double_Wallpaper> pkg_Wallpapers;

        /**
         * Keeps the caller's list reference rather than a copy, so getItemCount reflects whatever
         * the list holds when the adapter is queried.
         */
        public Adapter_Double_Wallpaper(Context context, ArrayList wallpapers) {
            this.context = context;
            this.pkg_Wallpapers = wallpapers;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_double_wallpaper, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return pkg_Wallpapers.size();
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            // Tags the item view with its data object so code holding only the view can recover
            // the wallpaper pair.
            holder.itemView.setTag(pkg_Wallpapers.get(position));
            Package_Double_Wallpaper wallpaper = pkg_Wallpapers.get(position);

            final String url_lock_image = wallpaper.getLock_Screen_Image();
            final String url_unlock_image = wallpaper.getUnlock_Screen_Image();

            // Glide.with(activity) ties the request to the activity lifecycle; the placeholder
            // colour shows until the cross-fade completes.
            Glide.with(Activity_Double_Wallpapers.this).load(url_lock_image).placeholder(R.color.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imv_wallpaper_lock);

            // Clock text is read at bind time, so it only advances when the item is rebound. The
            // periodic notifyItemChanged refreshes it, e.g. 14:07 stays shown until the first
            // rebind after the minute changes. The date pattern gives the day, the full month name
            // in the default locale, and a four-digit year.
            String current_time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            String current_date = new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault()).format(new Date());
            holder.tv_time.setText("" + current_time);
            holder.tv_date.setText(current_date);

            // Every bind makes the unlock layer visible and replays slide_up_double on the
            // lock-screen frame; the periodic rebind relies on this restart to loop the preview.
            holder.rl_unlock.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(Activity_Double_Wallpapers.this, R.anim.slide_up_double);
            holder.fm_lock_screen.startAnimation(animation);

            holder.tv_time_unlock.setText("" + current_time);
            holder.tv_date_unlock.setText(current_date);

            Glide.with(Activity_Double_Wallpapers.this).load(url_unlock_image).placeholder(R.color.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imv_wallpaper_unlock);

            // The listener captures this item's two URLs, and each tap starts a new lock-then-home
            // apply sequence.
            holder.btn_set_wallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TastyToast.makeText(Activity_Double_Wallpapers.this, "Please Wait...", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
                    WallpaperApplication.send_flurry_event("Activity_Double_Wallpaper", "action", "Set");
                    lock_screen(url_lock_image,url_unlock_image);
                }
            });
        }

        boolean showingFirst = false;

        /**
         * Caches the preview views of one item_double_wallpaper page so rebinds do not repeat the
         * lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imv_wallpaper_lock, imv_wallpaper_unlock;
            FrameLayout fm_lock_screen;
            TextView tv_date, tv_time;
            TextView tv_date_unlock, tv_time_unlock;
            RelativeLayout rl_unlock;
            Button btn_set_wallpaper;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                fm_lock_screen = itemView.findViewById(R.id.fm_lock_screen);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_time_unlock = itemView.findViewById(R.id.tv_time_unlock);
                tv_date_unlock = itemView.findViewById(R.id.tv_date_unlock);
                rl_unlock = itemView.findViewById(R.id.rl_unlock);
                imv_wallpaper_lock = itemView.findViewById(R.id.imv_wallpaper_lock);
                imv_wallpaper_unlock = itemView.findViewById(R.id.imv_wallpaper_unlock);
                btn_set_wallpaper =  itemView.findViewById(R.id.btn_set_wallpaper);
            }
        }
    }

    /**
     * Fetches the wallpaper list off the main thread, then builds the adapter on the main thread;
     * onCreate starts it once.
     */
    private class call_double_wallpaper_list extends AsyncTask<String, String, String> {
        /**
         * Written by doInBackground and read by onPostExecute, which ignores its result argument
         * because doInBackground returns null.
         */
        String responsestr;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            pb_wallpaper.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String wallpaper_url;
            wallpaper_url = "https://walls.example/api/get_double_wallpapers.php";
            Log.e("wallpaper_url : ", wallpaper_url);
            // Common.callAPI runs on the background thread; the string it returns is parsed later
            // on the main thread.
            responsestr = Common.callAPI(Activity_Double_Wallpapers.this, wallpaper_url);

            Log.i("res_wallpaper", "res_wallpaper :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_wallpaper", "res_wallpaper : " + responsestr);
            try {
                // Expects an object whose "list" array holds objects with string fields "img1" and
                // "img2", passed to Package_Double_Wallpaper in that order. Any exception stops
                // parsing, but pairs already added stay: a failure on the third entry leaves two
                // pages, and a failure before the loop leaves an empty list.
                JSONObject obj_wallpaper = new JSONObject(responsestr);
                JSONArray arr_wallpaper = obj_wallpaper.getJSONArray("list");

                for (int i = 0; i < arr_wallpaper.length(); i++) {
                    JSONObject temp_obj = arr_wallpaper.getJSONObject(i);

                    String img1 = temp_obj.getString("img1");
                    String img2 = temp_obj.getString("img2");
                    package_double_wallpapers.add(new Package_Double_Wallpaper(img1, img2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even after a parse failure, so the progress bar hides and the adapter is
            // installed, possibly with zero items.
            pb_wallpaper.setVisibility(View.GONE);
            adapter_double_wallpaper = new Adapter_Double_Wallpaper(Activity_Double_Wallpapers.this, package_double_wallpapers);
            rv_double_wallpaper.setAdapter(adapter_double_wallpaper);

            // Starts the rebind cycle on the first page, since no scroll has yet triggered it.
            startAnimation(0);

            // Hides the Lottie overlay 2.2 s after the task finishes, whether or not any items
            // loaded.
            lt_anim.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lt_anim.setVisibility(View.GONE);
                }
            }, 2200);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread constructing the activity, here the
     * main thread, so posted rebinds run where RecyclerView may be touched.
     */
    Handler handler = new Handler();
    /**
     * Milliseconds between repeated rebinds once the first one, posted after 1000 ms, has run.
     */
    int delay = 3000;
    Runnable runnable;
    String TAG = Activity_Double_Wallpapers.class.getSimpleName();

    /**
     * Cancels the pending rebind and clears the field, so the next startAnimation builds a
     * runnable bound to the new position.
     */
    private void stopHandler() {
        Log.e("stop_anim_pos", "stop");
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
        }
    }

    // Periodically rebinds the visible item so its slide animation replays
    private void startAnimation(final int currentPos) {
        // Clearing first keeps only one cycle pending and ensures the runnable built below
        // captures currentPos rather than an older index.
        stopHandler();
        if (isFinishing()) {
            return;
        }
        Log.e("start_anim_pos", "" + currentPos);
        if (runnable == null) {
            runnable = new Runnable() {
                public void run() {
                    if (isFinishing())
                        return;
                    if (adapter_double_wallpaper == null)
                        return;
                    adapter_double_wallpaper.notifyItemChanged(currentPos);
                    // Reposts itself through the field, so stopHandler's removeCallbacks on that
                    // same object breaks the chain.
                    handler.postDelayed(runnable, delay);
                }
            };
        }
        // The first rebind comes after 1 s and later ones every delay ms: for index 0, binds occur
        // at 1 s, 4 s, 7 s and so on, until scrolling or stopHandler cancels them.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Loads the lock image as a Bitmap and sets it for the lock screen only; the home image is
     * requested only from the success branch, so if setting the lock wallpaper throws, the home
     * screen is left unchanged.
     */
    public void lock_screen(String image_url_lock, final String image_url_unlock) {
        Glide.with(this)
                .asBitmap()
                .load(image_url_lock)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(Activity_Double_Wallpapers.this);
                            // The null crop rect uses the whole bitmap, true marks the wallpaper
                            // for backup, and FLAG_LOCK limits it to the lock screen; setBitmap
                            // may throw IOException, handled below.
                            wallpaperManager.setBitmap(resource, null, true, WallpaperManager.FLAG_LOCK);
                            // The success toast waits 2 s, while the home image load starts
                            // immediately.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> {
                                TastyToast.makeText(Activity_Double_Wallpapers.this, "Lock Screen Wallpaper applied...", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                            }, 2000);
                            home_screen(image_url_unlock);
                        } catch (IOException e) {
                            e.printStackTrace();
                            TastyToast.makeText(Activity_Double_Wallpapers.this, "Wallpaper not set.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    public void home_screen(String image_url_unlock) {
        Glide.with(this)
                .asBitmap()
                .load(image_url_unlock)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(Activity_Double_Wallpapers.this);
                            // FLAG_SYSTEM targets the home screen; this is the final step of the
                            // sequence started in lock_screen.
                            wallpaperManager.setBitmap(resource, null, true, WallpaperManager.FLAG_SYSTEM);
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> {
                                TastyToast.makeText(Activity_Double_Wallpapers.this, "Home Screen Wallpaper applied...", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                            }, 2000);
                        } catch (IOException e) {
                            e.printStackTrace();
                            TastyToast.makeText(Activity_Double_Wallpapers.this, "Wallpaper not set.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending rebind while paused but leaves the field set; the cycle restarts
        // only when startAnimation is called again, for example on the next idle scroll state.
        handler.removeCallbacks(runnable);
    }

    /**
     * Pulses a view's alpha from 1 to 0.3 and back, 1 s each way; the end listener restarts the
     * set each time it finishes, so the pulse keeps repeating.
     */
    public static void setAlphaAnimation(final View v) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1f, .3f);
        fadeOut.setDuration(1000);

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", .3f, 1f);
        fadeIn.setDuration(1000);

        final AnimatorSet mAnimationSet = new AnimatorSet();

        // Orders the two animators so the fade-in starts only after the fade-out ends.
        mAnimationSet.play(fadeIn).after(fadeOut);

        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimationSet.start();
            }
        });
        mAnimationSet.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing Instance drops the static reference to this destroyed activity; stopHandler
        // then removes any pending rebind.
        Instance = null;
        stopHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    InterstitialAd interstitialAd;
}

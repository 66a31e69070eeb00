/*
 * Runs the main screen: four wallpaper tabs in a pager, a navigation drawer of shortcuts, a banner
 * ad and several startup checks. onCreate builds the pager and its four fragments first. It then
 * starts call_wallpaper_list, which fetches two JSON lists on a background thread and fills the
 * shared ArrayList fields. Back on the UI thread, that task hands each list to its fragment
 * through show_data. Startup also requests storage permission, may show an update dialog driven by
 * stored preferences, forwards notification extras to the detail screen, and turns the
 * auto-wallpaper switch off when no matching job is pending. The static Instance points at this
 * activity from onCreate until onDestroy.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.zenronix.ultra4kwallpaper.Adapter.ViewPagerAdapter;
import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Common.Common;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Edge.Edge_MainActivity;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_Category;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_New_Wallpaper;
import com.zenronix.ultra4kwallpaper.Package.Package_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;
import com.zenronix.ultra4kwallpaper.R;
import com.google.android.material.navigation.NavigationView;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Collections;

import nl.joery.animatedbottombar.AnimatedBottomBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the views, the four data lists the background task fills, and the fragment references that
 * task delivers the lists to.
 */
public class Main_TabActivity extends AdBaseActivity {
    private DrawerLayout drawer;
    AnimatedBottomBar tab_bar;
    private ViewPager viewPager;
    /**
     * package_wallpapers collects every item from the random list. package_cats keeps the first
     * item seen for each category name. package_wallpapers_pop is replaced by a shuffled copy of
     * the second half of package_wallpapers.
     */
    ArrayList<Package_Wallpaper> package_wallpapers, package_cats, package_wallpapers_pop;
    ArrayList<Package_Live_Wallpaper> package_live_wallpapers;
    ProgressBar pb_wallpaper;
    NavigationView navigationView;
    ImageView imv_menu;
    LinearLayout ll_about_us, ll_privacy, ll_rate_us, ll_share, ll_more_apps, ll_search, ll_double_wallpaper,
            ll_my_download, ll_app_tour, ll_auto_changer, ll_my_fav,ll_edge;
    Fragment_New_Wallpaper fragmentNewWallpaper, fragmentPopularWallpaper;
    Fragment_Live_Wallpaper fragment_live_wallpaper;
    SharedPreferenceManager sharedPreferenceManager;
    Fragment_Category fragment_category;

    /**
     * Static handle to the running activity. It is set in onCreate and cleared in onDestroy, so
     * code reading it after destruction sees null.
     */
    public static Main_TabActivity Instance;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        // Set right after the layout is inflated, so code that reaches the activity through
        // Instance during startup finds it.
        Instance = this;

        // The returned flag is ignored here. On API 23 and above without the grant, this shows a
        // toast and starts the system permission request.
        isStoragePermissionGranted();

        // The lists are created before the background task starts, because doInBackground appends
        // to them directly.
        package_wallpapers = new ArrayList<>();
        package_cats = new ArrayList<>();
        package_wallpapers_pop = new ArrayList<>();
        package_live_wallpapers = new ArrayList<>();

        tab_bar = findViewById(R.id.tab_bar);
        viewPager = findViewById(R.id.viewpager);
        pb_wallpaper = findViewById(R.id.pb_wallpaper);

        // Keeps up to three pages beyond the current one alive. With four tabs, every fragment
        // stays created and can receive show_data.
        viewPager.setOffscreenPageLimit(3);

        // Binds the animated bar to the pager, so tab taps and swipes select the same page.
        tab_bar.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Re-selects the newly selected page with smooth scrolling turned off.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ll_search = findViewById(R.id.ll_search);
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Main_TabActivity.this, Activity_Search.class);
                startActivity(intent1);
                // The analytics event is sent after the search screen is launched.
                WallpaperApplication.send_flurry_event("Main_Screen", "search_screen", "1");
            }
        });

        // Must run before the task below, because onPostExecute pushes data into the fragment
        // fields assigned here.
        setupViewPager(viewPager);

        // Loads both wallpaper lists off the UI thread. The results reach the fragments only in
        // onPostExecute.
        new call_wallpaper_list().execute();

        LinearLayout adView = findViewById(R.id.adView);
        load_banner_ads(adView, this);

        imv_menu = findViewById(R.id.imv_menu);

        drawer = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.navigation_view);
        // The drawer items live in the navigation header layout, so they are looked up through
        // this header view rather than the activity.
        View navHeader = navigationView.getHeaderView(0);
        invalidateOptionsMenu();
        // Wires the menu icon that toggles the drawer. drawer and navigationView are assigned just
        // above; the click handler reads both.
        setLinear_drwaer();

        // The custom font is applied only to the app name in the drawer header.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/LCALLIG.TTF");

        TextView tv_head = navHeader.findViewById(R.id.tv_app_name);
        tv_head.setTypeface(font);

        ll_about_us = navHeader.findViewById(R.id.ll_about_us);
        ll_privacy = navHeader.findViewById(R.id.ll_privacy);
        ll_rate_us = navHeader.findViewById(R.id.ll_rate_us);
        ll_share = navHeader.findViewById(R.id.ll_share);
        ll_more_apps = navHeader.findViewById(R.id.ll_more_apps);
        ll_double_wallpaper = navHeader.findViewById(R.id.ll_double_wallpaper);
        ll_my_download = navHeader.findViewById(R.id.ll_my_download);
        ll_app_tour = navHeader.findViewById(R.id.ll_app_tour);
        ll_auto_changer = navHeader.findViewById(R.id.ll_auto_changer);
        ll_my_fav = navHeader.findViewById(R.id.ll_my_fav);
        ll_edge = navHeader.findViewById(R.id.ll_edge);

        // Each drawer item runs its action and then closes the drawer. Items that open feature
        // screens go through AdsCustomStatic.showAdsAndRedirect instead of calling startActivity
        // directly.
        ll_rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                close_drawer();
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Let me recommend you this application");
                // The shared text embeds a store link built from a fixed package id.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Get Free HD Wallpapers through this app. Download it from here.\n" + "https://play.google.com/store/apps/details?id=" + "com.example.ultra4kwallpaper" + "\n\n");
                startActivity(Intent.createChooser(sendIntent, "Invite your friends"));
                close_drawer();
            }
        });

        ll_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Main_TabActivity.this,Activity_App_Info.class);
                startActivity(intent1);
                close_drawer();
            }
        });

        ll_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Main_TabActivity.this,Activity_Privacy_Policy.class);
                startActivity(intent1);
                close_drawer();
            }
        });

        ll_more_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the developer page with a plain view intent, so the system picks which app
                // handles the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                close_drawer();
            }
        });

        ll_double_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Main_TabActivity.this,Activity_Double_Wallpapers.class);
                // Navigation goes through the ad helper with the same two flags as the other
                // feature items.
                AdsCustomStatic.showAdsAndRedirect(Main_TabActivity.this,intent1,true,false);
                close_drawer();
                WallpaperApplication.send_flurry_event("Main_Screen", "drawer_double", "1");
            }
        });

        ll_my_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Main_TabActivity.this,Activity_My_Download.class);
                AdsCustomStatic.showAdsAndRedirect(Main_TabActivity.this,intent1,true,false);
                close_drawer();
            }
        });

        ll_app_tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Main_TabActivity.this, App_Intro.class);
                startActivity(intent1);
                close_drawer();
            }
        });

        ll_auto_changer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Main_TabActivity.this, Activity_Auto_Wallpaper_Changer.class);
                AdsCustomStatic.showAdsAndRedirect(Main_TabActivity.this,intent1,true,false);
                close_drawer();
            }
        });

        ll_my_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Main_TabActivity.this, Activity_Main_Fav.class);
                AdsCustomStatic.showAdsAndRedirect(Main_TabActivity.this,intent1,true,false);
                close_drawer();
            }
        });
        ll_edge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edge settings are seeded here, before the edge screen opens, so that screen
                // finds a full set of stored values on first use.
                SharedPreferenceManager sp = SharedPreferenceManager.getInstance(Main_TabActivity.this);
                // An unset desaturation value means the edge settings were never initialised
                if (sp.getValueFromPref_int("imagedesaturationunlocked") == 0) {
                    // Default configuration
                    sp.setValueInPref_int("cyclespeed", 10);
                    sp.setValueInPref_int("bordersize", 20);
                    sp.setValueInPref_int("bordersizelockscreen", 20);
                    sp.setValueInPref_int("radiusbottom", 76);
                    sp.setValueInPref_int("radiustop", 96);
                    sp.setValueInPref_boolean("enablenotch", true);
                    sp.setValueInPref_boolean("enableimage", false);
                    sp.setValueInPref_int("notchwidth", 158);
                    sp.setValueInPref_int("notchheight", 80);
                    sp.setValueInPref_int("notchradiustop", 28);
                    sp.setValueInPref_int("notchradiusbottom", 50);
                    sp.setValueInPref_int("notchfullnessbottom", 82);
                    sp.setValueInPref_int("imagevisibilitylocked", 50);
                    sp.setValueInPref_int("imagevisibilityunlocked", 100);
                    sp.setValueInPref_int("imagedesaturationlocked", 0);
                    // Storing a nonzero value here makes the check above false on later clicks.
                    // The defaults are therefore written once, unless this key is later set back
                    // to zero.
                    sp.setValueInPref_int("imagedesaturationunlocked", 50);
                    sp.setValueInPref_int("selected_color", 0);
                }

                // Launched after seeding, so the edge screen reads the values just stored.
                Intent intent1 = new Intent(Main_TabActivity.this, Edge_MainActivity.class);
                AdsCustomStatic.showAdsAndRedirect(Main_TabActivity.this,intent1,true,false);
                close_drawer();
            }
        });
        // Ad loading is skipped when the application object has not set its static instance.
        if (WallpaperApplication.Instance != null)
            WallpaperApplication.Instance.loadAdmobAds();

        // The stored version code is parsed as an int. A missing or non-numeric value throws, the
        // exception is caught and logged, and no dialog appears. For example, a stored "21" gives
        // 21 > 20 and opens the dialog, while "20" does not.
        try {
            // Also assigns the field that show_update_dialog reads, so this must happen before
            // that dialog is built.
            sharedPreferenceManager = SharedPreferenceManager.getInstance(Main_TabActivity.this);
            String version = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_VERSION_CODE);
            int code = Integer.parseInt(version);
            if (code > 20) {
                show_update_dialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When the launch came from a notification whose extras contain full_image_url, all extras
        // are forwarded unchanged to the detail screen, which opens on top of this one.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("full_image_url")) {
                WallpaperApplication.send_flurry_event("Push_Notification", "Action", "Click");
                Intent intent1 = new Intent(Main_TabActivity.this, Activity_Wallpaper_Detail.class);
                intent1.putExtras(bundle);
                startActivity(intent1);
            }
        }

        // The auto-wallpaper settings are kept in the default preference file, separate from
        // SharedPreferenceManager.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // When the auto-changer job is pending, its settings are only logged. The interval falls
        // back to "60" when unset; a non-numeric stored value would make parseInt throw here.
        if(isJobServiceOn()) {
            Log.d("TabActivity: ","JobScheduler running " + isJobServiceOn() );
            Log.d("TabActivity: ","JobScheduler  -autowallpaper status " + sharedPref.getBoolean("auto_wallpaper_switch", false) );
            int interval = Integer.parseInt(sharedPref.getString("wallpaper_change_interval", "60"));
            Log.d("TabActivity: ","JobScheduler -interval " + interval );
        }else{
            // With no pending job, the switch is forced off so the stored setting matches the
            // scheduler. commit writes synchronously on the UI thread.
            sharedPref.edit().putBoolean("auto_wallpaper_switch", false).commit();
            Log.d("TabActivity: ","JobScheduler NOT running " + isJobServiceOn() );
        }

    }

    /**
     * Closes the drawer at the start edge. Any exception is caught and logged, so callers need no
     * checks of their own.
     */
    public void close_drawer() {
        try {
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reassigns imv_menu and attaches the toggle. The open check and both actions use
     * navigationView, so the drawer side where that view sits is what opens and closes.
     */
    private void setLinear_drwaer() {
        imv_menu = findViewById(R.id.imv_menu);
        imv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(navigationView)) {
                    drawer.closeDrawer(navigationView);
                } else {
                    drawer.openDrawer(navigationView);
                    Log.e("abc", "abc");
                }
            }
        });
    }

    /**
     * Builds four pages in tab order: Trending, Live Wallpapers, Popular, Category. Trending and
     * Popular are the same fragment class; they differ only by the show_double argument, true for
     * Trending and false for Popular.
     */
    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        fragmentNewWallpaper = new Fragment_New_Wallpaper();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_double", true);
        fragmentNewWallpaper.setArguments(bundle);
        fragment_live_wallpaper = new Fragment_Live_Wallpaper();
        fragmentPopularWallpaper = new Fragment_New_Wallpaper();
        fragment_category = new Fragment_Category();

        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("show_double", false);
        fragmentPopularWallpaper.setArguments(bundle1);

        adapter.addFragment(fragmentNewWallpaper,"Trending");
        adapter.addFragment(fragment_live_wallpaper,"Live Wallpapers");
        adapter.addFragment(fragmentPopularWallpaper,"Popular");
        adapter.addFragment(fragment_category,"Category");

        // The fields above keep direct references to the fragments given to the adapter, and
        // call_wallpaper_list later calls show_data through them.
        viewPager.setAdapter(adapter);
    }

    /**
     * Back first closes an open drawer. Otherwise it finishes the activity when on the first tab,
     * and from any other tab it jumps to tab 0 without animation.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            close_drawer();
        } else {
            if (viewPager.getCurrentItem() == 0 && !drawer.isDrawerOpen(GravityCompat.START)) {
                finish();
            } else {
                viewPager.setCurrentItem(0, false);
                // Binds the bottom bar to the pager again after the jump, so its selection follows
                // the pager.
                tab_bar.setupWithViewPager(viewPager);
            }

        }
    }

    /**
     * Returns true when write access to external storage is already granted or the API level is
     * below 23. Otherwise it asks for the permission with request code 1 and returns false; the
     * user's answer arrives later through the activity's permission callback.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                TastyToast.makeText(Main_TabActivity.this, "Please Allow this Permission...", TastyToast.LENGTH_LONG, TastyToast.INFO);
                ActivityCompat.requestPermissions(Main_TabActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Each resume reads a stored counter. When it is the text "5", the rating dialog opens and the
     * counter is reset to "1". Null or empty values are skipped by the isEmpty check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferenceManager preferenceManager = SharedPreferenceManager.getInstance(Main_TabActivity.this);
        String get_count = preferenceManager.getValueFromPref(SharedPreferenceManager.KEY_COUNT);

        if (!TextUtils.isEmpty(get_count)) {
            if (get_count.equals("5") || get_count.equals(5)) {
                showDialog();
                preferenceManager.setValueInPref(SharedPreferenceManager.KEY_COUNT, "1");
            }
        }
    }

    /**
     * Builds a new rating dialog on each call; session 1 and threshold 4 are handed to the library
     * builder. Feedback typed into the form is sent as an analytics event and acknowledged with a
     * toast.
     */
    private void showDialog() {
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .session(1)
                .threshold(4)
                .ratingBarColor(R.color.radio_color)
                .positiveButtonText("Maybe Later")
                .positiveButtonTextColor(R.color.black)
                .negativeButtonTextColor(R.color.black)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .playstoreUrl("https://play.google.com/store/apps/details?id=com.example.ultra4kwallpaper")
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {

                        WallpaperApplication.send_flurry_event("user_feedback", "feedback", "" + feedback);
                        TastyToast.makeText(Main_TabActivity.this, "Thanks For Feedback", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    }
                }).build();


        ratingDialog.show();
    }

    /**
     * The dialog is not cancelable, so back presses and outside taps leave it open; only cancel,
     * the back icon or the update button dismiss it. Its message and link come from
     * sharedPreferenceManager, which onCreate assigns before calling this.
     */
    private void show_update_dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Live_Wallpaper_DialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ask_update_app);

        ImageView imv_back = dialog.findViewById(R.id.imv_back);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_apply = dialog.findViewById(R.id.tv_apply);

        TextView tv_update = dialog.findViewById(R.id.tv_update_message);
        String message = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_VERSION_UPDATE_MSG);
        // Concatenating with an empty string shows the text "null" when no message is stored.
        tv_update.setText("" + message);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read at click time, so it reflects whatever value is stored at that
                // moment.
                String url = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_UPDATE_REDIRECT_LINK);

                Uri uri = Uri.parse(url);

                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // The first attempt opens the link as a separate, history-free task. If no
                // activity accepts it, a plain view intent without these flags is tried; if none
                // accepts that either, nothing opens.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }

                // Dismissed whether or not an activity opened.
                dialog.dismiss();
            }
        });

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Both fetches run one after the other in doInBackground, and all list appends happen on that
     * worker thread. Fragments are updated only in onPostExecute, on the UI thread.
     */
    private class call_wallpaper_list extends AsyncTask<String, String, String> {
        String responsestr;   //Declare as instance variable
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The spinner is shown before the worker starts. onPostExecute hides it only when the
            // activity is not finishing.
            pb_wallpaper.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Each fetch is skipped if the activity is finishing. The check is repeated, so a
            // finish during the first fetch also skips the second.
            if (!isFinishing()) {

                String wallpaper_url_call = "https://wallpapers.example/api/get_random_wallpapers.php";
                Log.e("wallpaper_url : ", wallpaper_url_call);

                // Common.callAPI performs the request. Its string is parsed directly, so an
                // unparsable response lands in the catch below.
                responsestr = Common.callAPI(Main_TabActivity.this, wallpaper_url_call);
                Log.i("res_wallpaper", "res_wallpaper :" + responsestr);

                try {

                    // Records category names already seen, so package_cats gets one entry per
                    // name, taken from the first wallpaper with that name. For example, categories
                    // A, B, A give two entries: A from item 0 and B from item 1.
                    ArrayList<String> contain_cat_list = new ArrayList<>();

                    JSONObject jObj = new JSONObject(responsestr);
                    JSONArray list = jObj.getJSONArray("list");

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = list.getJSONObject(i);

                        String fullImageURL = object.getString("full_img");
                        String thumbImageURL = object.getString("thumb_img");
                        String catname = object.getString("cat_name");

                        Package_Wallpaper wallpaper = new Package_Wallpaper(fullImageURL, thumbImageURL, catname);
                        // Items parsed before a failing entry stay in the list, because the catch
                        // below does not remove them.
                        package_wallpapers.add(wallpaper);

                        if (!contain_cat_list.contains(catname)) {
                            wallpaper = new Package_Wallpaper(fullImageURL, thumbImageURL, catname);
                            package_cats.add(wallpaper);
                            contain_cat_list.add(catname);
                        }
                    }
                    // Based on the JSON length. It lines up with package_wallpapers only because
                    // that list starts empty and any failing item jumps to the catch before this
                    // line.
                    int mid = list.length() / 2;
                    // The popular list copies the second half, from the middle index to the end:
                    // with 10 items mid is 5 and the copy holds indices 5 to 9.
                    package_wallpapers_pop = new ArrayList<>(package_wallpapers.subList(mid, package_wallpapers.size()));
                    // Shuffled so the Popular tab does not follow the response order.
                    Collections.shuffle(package_wallpapers_pop);

                    WallpaperApplication.send_flurry_event("Main_Screen", "wall_api_call", "1");
                    SharedPreferenceManager sp = SharedPreferenceManager.getInstance(Main_TabActivity.this);
                    // Saved only after the whole list parsed, so a failed parse leaves the
                    // previously stored response in place.
                    sp.setValueInPref(SharedPreferenceManager.KEY_WALLPAPER_RESPONSE, responsestr);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed call is recorded with "0"; a successful one sends "1" above.
                    WallpaperApplication.send_flurry_event("Main_Screen", "wall_api_call", "0");
                }
            }
            if (!isFinishing()) {

                String wallpaper_url_call = "https://wallpapers.example/api/get_live_wallpapers.php";
                Log.e("live_wallpaper_url : ", wallpaper_url_call);

                // responsestr is overwritten here, so from now on it holds the live-list response,
                // and onPostExecute logs that one.
                responsestr = Common.callAPI(Main_TabActivity.this, wallpaper_url_call);
                Log.i("res_live_wallpaper", "res_live_wallpaper :" + responsestr);

                try {
                    JSONObject jObj = new JSONObject(responsestr);
                    JSONArray list = jObj.getJSONArray("list");

                    // Each live entry needs video_path and thumb_img. A missing key ends the loop,
                    // and entries added before it are kept.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = list.getJSONObject(i);

                        String video_url = object.getString("video_path");
                        String image_url = object.getString("thumb_img");

                        Package_Live_Wallpaper wallpaper = new Package_Live_Wallpaper(video_url, image_url);
                        package_live_wallpapers.add(wallpaper);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The return value is not used; the data travels through the activity's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i("res_wallpaper", "res_wallpaper : " + responsestr);
            // When the activity is finishing, the spinner is left as it is and no fragment is
            // updated.
            if (!isFinishing()) {

                pb_wallpaper.setVisibility(View.GONE);
                // Each fragment receives its own list. The null checks cover the fragment fields
                // before setupViewPager has assigned them.
                if (fragmentNewWallpaper != null) {
                    fragmentNewWallpaper.show_data(package_wallpapers);
                }
                if (fragmentPopularWallpaper != null) {
                    fragmentPopularWallpaper.show_data(package_wallpapers_pop);
                }
                if (fragment_live_wallpaper != null) {
                    fragment_live_wallpaper.show_data(package_live_wallpapers);
                }
                if (fragment_category != null) {
                    fragment_category.show_data(package_cats);
                }
            }

        }
    }

    /**
     * Fetches only the live list in the background and parses it in onPostExecute, on the UI
     * thread. It then refreshes all four fragments with whatever the shared lists currently hold.
     */
    private class data_live_wallpaper extends AsyncTask<String, String, String> {
        String responsestr;   //Declare as instance variable
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            pb_wallpaper.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String wallpaper_url_call = "https://wallpapers.example/api/get_live_wallpapers.php";
            Log.e("live_wallpaper_url : ", wallpaper_url_call);

            responsestr = Common.callAPI(Main_TabActivity.this, wallpaper_url_call);

            Log.i("res_live_wallpaper", "res_live_wallpaper :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Parsing runs on the UI thread here. There is no isFinishing check before the
                // views and fragments are updated.
                JSONObject jObj = new JSONObject(responsestr);
                JSONArray list = jObj.getJSONArray("list");

                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);

                    String video_url = object.getString("video_path");
                    String image_url = object.getString("thumb_img");

                    Package_Live_Wallpaper wallpaper = new Package_Live_Wallpaper(video_url, image_url);
                    package_live_wallpapers.add(wallpaper);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Hidden even when parsing failed, since this line comes after the catch.
            pb_wallpaper.setVisibility(View.GONE);
            if (fragmentNewWallpaper != null) {
                fragmentNewWallpaper.show_data(package_wallpapers);
            }
            if (fragmentPopularWallpaper != null) {
                fragmentPopularWallpaper.show_data(package_wallpapers_pop);
            }
            if (fragment_live_wallpaper != null) {
                fragment_live_wallpaper.show_data(package_live_wallpapers);
            }
            if (fragment_category != null) {
                fragment_category.show_data(package_cats);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so Instance does not keep pointing at a destroyed activity.
        Instance = null;
    }

    /**
     * The id compared against pending scheduler jobs to detect the auto-wallpaper job.
     */
    int jobId = 4343;

   /**
    * Scans this app's pending jobs for jobId. It returns true on the first match and false when no
    * pending job carries that id.
    */
   public boolean isJobServiceOn ( ) {
       JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE );

       boolean hasBeenScheduled = false ;

       for ( JobInfo jobInfo : scheduler.getAllPendingJobs() ) {
           if ( jobInfo.getId() == jobId ) {
               hasBeenScheduled = true ;
               break ;
           }
       }

      return hasBeenScheduled;
    }
    /**
     * Empty body; calling it has no effect.
     */
    public void get_token() {
    }
}

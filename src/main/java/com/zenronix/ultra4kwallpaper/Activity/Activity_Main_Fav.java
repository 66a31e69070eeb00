/*
 * Shows the user's favourites in a two-page ViewPager, one page for still wallpapers and one for
 * live wallpapers, with the AnimatedBottomBar bound to the pager as its tab bar. onCreate wires
 * the bar and a page listener, then calls setupViewPager to install the adapter. It then reads the
 * liked wallpapers from DatabaseHandler and requests a banner ad only when that list has at least
 * one row. The static Instance refers to the running activity from onCreate until onDestroy.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.zenronix.ultra4kwallpaper.Adapter.ViewPagerAdapter;
import com.zenronix.ultra4kwallpaper.Data_Like_Wallpapers;
import com.zenronix.ultra4kwallpaper.DatabaseHandler;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_Fav_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_Fav_Wallpaper;
import com.zenronix.ultra4kwallpaper.R;

import java.util.ArrayList;

import nl.joery.animatedbottombar.AnimatedBottomBar;

public class Activity_Main_Fav extends AdBaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
     * is alive.
     */
    public static Activity_Main_Fav Instance = null;

    private ViewPager viewPager;

    AnimatedBottomBar tab_bar;

    Fragment_Fav_Wallpaper fragment_fav_wallpaper;
    Fragment_Fav_Live_Wallpaper fragment_fav_live_wallpaper;

    DatabaseHandler databaseHandler;
    ArrayList<Data_Like_Wallpapers> data_like_wallpapers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fav);
        Instance = this;

        tab_bar = findViewById(R.id.tab_bar);


        viewPager = findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments attached while the other page is
        // on screen.
        viewPager.setOffscreenPageLimit(2);
        tab_bar.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-applies the selected position with smoothScroll false.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        setupViewPager(viewPager);


        databaseHandler = new DatabaseHandler(this);
        // A null or empty result leaves the ad view unloaded, so the banner appears only once
        // something has been liked.
        data_like_wallpapers = databaseHandler.get_data_like_wallpaper();
        if (data_like_wallpapers != null && data_like_wallpapers.size() > 0 ) {
            load_banner_ads(findViewById(R.id.adView), Activity_Main_Fav.this);
        }



        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }



    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The two fragments are kept in fields as well as handed to the adapter.
        fragment_fav_wallpaper = new Fragment_Fav_Wallpaper();
        fragment_fav_live_wallpaper = new Fragment_Fav_Live_Wallpaper();


        adapter.addFragment(fragment_fav_wallpaper, "Wallpaper");
        adapter.addFragment(fragment_fav_live_wallpaper, "Live Wallpaper");


        viewPager.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference keeps the finished activity from staying reachable through
        // it.
        Instance = null;
    }

}

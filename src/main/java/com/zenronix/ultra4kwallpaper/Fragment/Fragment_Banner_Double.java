/*
 * Shows a banner that leads to the double-wallpaper screen. Each tap raises a visit count stored
 * in shared preferences, passes the launch intent to AdsCustomStatic, which carries out the
 * redirect, and records an analytics event.
 */
package com.zenronix.ultra4kwallpaper.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Double_Wallpapers;
import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.R;

public class Fragment_Banner_Double extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.banner_double_wallpaper, container, false);
        RelativeLayout rl_banner_double = view.findViewById(R.id.rl_banner_double);

        // The listener sits on the whole banner layout, so a tap anywhere on it counts.
        rl_banner_double.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferenceManager preferenceManager = SharedPreferenceManager.getInstance(getActivity());

                // The count is stored as text: missing or empty gives "1", and "4" gives "5";
                // stored text that is not a number makes Integer.parseInt throw.
                String countHome = preferenceManager.getValueFromPref(SharedPreferenceManager.KEY_COUNT);
                String value = (TextUtils.isEmpty(countHome)) ? "1" :
                        String.valueOf(Integer.parseInt(countHome) + 1);
                preferenceManager.setValueInPref(SharedPreferenceManager.KEY_COUNT, value);

                Intent intent = new Intent(getActivity(), Activity_Double_Wallpapers.class);
                // The activity is not started here; the intent goes to AdsCustomStatic, which
                // handles the redirect.
                AdsCustomStatic.showAdsAndRedirect(getActivity(), intent, true,false);
                // Records the tap as an event tagged with the screen and the banner name.
                WallpaperApplication.send_flurry_event("Main_Screen","home_double_banner","1");
            }
        });
        return view;
    }
}

/*
 * Shows the edge-lighting banner with gradient-painted title texts and opens Edge_MainActivity on
 * tap. Before launching, it writes a set of starting edge settings to shared preferences, but only
 * while one of those settings still reads 0. It then counts the visit in the same way as the other
 * banners, passes the intent to AdsCustomStatic and records an analytics event.
 */
package com.zenronix.ultra4kwallpaper.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Edge.Edge_MainActivity;
import com.zenronix.ultra4kwallpaper.R;

public class Fragment_Banner_Edge extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.banner_edge, container, false);
        RelativeLayout rl_banner_edge = view.findViewById(R.id.rl_banner_edge);
        TextView tv_main = view.findViewById(R.id.tv_main);
        TextView tv_sub = view.findViewById(R.id.tv_sub);

        // Vertical gradient from y 0 to y 50 pixels in the text's own coordinates; null positions
        // spread the two colors evenly, and CLAMP keeps the second color for glyph parts below 50.
        Shader textShader=new LinearGradient(0, 0, 0, 50,
                new int[]{Color.parseColor("#FF005B") ,
                        Color.parseColor("#FFE53B")},
                null, Shader.TileMode.CLAMP);

        // Setting the shader on the TextView's paint colors the glyphs themselves, not the view's
        // background.
        tv_main.getPaint().setShader(textShader);

        // Same geometry as the title gradient, with a different color pair for the subtitle.
        Shader textShader2=new LinearGradient(0, 0, 0, 50,
                new int[]{ Color.parseColor("#FF01B3"),
                        Color.parseColor("#FFBE0B")},
                null, Shader.TileMode.CLAMP);
        tv_sub.getPaint().setShader(textShader2);

        rl_banner_edge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferenceManager preferenceManager = SharedPreferenceManager.getInstance(getActivity());
                // The seeding block runs only while this key reads 0. The block itself writes 50
                // to this key, so later taps skip it and keep any values changed since.
                if (preferenceManager.getValueFromPref_int("imagedesaturationunlocked")==0){

                    // Starting values: cycle speed, border sizes for both screens, corner radii,
                    // and notch width, height, radii and fullness; the notch is turned on and the
                    // image off.
                    preferenceManager.setValueInPref_int("cyclespeed",10);
                    preferenceManager.setValueInPref_int("bordersize",20);
                    preferenceManager.setValueInPref_int("bordersizelockscreen",20);
                    preferenceManager.setValueInPref_int("radiusbottom",76);
                    preferenceManager.setValueInPref_int("radiustop",96);
                    preferenceManager.setValueInPref_boolean("enablenotch",true);
                    preferenceManager.setValueInPref_boolean("enableimage",false);
                    preferenceManager.setValueInPref_int("notchwidth",158);
                    preferenceManager.setValueInPref_int("notchheight",80);
                    preferenceManager.setValueInPref_int("notchradiustop",28);
                    preferenceManager.setValueInPref_int("notchradiusbottom",50);
                    preferenceManager.setValueInPref_int("notchfullnessbottom",82);
                    // Image visibility and desaturation are set separately for the locked and
                    // unlocked states.
                    preferenceManager.setValueInPref_int("imagevisibilitylocked",50);
                    preferenceManager.setValueInPref_int("imagevisibilityunlocked",100);
                    preferenceManager.setValueInPref_int("imagedesaturationlocked",0);
                    // This write to the guard key makes the check above false from now on.
                    preferenceManager.setValueInPref_int("imagedesaturationunlocked",50);
                    preferenceManager.setValueInPref_int("selected_color",0);

                }

                // Same counting rule as the double banner: missing or empty gives "1", otherwise
                // the stored number plus one.
                String countHome = preferenceManager.getValueFromPref(SharedPreferenceManager.KEY_COUNT);
                String value = (TextUtils.isEmpty(countHome)) ? "1" :
                        String.valueOf(Integer.parseInt(countHome) + 1);
                preferenceManager.setValueInPref(SharedPreferenceManager.KEY_COUNT, value);

                Intent intent = new Intent(getActivity(), Edge_MainActivity.class);
                // The intent is handed to AdsCustomStatic instead of being started directly.
                AdsCustomStatic.showAdsAndRedirect(getActivity(), intent, true,false);
                // Records the tap as an event tagged with the screen and the banner name.
                WallpaperApplication.send_flurry_event("Main_Screen","home_edge_banner","1");
            }
        });
        return view;
    }
}

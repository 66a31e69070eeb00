/*
 * Lets the user edit edge-lighting settings on a scratch copy and keeps the edits only once the
 * edge live wallpaper is actually in use. onCreate first copies each setting into a matching
 * "_temp" key through saveInTemp. The seek bars, the two switches and the color grid then read and
 * write only those temp keys. The apply button opens the system live wallpaper chooser for
 * EdgeLightService with request code 200, and onActivityResult copies the temp keys back through
 * saveInOriginal when that chooser succeeds, or when it reports cancel while the edge wallpaper
 * has newly become active. Request code 1 handles the image chooser and hands the picked Uri to
 * Activity_Crop.
 */
package com.zenronix.ultra4kwallpaper.Edge;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.Tools;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Package.Edge_Color_Package;
import com.zenronix.ultra4kwallpaper.R;
import com.zenronix.ultra4kwallpaper.Services.EdgeLightService;

import java.util.ArrayList;

public class Edge_MainActivity extends Activity {

    Button btn_apply;
    RecyclerView rv_color_list;
    GridLayoutManager layoutManager;
    Adapter_Color adapter_color;
    /**
     * Index into Constants.COLOR_ARRAY_LIST_DISPLAY of the highlighted swatch. The adapter reads
     * it when binding rows and sets it when a swatch is tapped.
     */
    int selected_position = 0;
    private WallpaperInfo old_info;
    LinearLayout ll_notch_setting;
    LinearLayout ll_bg_img_setting;
    TextView setBgImage;

    SharedPreferenceManager sharedPreferenceManager;

    /**
     * Copies every edge setting into its "_temp" twin, so changes made on this screen stay apart
     * from the real keys until saveInOriginal runs. It also assigns the sharedPreferenceManager
     * field, which saveInOriginal, bindSeekBarToPref and every listener use without assigning it
     * themselves.
     */
    public void saveInTemp()
    {
        sharedPreferenceManager = SharedPreferenceManager.getInstance(Edge_MainActivity.this);
        sharedPreferenceManager.setValueInPref_int("cyclespeed_temp", sharedPreferenceManager.getValueFromPref_int("cyclespeed"));
        sharedPreferenceManager.setValueInPref_int("bordersize_temp", sharedPreferenceManager.getValueFromPref_int("bordersize"));
        sharedPreferenceManager.setValueInPref_int("bordersizelockscreen_temp", sharedPreferenceManager.getValueFromPref_int("bordersizelockscreen"));
        sharedPreferenceManager.setValueInPref_int("radiusbottom_temp", sharedPreferenceManager.getValueFromPref_int("radiusbottom"));
        sharedPreferenceManager.setValueInPref_int("radiustop_temp", sharedPreferenceManager.getValueFromPref_int("radiustop"));
        sharedPreferenceManager.setValueInPref_int("selected_color_temp", sharedPreferenceManager.getValueFromPref_int("selected_color"));
        sharedPreferenceManager.setValueInPref_int("notchwidth_temp", sharedPreferenceManager.getValueFromPref_int("notchwidth"));
        sharedPreferenceManager.setValueInPref_int("notchheight_temp", sharedPreferenceManager.getValueFromPref_int("notchheight"));
        sharedPreferenceManager.setValueInPref_int("notchradiustop_temp", sharedPreferenceManager.getValueFromPref_int("notchradiustop"));
        sharedPreferenceManager.setValueInPref_int("notchradiusbottom_temp", sharedPreferenceManager.getValueFromPref_int("notchradiusbottom"));
        sharedPreferenceManager.setValueInPref_int("notchfullnessbottom_temp", sharedPreferenceManager.getValueFromPref_int("notchfullnessbottom"));
        sharedPreferenceManager.setValueInPref_int("imagevisibilitylocked_temp", sharedPreferenceManager.getValueFromPref_int("imagevisibilitylocked"));
        sharedPreferenceManager.setValueInPref_int("imagevisibilityunlocked_temp", sharedPreferenceManager.getValueFromPref_int("imagevisibilityunlocked"));
        sharedPreferenceManager.setValueInPref_int("imagedesaturationlocked_temp", sharedPreferenceManager.getValueFromPref_int("imagedesaturationlocked"));
        sharedPreferenceManager.setValueInPref_int("imagedesaturationunlocked_temp", sharedPreferenceManager.getValueFromPref_int("imagedesaturationunlocked"));
        sharedPreferenceManager.setValueInPref_boolean("enablenotch_temp", sharedPreferenceManager.getValueFromPref_boolean("enablenotch"));
        sharedPreferenceManager.setValueInPref_boolean("enableimage_temp", sharedPreferenceManager.getValueFromPref_boolean("enableimage"));
    }
    /**
     * Reverse of saveInTemp over the same keys. A key added to one method must be added to the
     * other, or its edits are either never kept or never loaded. Needs sharedPreferenceManager to
     * have been set by saveInTemp first.
     */
    public void saveInOriginal()
    {
        sharedPreferenceManager.setValueInPref_int("cyclespeed", sharedPreferenceManager.getValueFromPref_int("cyclespeed_temp"));
        sharedPreferenceManager.setValueInPref_int("bordersize", sharedPreferenceManager.getValueFromPref_int("bordersize_temp"));
        sharedPreferenceManager.setValueInPref_int("bordersizelockscreen", sharedPreferenceManager.getValueFromPref_int("bordersizelockscreen_temp"));
        sharedPreferenceManager.setValueInPref_int("radiusbottom", sharedPreferenceManager.getValueFromPref_int("radiusbottom_temp"));
        sharedPreferenceManager.setValueInPref_int("radiustop", sharedPreferenceManager.getValueFromPref_int("radiustop_temp"));
        sharedPreferenceManager.setValueInPref_int("selected_color", sharedPreferenceManager.getValueFromPref_int("selected_color_temp"));
        sharedPreferenceManager.setValueInPref_int("notchwidth", sharedPreferenceManager.getValueFromPref_int("notchwidth_temp"));
        sharedPreferenceManager.setValueInPref_int("notchheight", sharedPreferenceManager.getValueFromPref_int("notchheight_temp"));
        sharedPreferenceManager.setValueInPref_int("notchradiustop", sharedPreferenceManager.getValueFromPref_int("notchradiustop_temp"));
        sharedPreferenceManager.setValueInPref_int("notchradiusbottom", sharedPreferenceManager.getValueFromPref_int("notchradiusbottom_temp"));
        sharedPreferenceManager.setValueInPref_int("notchfullnessbottom", sharedPreferenceManager.getValueFromPref_int("notchfullnessbottom_temp"));
        sharedPreferenceManager.setValueInPref_int("imagevisibilitylocked", sharedPreferenceManager.getValueFromPref_int("imagevisibilitylocked_temp"));
        sharedPreferenceManager.setValueInPref_int("imagevisibilityunlocked", sharedPreferenceManager.getValueFromPref_int("imagevisibilityunlocked_temp"));
        sharedPreferenceManager.setValueInPref_int("imagedesaturationlocked", sharedPreferenceManager.getValueFromPref_int("imagedesaturationlocked_temp"));
        sharedPreferenceManager.setValueInPref_int("imagedesaturationunlocked", sharedPreferenceManager.getValueFromPref_int("imagedesaturationunlocked_temp"));
        sharedPreferenceManager.setValueInPref_boolean("enablenotch", sharedPreferenceManager.getValueFromPref_boolean("enablenotch_temp"));
        boolean enable_image =  sharedPreferenceManager.getValueFromPref_boolean("enableimage_temp");
        sharedPreferenceManager.setValueInPref_boolean("enableimage", enable_image);
        // hasnewimage is only ever set to true here. For example, enableimage_temp true gives
        // enableimage true and hasnewimage true, while false gives enableimage false and leaves
        // hasnewimage as it was.
        if (enable_image)
        {
            sharedPreferenceManager.setValueInPref_boolean("hasnewimage", enable_image);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before anything else that touches sharedPreferenceManager, because this call
        // creates it. It also reloads the temp keys from the real ones on each creation, so edits
        // left unapplied in an earlier visit are dropped.
        saveInTemp();
        setContentView(R.layout.edge_activity_main);

        Tools.transparentStatusBarNavigation(this);

        btn_apply = findViewById(R.id.btn_apply);
        ll_notch_setting = findViewById(R.id.ll_notch_setting);
        ll_bg_img_setting = findViewById(R.id.ll_bg_img_setting);
        setBgImage = findViewById(R.id.change_bg_image);

        rv_color_list = findViewById(R.id.rv_color_list);
        rv_color_list.setHasFixedSize(true);
        // Five swatches per row.
        layoutManager = new GridLayoutManager(Edge_MainActivity.this,5);
        rv_color_list.setLayoutManager(layoutManager);
        // The adapter is an inner class, so it shares selected_position and
        // sharedPreferenceManager with the activity rather than holding copies.
        adapter_color = new Adapter_Color(Edge_MainActivity.this, Constants.COLOR_ARRAY_LIST_DISPLAY);
        rv_color_list.setAdapter(adapter_color);

        selected_position = sharedPreferenceManager.getValueFromPref_int("selected_color_temp");
        // A negative stored index falls back to the first swatch. Only the lower bound is checked
        // here.
        if (selected_position<0) { selected_position = 0; }

        // Each binding shows the stored temp value and writes every later slider change back to
        // that same temp key.
        bindSeekBarToPref(R.id.sb_animation_speed, "cyclespeed", "cyclespeed_temp");
        bindSeekBarToPref(R.id.sb_border_size, "bordersize", "bordersize_temp");
        bindSeekBarToPref(R.id.sb_border_size_lockscreen, "bordersizelockscreen", "bordersizelockscreen_temp");
        bindSeekBarToPref(R.id.sb_border_radius_bottom, "radiusbottom", "radiusbottom_temp");
        bindSeekBarToPref(R.id.sb_border_radius_top, "radiustop", "radiustop_temp");

        bindSeekBarToPref(R.id.seekBarNotchWidth, "notchwidth", "notchwidth_temp");
        bindSeekBarToPref(R.id.seekBarNotchHeight, "notchheight", "notchheight_temp");
        bindSeekBarToPref(R.id.seekBarNotchRadiusTop, "notchradiustop", "notchradiustop_temp");
        bindSeekBarToPref(R.id.seekBarNotchRadiusBottom, "notchradiusbottom", "notchradiusbottom_temp");
        bindSeekBarToPref(R.id.seekBarNotchFullness, "notchfullnessbottom", "notchfullnessbottom_temp");

        bindSeekBarToPref(R.id.sb_visibility_locked, "imagevisibilitylocked", "imagevisibilitylocked_temp");
        bindSeekBarToPref(R.id.sb_visibility_unlocked, "imagevisibilityunlocked", "imagevisibilityunlocked_temp");
        bindSeekBarToPref(R.id.sb_desaturation_locked, "imagedesaturationlocked", "imagedesaturationlocked_temp");
        bindSeekBarToPref(R.id.sb_desaturation_unlocked, "imagedesaturationunlocked", "imagedesaturationunlocked_temp");

        SwitchCompat switch_notch = findViewById(R.id.switch_notch);
        // The checked state is set before the listener is attached, so loading it does not write
        // the preference back. That is also why panel visibility is set by hand just below.
        switch_notch.setChecked(sharedPreferenceManager.getValueFromPref_boolean("enablenotch_temp"));
        if(switch_notch.isChecked()) {
            ll_notch_setting.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_notch_setting.setVisibility(View.GONE);
        }
        switch_notch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferenceManager.setValueInPref_boolean("enablenotch_temp", isChecked);
                if (isChecked) {
                    ll_notch_setting.setVisibility(View.VISIBLE);
                }
                else
                {
                    ll_notch_setting.setVisibility(View.GONE);
                }
            }
        });

        SwitchCompat switch_bg_image = findViewById(R.id.switch_bg_Image);
        switch_bg_image.setChecked(sharedPreferenceManager.getValueFromPref_boolean("enableimage_temp"));
        if(switch_bg_image.isChecked()) {
            ll_bg_img_setting.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_bg_img_setting.setVisibility(View.GONE);
        }
        switch_bg_image.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_bg_img_setting.setVisibility(View.VISIBLE);
                }
                else
                {
                    ll_bg_img_setting.setVisibility(View.GONE);
                }
                // Turning the switch on while no image file is stored opens the image chooser and
                // does not write enableimage_temp. The temp value is written only when an image
                // already exists, or when the switch is turned off.
                if (isChecked) {
                    ImageProvider provider = new ImageProvider();
                    if (!provider.hasImage(Edge_MainActivity.this)) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select image"), 1);
                        Toast.makeText(Edge_MainActivity.this, "Please select an image first.", Toast.LENGTH_LONG).show();
                    } else {
                        sharedPreferenceManager.setValueInPref_boolean("enableimage_temp", isChecked);
                    }
                } else {
                    sharedPreferenceManager.setValueInPref_boolean("enableimage_temp", isChecked);
                }
            }
        });
        
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens with EdgeLightService preselected. Its result arrives in
                // onActivityResult under request code 200.
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(Edge_MainActivity.this, EdgeLightService.class));
                startActivityForResult(intent, 200);
                // The analytics event fires when the chooser opens, whatever the user then does
                // there.
                WallpaperApplication.send_flurry_event("EdgeLight", "action", "SetEdge");

            }
        });

        setBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Uses request code 1, the same as the image switch, so both routes end in
                // Activity_Crop.
                Edge_MainActivity.this.startActivityForResult(Intent.createChooser(intent, "Select image"), 1);
            }
        });

        // The previous wallpaper is kept so the cancel path can tell whether the edge wallpaper
        // was newly set. If this fails, old_info stays null as for a still image.
        try {
            this.old_info = WallpaperManager.getInstance(this).getWallpaperInfo();
        } catch (Exception unused) {
        }

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen and system bar edges.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    /**
     * Stores raw SeekBar progress, so the range each setting can take is whatever maximum the
     * layout gives that bar. Only pref_temp is read or written here.
     */
    private void bindSeekBarToPref(int seekBarId, final String pref, final String pref_temp) {
        SeekBar seekBar = findViewById(seekBarId);
        // Setting progress before the listener exists keeps this initial load from triggering a
        // write.
        seekBar.setProgress(sharedPreferenceManager.getValueFromPref_int(pref_temp));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes on every change, whether or not it came from the user.
                sharedPreferenceManager.setValueInPref_int(pref_temp, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_OK)
            {
                // A successful chooser result commits the temp values as they are at that moment.
                saveInOriginal();
                return;
            }
            else if (resultCode == RESULT_CANCELED)
            {
                // The picker may report cancel even though the edge wallpaper was applied
                try {
                    WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();
                    // A null WallpaperInfo means no live wallpaper is active, so nothing is
                    // committed.
                    if (info==null) {
                        return;
                    }
                    // For a top-level class the canonical name equals the name that getClassName
                    // returns, so this detects that EdgeLightService is the active wallpaper.
                    if (info.getComponent().getClassName().equals(EdgeLightService.class.getCanonicalName())) {
                        if (info != null)
                        {
                            // Saves only if the current one is EdgeLightService and the one before
                            // was none or another. If the edge wallpaper was already active, a
                            // cancelled re-apply saves nothing.
                            if (this.old_info == null || !this.old_info.getComponent().getClassName().equals(info.getComponent().getClassName())) {
                                saveInOriginal();
                            }
                        }
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    // Any failure while querying the wallpaper is swallowed, and the temp edits
                    // stay uncommitted.
                    return;
                }
            } else {
                return;
            }
        }
        if (requestCode == 1) {
            if (resultCode == this.RESULT_OK) {
                // The picked Uri goes to Activity_Crop through a static field that must be set
                // before that activity starts. A cancelled pick leaves the field and screen as
                // they were.
                Activity_Crop.uri = data.getData();

                startActivity(new Intent(this, Activity_Crop.class));
            }

            return;
        }
    }


    /**
     * A non-static inner adapter, so a tap changes the activity's own selected_position and writes
     * selected_color_temp through the activity's preference manager.
     */
    public class Adapter_Color extends RecyclerView.Adapter<Adapter_Color.ViewHolder> {

        private Context context;
        ArrayList<Edge_Color_Package> package_color;
        boolean showingFirst = false;

        public Adapter_Color(Context context, ArrayList<Edge_Color_Package> package_color) {
            this.context = context;
            this.package_color = package_color;
        }

        @Override
        public int getItemCount() {
            return package_color.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edge_item_color, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.itemView.setTag(package_color.get(position));
            final Edge_Color_Package package_obj = package_color.get(position);

            // Builds each swatch as a top-to-bottom gradient of the package's colorList. A 140 px
            // corner radius rounds it into a pill or circle, depending on the view size.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    package_obj.colorList);
            gradient.setCornerRadius(140f);
            holder.imv_color.setImageDrawable(gradient);

            // The selection ring is drawn as the ImageView background behind the gradient. Other
            // rows clear it to transparent, because recycled holders may still carry the ring.
            if (selected_position == position) {
                holder.imv_color.setBackground(getResources().getDrawable(R.drawable.white_ic_circle));
            } else {
                holder.imv_color.setBackgroundColor(Color.TRANSPARENT);
            }

            holder.imv_color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with swatch 0 selected, a tap on position 3 sets selected_position
                    // to 3. Rebinding all rows then removes the ring from row 0 and draws it on
                    // row 3, and 3 is stored in selected_color_temp until apply commits it to
                    // selected_color.
                    selected_position = position;
                    // The whole list is rebound because both the old and the new selected rows
                    // must be redrawn, and only the new position is known here.
                    Adapter_Color.this.notifyDataSetChanged();

                    sharedPreferenceManager.setValueInPref_int("selected_color_temp", selected_position);
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imv_color;

            public ViewHolder(View itemView) {
                super(itemView);

                imv_color = itemView.findViewById(R.id.imv_color);
            }
        }

    }

}

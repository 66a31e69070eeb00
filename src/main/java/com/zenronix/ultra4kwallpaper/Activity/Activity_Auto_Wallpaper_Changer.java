/*
 * Lists the image files found in a fixed download folder in a three-column grid, lets the user
 * delete them, and configures a repeating wallpaper-change alarm. Turning the switch only stores
 * "true" or "false" under KEY_ENABLE_DISABLE. The alarm is scheduled or cancelled through
 * AppAlarmManager only when Apply is pressed, which also turns the chosen spinner label into
 * minutes. The scan result image_files is shared by the activity and its inner adapter. After each
 * delete the list is replaced and the adapter is notified. The stored label and the action string
 * are the same values that AutoStart reads back after a reboot.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenronix.ultra4kwallpaper.AlarmManager.AppAlarmManager;
import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;
import java.util.ArrayList;

public class Activity_Auto_Wallpaper_Changer extends AdBaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static Activity_Auto_Wallpaper_Changer Instance = null;
    /**
     * Cancellation matches on this action text, and AutoStart repeats the same literal, so the two
     * strings must stay identical.
     */
    public static String ACTION_APP_ALARM_NOTIFICATION = "com.app.4khdwallpaper.ALARM_AUTO_CHANGER";

    Adapter_Download_Image adapter_download_image;
    GridLayoutManager layoutManager;
    RecyclerView rv_download;
    /**
     * Filled only by getListFiles, so every element is a File even though the list is typed as
     * Object; the inner adapter indexes it directly by position.
     */
    ArrayList<Object> image_files;
    LinearLayout ll_work;
    String Location_Download_Wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_my_download);
        Instance = Activity_Auto_Wallpaper_Changer.this;
        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(Activity_Auto_Wallpaper_Changer.this);

        // This folder decides both what the grid shows and whether Apply is allowed to schedule
        // anything.
        Location_Download_Wallpaper = "/storage/emulated/0/Download/Ultra-4k-Wallpapers/";

        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout ll_interval = findViewById(R.id.ll_interval);
        ll_interval.setVisibility(View.VISIBLE);

        final Spinner spn_time_interval = findViewById(R.id.spn_time_interval);
        // These labels are stored under KEY_INTERVAL and parsed back by exact text here and in
        // AutoStart, so renaming one changes the minutes it maps to.
        String[] arr_time = {"5 Minutes", "10 Minutes", "15 Minutes", "30 Minutes", "1 Hours", "2 Hours", "6 Hours", "12 Hours"};
        final ArrayAdapter adapter = new ArrayAdapter(Activity_Auto_Wallpaper_Changer.this, R.layout.spinner_text, arr_time);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spn_time_interval.setAdapter(adapter);

        final Switch aSwitch = findViewById(R.id.switch1);
        TextView tv_apply = findViewById(R.id.tv_apply);

        rv_download = findViewById(R.id.rv_double_wallpaper);
        rv_download.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(Activity_Auto_Wallpaper_Changer.this, 3);
        rv_download.setLayoutManager(layoutManager);

        // The scan has to finish before the adapter is attached, because getItemCount reads
        // image_files straight away.
        image_files = getListFiles(new File(Location_Download_Wallpaper));
        AdsCustomStatic.getInstance();

        adapter_download_image = new Adapter_Download_Image(Activity_Auto_Wallpaper_Changer.this);
        rv_download.setAdapter(adapter_download_image);

        final LinearLayout ll_how_it_work = findViewById(R.id.ll_how_it_work);
        Button btn_how_it_works = findViewById(R.id.btn_how_it_works);

        // When the folder holds at least one image, the banner loads and the help panel is hidden;
        // with an empty folder the help stays visible and no banner is requested.
        if (image_files != null && image_files.size() > 0) {
            load_banner_ads(findViewById(R.id.adView), Activity_Auto_Wallpaper_Changer.this);
            ll_how_it_work.setVisibility(View.GONE);
        }

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("Auto Wallpaper Changer");

        // If the preference has never been written, the value is empty and the switch keeps the
        // checked state from the layout.
        String str_enable_disable = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_ENABLE_DISABLE);
        if (!TextUtils.isEmpty(str_enable_disable)) {
            if (str_enable_disable.equals("true") || str_enable_disable.equals(true)) {
                aSwitch.setChecked(true);
            } else {
                aSwitch.setChecked(false);
            }
        }


        // Toggling only saves the flag; the alarm itself is scheduled or cancelled when Apply is
        // pressed.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_ENABLE_DISABLE, "true");
                } else {
                    sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_ENABLE_DISABLE, "false");
                }
            }
        });

        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_time = spn_time_interval.getSelectedItem() + "";
                // Stays at 5 if the label text is empty.
                int minutes = 5;
                // Needs at least two images (size > 1). With zero or one image, the error branch
                // runs and the feature is switched off.
                if (image_files != null && image_files.size() > 1) {
                    if (!TextUtils.isEmpty(str_time)) {
                        if (str_time.equals("5 Minutes")) {
                            minutes = 5;
                        } else if (str_time.equals("10 Minutes")) {
                            minutes = 10;
                        } else if (str_time.equals("15 Minutes")) {
                            minutes = 15;
                        } else if (str_time.equals("30 Minutes")) {
                            minutes = 30;
                        } else if (str_time.equals("1 Hours")) {
                            minutes = 60;
                        } else if (str_time.equals("2 Hours")) {
                            minutes = 120;
                        } else if (str_time.equals("6 Hours")) {
                            minutes = 6 * 60;
                        } else {
                            minutes = 12 * 60;
                        }
                    }
                    if (aSwitch.isChecked()) {
                        Log.i("Time : ", "" + minutes);
                        // The label is stored, not the minutes, so AutoStart can rebuild the same
                        // interval; for example, "2 Hours" is stored and 120 is scheduled.
                        sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_INTERVAL, spn_time_interval.getSelectedItem() + "");
                        AppAlarmManager.setAlarmForAutoChanger(Activity_Auto_Wallpaper_Changer.this, minutes);
                        TastyToast.makeText(Activity_Auto_Wallpaper_Changer.this, "Auto Wallpaper Apply...", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    } else {
                        // KEY_INTERVAL is left as it was; only the alarm is cancelled.
                        AppAlarmManager.removeAlarm(Activity_Auto_Wallpaper_Changer.this, ACTION_APP_ALARM_NOTIFICATION);
                        TastyToast.makeText(Activity_Auto_Wallpaper_Changer.this, "Auto Wallpaper Disable...", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    }
                } else {
                    TastyToast.makeText(Activity_Auto_Wallpaper_Changer.this, "Please Download more then 2 Wallpaper And then Apply ...", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    // Stores "false" and unchecks the switch, so the saved flag and the UI agree
                    // even if the switch was on.
                    sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_ENABLE_DISABLE, "false");
                    aSwitch.setChecked(false);
                }
            }
        });

        ll_work = findViewById(R.id.ll_work);
        // Tapping this panel opens the how-it-works dialog.
        ll_work.setVisibility(View.VISIBLE);
        ll_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_how_it_work_dialog();
            }
        });


    }

    /**
     * Collects the direct children of the folder whose names end in .jpg, .png or .jpeg, matched
     * case-sensitively, so ".JPG" is skipped. The order is whatever listFiles returns. A missing
     * or unreadable folder makes listFiles return null, and the method then returns an empty list,
     * never null.
     */
    private ArrayList<Object> getListFiles(File parentDir) {
        ArrayList<Object> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".jpeg")) {
                    if (!inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
    }

    /**
     * Reads the outer image_files field on every call rather than holding its own copy, so
     * replacing that field and calling notifyDataSetChanged is how the grid refreshes.
     */
    public class Adapter_Download_Image extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * onCreateViewHolder ignores the view type and always inflates item_photo, so every holder
         * is a TargetViewHolder.
         */
        private final int ITEM_TYPE_DATA = 0, ITEM_TYPE_AD = 1;
        private Activity activity;

        public Adapter_Download_Image(Activity activity) {
            this.activity = activity;
        }

        public class TargetViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail, imv_delete;

            TargetViewHolder(View convertView) {
                super(convertView);
                thumbnail = convertView.findViewById(R.id.imv_wallpaper);
                // The imv_play view is reused here as the delete button.
                imv_delete = convertView.findViewById(R.id.imv_play);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            return new TargetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {

            if (holder1 instanceof TargetViewHolder) {

                final TargetViewHolder holder = (TargetViewHolder) holder1;
                // position indexes image_files; the cast relies on getListFiles having added only
                // File objects.
                final File currentFile = (File) image_files.get(position);
                Glide.with(activity).load(currentFile.getAbsolutePath()).into(holder.thumbnail);

                // Holders are recycled, so the icon and the listener are reset on every bind, and
                // the listener captures the file for this position.
                holder.imv_delete.setVisibility(View.VISIBLE);
                holder.imv_delete.setImageResource(R.drawable.ic_remove);
                holder.imv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The path is captured when the button is tapped; the dialog deletes by
                        // this path rather than by position.
                        final String str_path = currentFile.getAbsolutePath();
                        new SweetAlertDialog(Activity_Auto_Wallpaper_Changer.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Are you sure?")
                                .setContentText("Are you sure you want to delete this Wallpaper?")
                                .setConfirmText("Delete!")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        File delete_image = new File(str_path);
                                        // The list is rebuilt from disk just below, so the grid
                                        // shows whatever the folder actually holds after this
                                        // delete attempt.
                                        delete_image.delete();
                                        sweetAlertDialog.dismissWithAnimation();
                                        // Rescan before notifying, because getItemCount and
                                        // onBindViewHolder read image_files.
                                        image_files = getListFiles(new File(Location_Download_Wallpaper));
                                        adapter_download_image.notifyDataSetChanged();
                                        // Nothing left to rotate: turn the auto changer off and leave
                                        if (image_files == null || image_files.size() == 0) {
                                            // Storing "false" also stops AutoStart from
                                            // rescheduling the alarm after a reboot.
                                            SharedPreferenceManager.getInstance(Activity_Auto_Wallpaper_Changer.this).setValueInPref(SharedPreferenceManager.KEY_ENABLE_DISABLE, "false");
                                            AppAlarmManager.removeAlarm(Activity_Auto_Wallpaper_Changer.this, ACTION_APP_ALARM_NOTIFICATION);
                                            finish();
                                        }
                                    }
                                })
                                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Never null here, because getListFiles always returns a list.
            return image_files.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Lists built by getListFiles hold only File objects, so they always yield
            // ITEM_TYPE_DATA.
            if (image_files.get(position) instanceof NativeAd)
                return ITEM_TYPE_AD;
            return ITEM_TYPE_DATA;
        }
    }

    /**
     * The dialog cannot be dismissed by Back or by tapping outside it; only the OK text closes it.
     */
    private void show_how_it_work_dialog() {
        Dialog dialog = new Dialog(Activity_Auto_Wallpaper_Changer.this);
        // The window animation is set before the content is attached, so it applies when the
        // dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Live_Wallpaper_DialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_how_it_work);
        TextView tv_ok = dialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

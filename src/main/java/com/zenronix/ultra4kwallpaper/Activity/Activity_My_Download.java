/*
 * Lists the .jpg, .jpeg and .png files found in a fixed download folder on shared storage and
 * shows them as a three-column grid of thumbnails. onCreate scans the folder once with
 * getListFiles and hands the resulting list to Adapter_Download_Image. It then shows either a
 * banner ad or the "no data" text, depending on whether any images were found. Tapping a thumbnail
 * sends the file's absolute path to Activity_Wallpaper_Detail_Download through
 * AdsCustomStatic.showAdsAndRedirect. The list is typed as Object, and both the span lookup and
 * getItemViewType check for NativeAd entries, while the folder scan itself only adds File objects.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;

import java.io.File;
import java.util.ArrayList;

public class Activity_My_Download extends AdBaseActivity {


    public static Activity_My_Download Instance = null;


    Adapter_Download_Image adapter_download_image;
    GridLayoutManager layoutManager;
    RecyclerView rv_download;

    /**
     * The folder is only read here, never created, so a missing folder yields an empty grid and
     * the "no data" text.
     */
    String Location_Download_Wallpaper;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_my_download);
        Instance = this;

        Location_Download_Wallpaper = "/storage/emulated/0/Download/Ultra-4k-Wallpapers/";


        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        rv_download = findViewById(R.id.rv_double_wallpaper);
        rv_download.setHasFixedSize(true);
        // Three columns, so an item with span 1 takes a third of a row.
        layoutManager = new GridLayoutManager(this, 3);
        rv_download.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    if (adapter_download_image != null
                            && adapter_download_image.getFilesList().size() > 0
                            && adapter_download_image.getFilesList().get(position) instanceof NativeAd) {
                        return 2;
                    } else
                        return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });


        File file = new File(Location_Download_Wallpaper);
        // The scan runs only in onCreate, so files saved while this screen is open appear only
        // after it is reopened.
        ArrayList<Object> files = getListFiles(file);

        AdsCustomStatic.getInstance();
        adapter_download_image = new Adapter_Download_Image(files, Activity_My_Download.this);
        rv_download.setAdapter(adapter_download_image);


        TextView tv_no_data=findViewById(R.id.tv_no_data);
        // getListFiles always returns a list, empty when nothing matched, so in practice the size
        // alone chooses between the banner and the empty-state text.
        if (files != null && files.size() > 0) {
            load_banner_ads(findViewById(R.id.adView), Activity_My_Download.this);
            tv_no_data.setVisibility(View.GONE);
        }
        else {
            tv_no_data.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Only direct children are checked, not subfolders. The suffix test is case-sensitive, so
     * "a.JPG" is skipped while "a.jpg" is kept. Order follows File.listFiles, which is not
     * guaranteed to be sorted.
     */
    private ArrayList<Object> getListFiles(File parentDir) {
        ArrayList<Object> inFiles = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, which leaves the
        // result empty.
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".jpeg")) {
                    // contains compares entries with File.equals, that is, by path.
                    if (!inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }


    /**
     * Holds the same list object the activity built; the span lookup reads it back through
     * getFilesList.
     */
    public class Adapter_Download_Image extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int ITEM_TYPE_DATA = 0;
        private final int ITEM_TYPE_AD = 1;
        private ArrayList<Object> filesList;
        private Activity activity;

        public ArrayList<Object> getFilesList() {
            return filesList;
        }

        public Adapter_Download_Image(ArrayList<Object> files, Activity context) {
            this.filesList = files;
            this.activity = context;
        }

        public class TargetViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            TargetViewHolder(@NonNull View itemView) {
                super(itemView);

                this.thumbnail = itemView.findViewById(R.id.imv_wallpaper);
            }
        }


        /**
         * Every view type is inflated from item_photo as a TargetViewHolder, so binding always
         * takes the File branch and casts each entry to File.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            return new TargetViewHolder(v);
        }


        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof TargetViewHolder) {
                TargetViewHolder targetViewHolder = (TargetViewHolder) holder;
                final File currentFile = (File) filesList.get(position);

                // Glide loads the thumbnail straight from the local absolute path, and the request
                // is tied to the activity's lifecycle.
                Glide.with(activity)
                        .load(currentFile.getAbsolutePath())
                        .into(targetViewHolder.thumbnail);

                targetViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Activity_My_Download.this, Activity_Wallpaper_Detail_Download.class);
                        // Here the "full_image_url" extra carries a local file path, not a web
                        // address.
                        intent.putExtra("full_image_url", currentFile.getAbsolutePath());

                        // The intent is passed to AdsCustomStatic rather than started directly.
                        AdsCustomStatic.showAdsAndRedirect(Activity_My_Download.this, intent, true, false);

                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            return filesList.size();
        }


        /**
         * Returns ITEM_TYPE_AD for NativeAd entries and ITEM_TYPE_DATA for everything else;
         * onCreateViewHolder does not look at the type.
         */
        @Override
        public int getItemViewType(int position) {
            Object recyclerViewItem = filesList.get(position);
            if (recyclerViewItem instanceof NativeAd) {
                return ITEM_TYPE_AD;
            }
            return ITEM_TYPE_DATA;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop the static reference once the activity is gone.
        Instance = null;
    }
}

/*
 * Shows a three-column grid of the wallpapers belonging to one category, with native ad rows mixed
 * in. An AsyncTask reads a cached JSON response from shared preferences, keeps the entries whose
 * "cat_name" equals the intent's "cat_name" extra, and hands that list to the inner adapter. Once
 * WallpaperApplication reports native ads as loaded, either at once or through a listener, a copy
 * of the list goes through setAdPositionForWallpaper and replaces the adapter's data. Entries
 * flagged isAd render as Facebook or AdMob ad rows spanning the full width. Tapping a thumbnail
 * opens the detail screen through AdsCustomStatic.showAdsAndRedirect.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Common.AdAdmobHolder;
import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Interface.NativeAdsListner;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Sub_Category_List extends AdBaseActivity {

    ImageView imv_back;
    RecyclerView rv_wallpaper;
    /**
     * Receives every parsed entry across all categories, while package_cats receives only the
     * entries of the selected category.
     */
    ArrayList<Package_Wallpaper> package_wallpapers;
    GridLayoutManager layoutManager;
    /**
     * Static reference to the running screen, set in onCreate and cleared in onDestroy.
     */
    public static Activity_Sub_Category_List Instance;
    /**
     * Stays null when the intent carries no extras; category.equals(null) is then false for every
     * entry, so the grid stays empty.
     */
    String str_category_name;
    ArrayList<Package_Wallpaper> package_cats;
    /**
     * Null until load_data runs, which is why the span lookup checks it before use.
     */
    NativeAdsAdapter_wallpaper adapter_wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_category);
        Instance=this;
        package_wallpapers=new ArrayList<>();
        package_cats = new ArrayList<>();
        rv_wallpaper=findViewById(R.id.rv_wallpaper_category);
        rv_wallpaper.setHasFixedSize(true);
        // Three columns; getSpanSize below returns 3 so an ad row takes the whole width.
        layoutManager=new GridLayoutManager(this,3);
        rv_wallpaper.setLayoutManager(layoutManager);
        TextView title = findViewById(R.id.tv_cat_name);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            str_category_name = b.getString("cat_name");
            title.setText(str_category_name);
        }

        imv_back=findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // onPostExecute runs later on the main thread, after onCreate has returned, so the span
        // lookup set below is already in place when the adapter is attached.
        new call_wallpaper_lis().execute();

        LinearLayout adContainer = findViewById(R.id.adView);
        load_banner_ads(adContainer, this);
        // Ad items take the whole row of the grid
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // get(position) can throw if the grid asks about a position the list lacks;
                    // the catch falls back to a single cell. For example, an ad entry at position
                    // 9 returns 3 and gets a row to itself, while a wallpaper at position 10
                    // returns 1.
                    if (adapter_wallpaper != null && adapter_wallpaper.get_wallpaper_list().size() > 0 && adapter_wallpaper.get_wallpaper_list().get(position).isAd()) {
                        return 3;
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            }
        });

    }

    private class call_wallpaper_lis extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr, str_search_text;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Activity_Sub_Category_List.this);
            dialog.setMessage("Searching...");
            dialog.show();
            // With both flags off, back presses and outside touches cannot close the dialog, so it
            // stays until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the cached response off the main thread; the value reaches onPostExecute
            // through this field, not through the returned result, which is always null.
            responsestr = SharedPreferenceManager.getInstance(Activity_Sub_Category_List.this).getValueFromPref(SharedPreferenceManager.KEY_WALLPAPER_RESPONSE);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_wallpaper", "res_wallpaper : " + responsestr);

            try {
                // A missing or malformed cached value throws here and is caught below; the dialog
                // still closes and load_data still runs with an empty list.
                JSONObject main_obj = new JSONObject(responsestr);
                JSONArray main_array = main_obj.getJSONArray("list");
                for (int i = 0; i<main_array.length(); i++){
                    JSONObject object = main_array.getJSONObject(i);
                    // getString throws when a key is absent, which ends the loop at that entry;
                    // entries added before it are kept.
                    String full_Img = object.getString("full_img");
                    String thumb_Img = object.getString("thumb_img");
                    String category = object.getString("cat_name");
                    package_wallpapers.add(new Package_Wallpaper(full_Img,thumb_Img,category));

                    // Keep only the wallpapers of the selected category
                    if (category.equals(str_category_name)) {
                        package_cats.add(new Package_Wallpaper(full_Img, thumb_Img, category));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not parsing succeeded, so the adapter always gets attached, possibly
            // with no items.
            dialog.dismiss();
            load_data();
        }
    }

    private void load_data(){

        if (rv_wallpaper == null) return;
        // The adapter holds package_cats itself until refreshData swaps in a copy.
        adapter_wallpaper = new NativeAdsAdapter_wallpaper(this, package_cats);
        rv_wallpaper.setAdapter(adapter_wallpaper);
        // If ads are ready, they are inserted now; otherwise the listener inserts them once
        // loading finishes.
        if (WallpaperApplication.isNativeAdsLoaded()) {
            addNativeAdsInList();
        } else {
            WallpaperApplication.addNativeAdsListner(new NativeAdsListner() {
                @Override
                public void onAdsLoaded(int adsType) {
                    addNativeAdsInList();
                }

                @Override
                public void onAdError(Object errorCode, int adsType) {

                }
            });
        }
    }

    private void addNativeAdsInList() {

        // Skips insertion when there are no wallpapers, so an empty category never shows ad rows.
        if (adapter_wallpaper != null && adapter_wallpaper.get_wallpaper_list() != null && adapter_wallpaper.get_wallpaper_list().size() > 0) {
            // A copy of the adapter's current list goes to setAdPositionForWallpaper; whatever
            // entries that list holds afterwards replace the adapter's data.
            ArrayList<Package_Wallpaper> wallpaperArrayList = new ArrayList<>(adapter_wallpaper.get_wallpaper_list());
            WallpaperApplication.setAdPositionForWallpaper(wallpaperArrayList);
            adapter_wallpaper.refreshData(wallpaperArrayList);
        }
    }

    public class NativeAdsAdapter_wallpaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static String TAG = "Example";
        private ArrayList<Package_Wallpaper> pkg_Wallpapers = null;
        private final Context mContext;
        /**
         * View type for plain wallpaper entries; it must differ from both ad display types for
         * onCreateViewHolder to tell them apart.
         */
        private final int ITEM_TYPE_DATA = 0;


        public NativeAdsAdapter_wallpaper(Context context, ArrayList<Package_Wallpaper> pkg_wallpapers) {
            super();
            pkg_Wallpapers = pkg_wallpapers;
            mContext = context;
        }

        public ArrayList<Package_Wallpaper> get_wallpaper_list() {
            return pkg_Wallpapers;
        }

        // 888: Facebook native ad, 999: AdMob native ad
        @Override
        public int getItemViewType(int position) {
            // Any ad type other than ADS_TYPE_FB falls through to the AdMob view type.
            if (pkg_Wallpapers.get(position).isAd()) {
                if (pkg_Wallpapers.get(position).getAdType() == WallpaperApplication.ADS_TYPE_FB) {
                    return WallpaperApplication.DISPLAY_ITEM_TYPE_FB_AD;
                } else {
                    return WallpaperApplication.DISPLAY_ITEM_TYPE_ADMOB_AD;
                }
            } else {
                return ITEM_TYPE_DATA;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type that is not one of the two ad types, ITEM_TYPE_DATA included, gets
            // the photo layout.
            if (viewType == WallpaperApplication.DISPLAY_ITEM_TYPE_FB_AD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_unit_new, parent, false);
                return new AdFbHolder(view);
            } else if (viewType == WallpaperApplication.DISPLAY_ITEM_TYPE_ADMOB_AD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_native_ad, parent, false);
                return new AdAdmobHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
                return new TargetViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            // The click listener below captures this entry, so each rebind of a recycled holder
            // replaces the listener with one for the new position.
            Package_Wallpaper pojo = pkg_Wallpapers.get(pos);
            if (viewHolder instanceof TargetViewHolder) {
                TargetViewHolder targetViewHolder = (TargetViewHolder) viewHolder;
                // Loads the thumbnail URL with a colour placeholder and a cross-fade; the full
                // image URL is only passed on to the detail screen.
                Glide.with(mContext).load(pojo.getThumb_Img()).placeholder(R.color.placeholder).transition(DrawableTransitionOptions.withCrossFade()).into(targetViewHolder.imv_wallpaper);
                targetViewHolder.imv_wallpaper.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(Activity_Sub_Category_List.this, Activity_Wallpaper_Detail.class);
                        i.putExtra("full_image_url", pojo.getFull_Img());
                        i.putExtra("category", pojo.getCategory());
                        AdsCustomStatic.showAdsAndRedirect(Activity_Sub_Category_List.this, i, true, false);
                    }
                });
            } else if (viewHolder instanceof AdFbHolder) {
                ((AdFbHolder) viewHolder).loadView(pojo, Activity_Sub_Category_List.this);
            } else if (viewHolder instanceof AdAdmobHolder) {
                ((AdAdmobHolder) viewHolder).loadView(pojo, Activity_Sub_Category_List.this);
            }
        }

        // Return the resource ID of a drawable.
        public int getDrawableName(String aString) {
            // Resources.getIdentifier returns 0 when no drawable has that name.
            return mContext.getResources().getIdentifier(
                    aString, "drawable", mContext.getPackageName());
        }

        @Override
        public int getItemCount() {
            // Null-safe; a list that was never set counts as zero items.
            return (pkg_Wallpapers == null) ? 0 : pkg_Wallpapers.size();
        }

        public class TargetViewHolder extends RecyclerView.ViewHolder {
            ImageView imv_wallpaper;

            TargetViewHolder(View itemView) {
                super(itemView);
                imv_wallpaper = itemView.findViewById(R.id.imv_wallpaper);
            }
        }

        public class AdFbHolder extends RecyclerView.ViewHolder {

            LinearLayout adChoicesContainer;

            NativeAdLayout nativeAdLayout;
            MediaView mvAdMedia;
            MediaView ivAdIcon;
            TextView tvAdTitle;
            TextView tvAdBody;
            TextView tvAdSocialContext;
            TextView tvAdSponsoredLabel;
            Button btnAdCallToAction;

            public AdFbHolder(View itemView) {
                super(itemView);
                // The inflated layout's root must be a NativeAdLayout, otherwise this cast throws
                // when the holder is created.
                nativeAdLayout = (NativeAdLayout) itemView;
                mvAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
                tvAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
                tvAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
                tvAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
                tvAdSponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
                btnAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
                ivAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
                adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
            }

            public void loadView(com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper wallpaper, Activity context) {
                try {
                    // The ad is cached on the entry: the first bind pulls the next ad from
                    // fbNativeManager and stores it, so later rebinds of the same entry show the
                    // same ad.
                    NativeAd nativeAd = ((NativeAd) wallpaper.nativeAd);
                    if (nativeAd == null) {
                        try {
                            nativeAd = WallpaperApplication.Instance.fbNativeManager.nextNativeAd();
                            wallpaper.nativeAd = nativeAd;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Holders are recycled, so the previous AdOptionsView is removed before a new
                    // one is added at index 0.
                    adChoicesContainer.removeAllViews();
                    // If no ad was available, the row keeps whatever text it showed before, since
                    // no field is reset here.
                    if (nativeAd != null) {
                        tvAdTitle.setText(nativeAd.getAdvertiserName());
                        tvAdBody.setText(nativeAd.getAdBodyText());
                        tvAdSocialContext.setText(nativeAd.getAdSocialContext());
                        tvAdSponsoredLabel.setText(R.string.sponsored);
                        btnAdCallToAction.setText(nativeAd.getAdCallToAction());
                        btnAdCallToAction.setVisibility(
                                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Only the icon, the media view and the button respond to clicks; title,
                        // body and labels do not.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(ivAdIcon);
                        clickableViews.add(mvAdMedia);
                        clickableViews.add(btnAdCallToAction);

                        nativeAd.registerViewForInteraction(
                                nativeAdLayout, mvAdMedia, ivAdIcon, clickableViews);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }

        public void refreshData(ArrayList<Package_Wallpaper> list) {
            // Stores a copy, so later changes to the caller's list do not reach the adapter;
            // notifyDataSetChanged then rebinds every row.
            pkg_Wallpapers = new ArrayList<>(list);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so the static field no longer refers to a destroyed screen.
        Instance = null;
    }
}

/*
 * Shows live wallpapers in a three-column grid that can also carry native ads from Facebook
 * Audience Network and AdMob. onCreateView builds the view, but rows arrive later through
 * show_data. show_data installs the adapter and, once native ads are loaded (at once or through a
 * WallpaperApplication listener), rebuilds the list through setAdPositionForLive and refreshData.
 * The span lookup and the adapter read the same list, so ad entries fill a whole row while
 * wallpapers take one cell. Tapping a wallpaper goes through isStoragePermissionGranted, which
 * checks storage permission, bumps a stored counter and forwards the thumbnail and video path to
 * the detail screen.
 */
package com.zenronix.ultra4kwallpaper.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Live_Wallpaper_Details;
import com.zenronix.ultra4kwallpaper.Common.AdAdmobHolder;
import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Interface.NativeAdsListner;
import com.zenronix.ultra4kwallpaper.Package.Package_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Live_Wallpaper extends Fragment {

    /**
     * Null until show_data runs; the span lookup and addNativeAdsInList both check for that.
     */
    NativeAdsAdapter_LiveWallpaper adapter_wallpaper;
    GridLayoutManager layoutManager;
    RecyclerView rv_wallpaper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_wallpapers, container, false);

        rv_wallpaper = view.findViewById(R.id.rv_wallpaper);
        rv_wallpaper.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        rv_wallpaper.setLayoutManager(layoutManager);
        // The banner container in this shared layout is hidden for this screen.
        RelativeLayout banner_double  = view.findViewById(R.id.banner_double);
        banner_double.setVisibility(View.GONE);

        // Ad items span the full row, wallpapers take one cell
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any exception, such as a position beyond the list, is printed and the cell falls
                // back to a span of 1; an unset adapter or empty list also gives 1.
                try{
                    if (adapter_wallpaper != null && adapter_wallpaper.get_wallpaper_list().size() > 0){
                        Package_Live_Wallpaper pkgWall = adapter_wallpaper.get_wallpaper_list().get(position);
                        if(pkgWall.isAd())
                            return 3 ;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return 1;
            }
        });

        return view;
    }

    /**
     * Must be called after onCreateView: before then rv_wallpaper is null and the data is dropped
     * without error. Each call creates a new adapter from the plain list, so earlier ad insertions
     * are discarded until addNativeAdsInList runs again.
     */
    public void show_data(ArrayList<Package_Live_Wallpaper> pkgWallpapers) {

        if(rv_wallpaper == null)
            return;

        adapter_wallpaper = new NativeAdsAdapter_LiveWallpaper(getActivity(), pkgWallpapers);
        rv_wallpaper.setAdapter(adapter_wallpaper);

        if(WallpaperApplication.isNativeAdsLoaded())
            addNativeAdsInList();
        else{
            // When ads are not ready yet, insertion waits for the listener callback; on an ad
            // error nothing happens and the list stays without ads.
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

    /**
     * Works on a copy of the adapter's list so the list on screen is not changed in place.
     * setAdPositionForLive receives the copy, and refreshData then copies it again and redraws the
     * whole grid. Does nothing when there is no adapter or the list is empty.
     */
    private void addNativeAdsInList(){
        if(adapter_wallpaper != null && adapter_wallpaper.get_wallpaper_list() != null) {
            ArrayList<Package_Live_Wallpaper> pkgWallpapers = adapter_wallpaper.get_wallpaper_list();
            if (pkgWallpapers.size() > 0) {
                ArrayList<Package_Live_Wallpaper> wallpaper = new ArrayList<>(pkgWallpapers);
                WallpaperApplication.setAdPositionForLive(wallpaper);
                adapter_wallpaper.refreshData(wallpaper);
            }
        }
    }

    /**
     * Besides checking, this opens the detail screen when access is available: it returns true
     * after forwarding and false after asking for the permission.
     */
    public boolean isStoragePermissionGranted(String bG_Img_url, String live_wall_video_url) {
        // Below API 23 storage permission is granted at install time, so that branch skips the
        // check and goes straight to the counter and the redirect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                SharedPreferenceManager preferenceManager = SharedPreferenceManager.getInstance(getActivity());
                String count = preferenceManager.getValueFromPref(SharedPreferenceManager.KEY_COUNT);

                // A missing or empty count starts at "1"; otherwise the stored text is parsed and
                // incremented, e.g. "4" becomes "5". Text that is not a number makes
                // Integer.parseInt throw NumberFormatException.
                String inCriseCount = TextUtils.isEmpty(count) ? "1" : String.valueOf(Integer.parseInt(count)+1);
                preferenceManager.setValueInPref(SharedPreferenceManager.KEY_COUNT, inCriseCount);
                Intent intent = new Intent(getActivity(), Activity_Live_Wallpaper_Details.class);
                intent.putExtra("background_image",bG_Img_url);
                intent.putExtra("video_path",live_wall_video_url);
                AdsCustomStatic.showAdsAndRedirect(getActivity(), intent, true,false);
                return true;
            } else {
                // Request code 1 is used for the prompt; this method does not retry after the user
                // answers, so the wallpaper has to be tapped again once permission is granted.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                TastyToast.makeText(getActivity(), "Please Allow this Permission For Download Image...", TastyToast.LENGTH_LONG, TastyToast.INFO);
                return false;
            }
        } else {
            SharedPreferenceManager preferenceManager = SharedPreferenceManager.getInstance(getActivity());
            String count = preferenceManager.getValueFromPref(SharedPreferenceManager.KEY_COUNT);

            String inCriseCount = TextUtils.isEmpty(count) ? "1" : String.valueOf(Integer.parseInt(count)+1);
            preferenceManager.setValueInPref(SharedPreferenceManager.KEY_COUNT, inCriseCount);

            Intent intent = new Intent(getActivity(), Activity_Live_Wallpaper_Details.class);
            intent.putExtra("background_image", bG_Img_url);
            intent.putExtra("video_path",live_wall_video_url);
            AdsCustomStatic.showAdsAndRedirect(getActivity(), intent, true,false);

            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int grantResult = grantResults[0];

    }


    /**
     * Adapter whose list mixes wallpaper entries and ad placeholders; the view type of each
     * position decides which holder is inflated and bound.
     */
    public class NativeAdsAdapter_LiveWallpaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final String TAG = "Example";
        private final Context mContext;
        private ArrayList<Package_Live_Wallpaper> pkg_Wallpapers;

        private final int ITEM_TYPE_DATA=0;


        public NativeAdsAdapter_LiveWallpaper(Context context, ArrayList<Package_Live_Wallpaper> pkg_Wallpapers) {
            this.pkg_Wallpapers = pkg_Wallpapers;
            this.mContext = context;
        }

        public ArrayList<Package_Live_Wallpaper> get_wallpaper_list()
        {
            return pkg_Wallpapers;
        }

        // 888: Facebook native ad, 999: AdMob native ad
        @Override
        public int getItemViewType(int position) {
            // Non-ad entries map to ITEM_TYPE_DATA. Ad entries map to the Facebook display type
            // when their ad type equals ADS_TYPE_FB, and to the AdMob display type for any other
            // ad type.
            return pkg_Wallpapers.get(position).isAd() ? pkg_Wallpapers.get(position).getAdType() == WallpaperApplication.ADS_TYPE_FB ? WallpaperApplication.DISPLAY_ITEM_TYPE_FB_AD : WallpaperApplication.DISPLAY_ITEM_TYPE_ADMOB_AD :ITEM_TYPE_DATA;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any view type other than the two ad types falls through to the wallpaper cell.
            if(viewType == WallpaperApplication.DISPLAY_ITEM_TYPE_FB_AD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_unit_new, parent, false);
                return new AdFbHolder(view);
            } else
            if(viewType == WallpaperApplication.DISPLAY_ITEM_TYPE_ADMOB_AD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_native_ad, parent, false);
                return new AdAdmobHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
                return new TargetViewHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Package_Live_Wallpaper package_live_wallpaper = pkg_Wallpapers.get(position);

            if (holder instanceof TargetViewHolder) {
                TargetViewHolder targetHolder = (TargetViewHolder)holder;

                Glide.with(mContext)
                        .load(package_live_wallpaper.getThumb_Img())
                        .placeholder(R.color.placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(targetHolder.imv_wallpaper);

                targetHolder.imv_wallpaper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The thumbnail URL is passed as the background image for the detail
                        // screen, together with the video path.
                        isStoragePermissionGranted(package_live_wallpaper.getThumb_Img(),package_live_wallpaper.getVideo_path());
                    }
                });

            } else if (holder instanceof AdFbHolder) {
                AdFbHolder viewHolder = (AdFbHolder) holder;
                // Both ad holders receive the list entry itself, so they can store or reuse the ad
                // object on it.
                viewHolder.loadView(package_live_wallpaper, getActivity());

            } else if (holder instanceof AdAdmobHolder) {
                AdAdmobHolder viewHolder = (AdAdmobHolder) holder;
                viewHolder.loadView(package_live_wallpaper, getActivity());

            }
        }

        public int getDrawableName(String resName) {

            return mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return pkg_Wallpapers == null ? 0 : pkg_Wallpapers.size();
        }


        public class TargetViewHolder extends RecyclerView.ViewHolder {

            ImageView imv_wallpaper;
            ImageView imv_play;

            TargetViewHolder(View itemView) {
                super(itemView);
                imv_wallpaper = itemView.findViewById(R.id.imv_wallpaper);
                imv_play = itemView.findViewById(R.id.imv_play);
                // Every wallpaper cell in this adapter shows the play icon.
                imv_play.setVisibility(View.VISIBLE);

            }

        }

        public class AdFbHolder extends RecyclerView.ViewHolder {

            NativeAdLayout nativeAdLayout;
            LinearLayout adChoicesContainer;
            MediaView mvAdMedia, ivAdIcon;
            TextView tvAdTitle, tvAdBody, tvAdSocialContext, tvAdSponsoredLabel;
            Button btnAdCallToAction;

            public AdFbHolder(@NonNull View itemView) {
                super(itemView);
                // The root view of native_ad_unit_new must be a NativeAdLayout, or this cast
                // throws ClassCastException.
                nativeAdLayout = (NativeAdLayout) itemView;
                mvAdMedia = itemView.findViewById(R.id.native_ad_media);
                tvAdTitle = itemView.findViewById(R.id.native_ad_title);
                tvAdBody = itemView.findViewById(R.id.native_ad_body);
                tvAdSocialContext = itemView.findViewById(R.id.native_ad_social_context);
                tvAdSponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
                btnAdCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
                ivAdIcon = itemView.findViewById(R.id.native_ad_icon);
                adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            }
            public void loadView(Package_Live_Wallpaper homeMediaModel, Activity activity){
                try {
                    // An ad already attached to the entry is reused, so rebinding the same
                    // position shows the same ad. Otherwise the next ad is taken from
                    // fbNativeManager and stored on the entry; a failure there leaves nativeAd
                    // null.
                    NativeAd nativeAd = (NativeAd) homeMediaModel.nativeAd;
                    if (nativeAd == null) {
                        try {
                            nativeAd = WallpaperApplication.Instance.fbNativeManager.nextNativeAd();
                            homeMediaModel.nativeAd = nativeAd;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Holders are recycled, so the previous AdOptionsView is removed first; with
                    // no ad available, the text views keep whatever they last showed.
                    adChoicesContainer.removeAllViews();
                    if(nativeAd != null) {
                        tvAdTitle.setText(nativeAd.getAdvertiserName());
                        tvAdBody.setText(nativeAd.getAdBodyText());
                        tvAdSocialContext.setText(nativeAd.getAdSocialContext());
                        tvAdSponsoredLabel.setText(R.string.sponsored);
                        btnAdCallToAction.setText(nativeAd.getAdCallToAction());
                        btnAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
                        adChoicesContainer.addView(adOptionsView, 0);
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(ivAdIcon);
                        clickableViews.add(mvAdMedia);
                        clickableViews.add(btnAdCallToAction);
                        // Only the icon, media view and call-to-action button are registered as
                        // clickable; the title and body text are not.
                        nativeAd.registerViewForInteraction(nativeAdLayout, mvAdMedia, ivAdIcon, clickableViews);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }catch (Error e){
                    e.printStackTrace();
                }
            }
        }

        public void refreshData(ArrayList<Package_Live_Wallpaper> pkg_Wallpapers) {
            // The incoming list is copied, so later changes to the caller's list do not reach the
            // adapter until refreshData is called again.
            this.pkg_Wallpapers = new ArrayList<>(pkg_Wallpapers);
            notifyDataSetChanged();
        }
    }

}

/*
 * Shows a three-column grid of wallpaper thumbnails with full-width native ad rows mixed in, under
 * a two-page banner pager that advances by itself. onCreateView builds the grid and the pager,
 * then starts a Timer whose background ticks post a page step to the main thread every four
 * seconds; onDestroyView cancels that timer. Wallpaper data arrives later through show_data, which
 * installs the inner adapter and then, once native ads are reported loaded, rebuilds the list with
 * ad entries placed by WallpaperApplication. The span lookup reads whatever list the adapter
 * currently holds, so ad rows fill the whole row.
 */
package com.zenronix.ultra4kwallpaper.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Wallpaper_Detail;
import com.zenronix.ultra4kwallpaper.Adapter.ViewPagerAdapter;
import com.zenronix.ultra4kwallpaper.Common.AdAdmobHolder;
import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Interface.NativeAdsListner;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;
import com.zenronix.ultra4kwallpaper.R;
import com.zenronix.ultra4kwallpaper.ViewPagerCustomDuration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_New_Wallpaper extends Fragment {


    /**
     * Null until show_data runs; the span lookup and addNativeAdsInList both check for that before
     * reading its list.
     */
    NativeAdsAdapter_wallpaper adapter_wallpaper;
    RecyclerView rv_wallpaper;
    GridLayoutManager layoutManager;
    Fragment_Banner_Double fragment_banner_double;
    Fragment_Banner_Edge fragment_banner_edge;
    int currentPage=0;
    Timer timer;
    /**
     * The first pager step fires 4000 ms after the view is created, then every 4000 ms.
     */
    final long DELAY_MS = 4000;
    final long PERIOD_MS = 4000;

    public Fragment_New_Wallpaper() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView;

        rootView = inflater.inflate(R.layout.fragment_new_wallpapers, container, false);

        rv_wallpaper = rootView.findViewById(R.id.rv_wallpaper);
        // Item changes never resize the RecyclerView itself, so it can skip re-measuring its own
        // bounds when the adapter changes.
        rv_wallpaper.setHasFixedSize(true);

        // Three spans: a wallpaper takes one column and an ad row takes all three, matching the
        // numbers returned by the span lookup below.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        rv_wallpaper.setLayoutManager(layoutManager);


        RelativeLayout banner_double = rootView.findViewById(R.id.banner_double);
        Bundle args = getArguments();
        // The double banner layout is made visible only when an argument bundle exists and
        // "show_double" is true; a missing bundle or key leaves the layout's own visibility.
        if(args != null) {
            if (args.getBoolean("show_double")) {
                banner_double.setVisibility(View.VISIBLE);
            }
        }

        final ViewPagerCustomDuration viewPager = rootView.findViewById(R.id.viewPager);
        setupViewPager(viewPager);
        viewPager.setScrollDurationFactor(7.0);


        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Returns 3 for an ad entry and 1 for a wallpaper, and also 1 before data arrives or
            // while the list is empty. If the position falls outside the current list, for example
            // while a new list is being swapped in, the exception is caught and 1 is returned.
            public int getSpanSize(int position) {

                try {

                    if ((adapter_wallpaper != null) && adapter_wallpaper.get_wallpaper_list().size() > 0) {
                        if (adapter_wallpaper.get_wallpaper_list().get(position).isAd()) {
                            return 3;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                return 1;

            }
        });

        /*After setting the adapter use the timer */
        final Handler handler = new Handler();
        // Runs on the main thread through the handler. With two pages it alternates: item 0 goes
        // to 1, and item 1, the last, wraps back to 0, both animated.
        final Runnable Update = new Runnable() {
            public void run() {
                if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(0,true);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,true);
                }
            }
        };

        // TimerTask runs on the timer's own background thread, so it only posts Update to the
        // handler instead of touching the pager directly.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);

        return rootView;
    }

    /** The timer belongs to the view it pages; a new view starts its own. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further ticks; a step already posted to the handler may still run once.
        timer.cancel();
    }

    /**
     * Returns without doing anything if the view has not been created yet, so data sent too early
     * is dropped. Otherwise a new adapter is made around the given list each call, replacing any
     * earlier one.
     */
    public void show_data(ArrayList<Package_Wallpaper> pkg_wallpaper_list) {

        if (rv_wallpaper == null)
            return;

        adapter_wallpaper = new NativeAdsAdapter_wallpaper(getActivity(), pkg_wallpaper_list);
        rv_wallpaper.setAdapter(adapter_wallpaper);

        // If native ads are already loaded the ad rows are added now; otherwise a listener adds
        // them once loading finishes. On an ad error nothing happens and the grid stays ad-free.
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


    /**
     * Works on a copy of the adapter's list: the copy is handed to setAdPositionForWallpaper, and
     * whatever that call leaves in the copy becomes the adapter's new list. An empty or missing
     * list is left unchanged.
     */
    private void addNativeAdsInList() {

        if ((adapter_wallpaper != null) && (adapter_wallpaper.get_wallpaper_list() != null)) {
            ArrayList<Package_Wallpaper> pkg_InList = adapter_wallpaper.get_wallpaper_list();

            if (pkg_InList.size() > 0) {

                ArrayList<Package_Wallpaper> packageplist = new ArrayList<>(pkg_InList);
                WallpaperApplication.setAdPositionForWallpaper(packageplist);
                adapter_wallpaper.refreshData(packageplist);

            }
        }
    }

    /**
     * Builds two pages, the double banner first and the edge banner second, with empty titles. The
     * child fragment manager ties these page fragments to this fragment's lifecycle.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        fragment_banner_double = new Fragment_Banner_Double();
        fragment_banner_edge =  new Fragment_Banner_Edge();
        adapter.addFragment(fragment_banner_double, "");
        adapter.addFragment(fragment_banner_edge, "");
        viewPager.setAdapter(adapter);
    }


    /**
     * Binds one list that holds both wallpapers and ad entries; each entry's isAd flag and ad type
     * pick its layout and holder.
     */
    public class NativeAdsAdapter_wallpaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final String TAG = "Example";
        private final Context mContext;
        private ArrayList<Package_Wallpaper> pkg_Wallpapers;

        /**
         * View type for plain wallpapers; in onCreateViewHolder, any type other than the two ad
         * constants falls through to the photo layout.
         */
        private final int ITEM_TYPE_DATA = 0;

        public NativeAdsAdapter_wallpaper(Context context, ArrayList<Package_Wallpaper> list) {
            pkg_Wallpapers = list;
            mContext = context;

        }

        public ArrayList<Package_Wallpaper> get_wallpaper_list() {
            return pkg_Wallpapers;
        }

        @Override
        public int getItemViewType(int position) {
            // An ad entry of the Facebook type gets the Facebook view type; an ad entry of any
            // other type gets the AdMob one.
            if (pkg_Wallpapers.get(position).isAd()) {
                if (pkg_Wallpapers.get(position).getAdType() == WallpaperApplication.ADS_TYPE_FB) {
                    return WallpaperApplication.DISPLAY_ITEM_TYPE_FB_AD;
                }
                return WallpaperApplication.DISPLAY_ITEM_TYPE_ADMOB_AD;
            } else {
                return ITEM_TYPE_DATA;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder vh;

            // The layout and holder class follow the view type from getItemViewType, so
            // onBindViewHolder can tell them apart with instanceof.
            if (viewType == WallpaperApplication.DISPLAY_ITEM_TYPE_FB_AD) {
                final View adFbView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.native_ad_unit_new, viewGroup, false);

                vh = new AdFbHolder(adFbView);
            } else if (viewType == WallpaperApplication.DISPLAY_ITEM_TYPE_ADMOB_AD) {
                final View adAdmobView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.google_native_ad, viewGroup, false);

                vh = new AdAdmobHolder(adAdmobView);
            } else {
                final View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_photo, viewGroup, false);
                vh = new TargetViewHolder(itemView);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

            final Package_Wallpaper packagePlist = pkg_Wallpapers.get(position);

            if (viewHolder instanceof TargetViewHolder) {
                final TargetViewHolder targetViewHolder = (TargetViewHolder) viewHolder;

                // Thumbnail loads with a colour placeholder and cross-fade; binding a recycled
                // holder starts a new load into the same ImageView.
                Glide.with(mContext)
                        .load(packagePlist.getThumb_Img())
                        .placeholder(R.color.placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(targetViewHolder.imv_wallpaper);

                targetViewHolder.imv_wallpaper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferenceManager prefManager = SharedPreferenceManager.getInstance(getActivity());
                        // Tap counter stored as a string: an empty or missing value becomes "1",
                        // otherwise it is parsed and incremented, so "4" is saved as "5".
                        String countStr = prefManager.getValueFromPref(SharedPreferenceManager.KEY_COUNT);
                        if(TextUtils.isEmpty(countStr)){
                            countStr = "1";
                        }else {
                            int count = Integer.parseInt(countStr);
                            count += 1;
                            countStr = String.valueOf(count);
                        }
                        prefManager.setValueInPref(SharedPreferenceManager.KEY_COUNT,countStr);

                        // The detail screen receives the full-size image URL and the category of
                        // the tapped item.
                        final Intent intent = new Intent(getActivity(), Activity_Wallpaper_Detail.class);
                        intent.putExtra("full_image_url", packagePlist.getFull_Img());
                        intent.putExtra("category",packagePlist.getCategory());
                        // The intent is not started here; it is passed to
                        // AdsCustomStatic.showAdsAndRedirect with the flags true and false.
                        AdsCustomStatic.showAdsAndRedirect(getActivity(), intent, true, false);

                    }
                });

            } else if (viewHolder instanceof AdFbHolder) {
                ((AdFbHolder) viewHolder).loadView(packagePlist, getActivity());

            } else if (viewHolder instanceof AdAdmobHolder) {

                ((AdAdmobHolder) viewHolder).loadView(packagePlist, getActivity());
            }

        }

        /**
         * Looks up a drawable resource id by name in the app's package; getIdentifier returns 0
         * when no such drawable exists.
         */
        public int getDrawableName(String resName) {
            return mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid shows nothing instead of failing.
            return pkg_Wallpapers == null ? 0 : pkg_Wallpapers.size();
        }

        public class TargetViewHolder extends RecyclerView.ViewHolder {

            ImageView imv_wallpaper;

            TargetViewHolder(final View view) {
                super(view);

                imv_wallpaper = view.findViewById(R.id.imv_wallpaper);
            }
        }


        public class AdFbHolder extends RecyclerView.ViewHolder {

            NativeAdLayout nativeAdLayout;
            TextView tvAdTitle;
            TextView tvAdBody;
            TextView tvAdSocialContext;
            TextView tvAdSponsoredLabel;
            LinearLayout adChoicesContainer;
            Button btnAdCallToAction;
            MediaView ivAdIcon;
            MediaView mvAdMedia;

            public AdFbHolder(final View viewItem) {
                super(viewItem);

                // The layout root itself is cast to NativeAdLayout, so native_ad_unit_new must
                // have one as its root or this cast throws ClassCastException.
                nativeAdLayout = (NativeAdLayout) viewItem;

                mvAdMedia = viewItem.findViewById(R.id.native_ad_media);
                tvAdTitle = viewItem.findViewById(R.id.native_ad_title);
                tvAdBody = viewItem.findViewById(R.id.native_ad_body);
                tvAdSocialContext = viewItem.findViewById(R.id.native_ad_social_context);
                tvAdSponsoredLabel = viewItem.findViewById(R.id.native_ad_sponsored_label);
                btnAdCallToAction = viewItem.findViewById(R.id.native_ad_call_to_action);
                ivAdIcon = viewItem.findViewById(R.id.native_ad_icon);
                adChoicesContainer = viewItem.findViewById(R.id.ad_choices_container);

            }

            public void loadView(final Package_Wallpaper packagePlist, Activity activity) {

                try {

                    // An ad already attached to the entry is reused, so rebinding the same row
                    // shows the same ad; only when none is attached is the next one taken from
                    // fbNativeManager and stored on the entry.
                    NativeAd ad = (NativeAd) packagePlist.nativeAd;

                    if (ad == null) {
                        try {
                            ad = WallpaperApplication.Instance.fbNativeManager.nextNativeAd();
                            packagePlist.nativeAd = ad;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Cleared on every bind so a recycled holder does not pile up AdChoices icons.
                    // When no ad is available, the text views keep whatever a previous bind left
                    // in them.
                    adChoicesContainer.removeAllViews();
                    if (ad != null) {
                        tvAdTitle.setText(ad.getAdvertiserName());
                        tvAdBody.setText(ad.getAdBodyText());
                        tvAdSocialContext.setText(ad.getAdSocialContext());
                        tvAdSponsoredLabel.setText(R.string.sponsored);
                        btnAdCallToAction.setText(ad.getAdCallToAction());
                        btnAdCallToAction.setVisibility(
                                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                        // Add the Ad Choices icon
                        AdOptionsView adOptionsView = new AdOptionsView(activity, ad, nativeAdLayout);
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Only the icon, the media view and the call-to-action button are
                        // registered as clickable; title and body text are not.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(ivAdIcon);
                        clickableViews.add(mvAdMedia);
                        clickableViews.add(btnAdCallToAction);
                        ad.registerViewForInteraction(
                                nativeAdLayout, mvAdMedia, ivAdIcon, clickableViews);
                    }
                } catch (Exception e) {
                    // Both exceptions and errors raised while binding the ad are caught and
                    // printed, so a failing ad row never stops the grid from binding.
                    e.printStackTrace();
                }catch (Error e){
                    e.printStackTrace();
                }
            }


        }


        public void refreshData(ArrayList<Package_Wallpaper> packageplist) {
            // Takes its own copy of the list and redraws the whole grid; the span lookup then sees
            // the new entries through get_wallpaper_list.
            this.pkg_Wallpapers = new ArrayList<>(packageplist);
            notifyDataSetChanged();
        }
    }
}

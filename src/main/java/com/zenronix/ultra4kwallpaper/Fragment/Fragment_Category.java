/*
 * Shows the category grid and an optional custom promotion block. onCreateView sets up a
 * two-column grid and reads the promotion's enable flag, title, image URL and redirect link from
 * shared preferences; the block is shown only when the flag is "1". The grid's data arrives later
 * through show_data, which does nothing until onCreateView has run. Tapping a category passes an
 * intent for its sub-category list to AdsCustomStatic, and tapping the promotion or its button
 * calls redirectToCustomAds.
 */
package com.zenronix.ultra4kwallpaper.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Sub_Category_List;
import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Common.Common;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class Fragment_Category extends Fragment {
    RecyclerView rv_category;
    GridLayoutManager layoutManager;
    /**
     * Replaced on every show_data call.
     */
    Adapter_Category adapter_wallpaper;
    RelativeLayout custom_ad;
    ImageView img_cat;
    TextView tvTitle;
    Button installBtn;

    RelativeLayout ll_category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_category, container, false);

        rv_category = view.findViewById(R.id.rv_category);
        custom_ad = view.findViewById(R.id.custom_ad);
        img_cat = view.findViewById(R.id.img_cat);
        tvTitle = view.findViewById(R.id.tvTitle);
        installBtn = view.findViewById(R.id.installBtn);
        ll_category = view.findViewById(R.id.ll_category);

        // Fixed size tells RecyclerView that item changes never change its own size, so it can
        // skip measuring itself again.
        rv_category.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        rv_category.setLayoutManager(layoutManager);

        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(getActivity());
        String str_custom_ad_enable = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_CUSTOM_AD_ENABLE);
        String str_custom_ad_title = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_CUSTOM_AD_TITLE);
        String str_custom_ad_img_url = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_CUSTOM_AD_IMG_URL);
        String str_custom_ad_redirect = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_CUSTOM_AD_REDIRECT);

        // Only the exact text "1" shows the block; a missing, empty or different value leaves its
        // visibility as the layout sets it.
        if (!TextUtils.isEmpty(str_custom_ad_enable) && str_custom_ad_enable.equals("1")) {
            custom_ad.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(str_custom_ad_img_url)
                    .placeholder(R.color.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(img_cat);
            if (!TextUtils.isEmpty(str_custom_ad_title)) {
                // The empty-string prefix turns the title into a String for setText.
                tvTitle.setText("" + str_custom_ad_title);
            }
        }

        // Both listeners are attached even when the block stays hidden, and they use the redirect
        // link read when this view was created, so a new link takes effect only in a new view.
        custom_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToCustomAds(getActivity(), str_custom_ad_redirect);
            }
        });
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToCustomAds(getActivity(), str_custom_ad_redirect);
            }
        });
        return view;
    }

    /**
     * Receives the category list from outside. If the grid does not exist yet, because
     * onCreateView has not run, the list is dropped; otherwise each call installs a new adapter
     * over the given list.
     */
    public void show_data(ArrayList<Package_Wallpaper> package_wallpapers) {
        if (rv_category==null){
            return;
        }
        adapter_wallpaper = new Adapter_Category(getActivity(), package_wallpapers);
        rv_category.setAdapter(adapter_wallpaper);
    }

    /**
     * Uses the list as given, so the item count and order come straight from the caller's list.
     */
    public class Adapter_Category extends RecyclerView.Adapter<Adapter_Category.ViewHolder> {
        ArrayList<Package_Wallpaper> package_wallpapers;
        private Context context;
        boolean showingFirst = false;

        public Adapter_Category(Context context, ArrayList<Package_Wallpaper> package_wallpapers) {
            this.context = context;
            this.package_wallpapers = package_wallpapers;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return package_wallpapers.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Storing the item as the row's tag lets the click listener, created once per holder,
            // read whichever item the recycled row shows at click time.
            holder.itemView.setTag(package_wallpapers.get(position));

            final Package_Wallpaper package_wallpaper = package_wallpapers.get(position);

            String wallpaper_thumb = package_wallpaper.getThumb_Img();
            String wallpaper_cat_name = package_wallpaper.getCategory();
            holder.tv_cat_name.setText(wallpaper_cat_name);
            // Glide is tied to the activity, so loads follow the activity's lifecycle.
            Glide.with(getActivity())
                    .load(wallpaper_thumb)
                    .placeholder(R.color.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imv_wallpaper);

        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imv_wallpaper, imv_bg;
            TextView tv_cat_name;


            public ViewHolder(final View itemView) {
                super(itemView);
                imv_wallpaper = itemView.findViewById(R.id.imv_wallpaper);
                imv_bg = itemView.findViewById(R.id.imv_bg);
                tv_cat_name = itemView.findViewById(R.id.tv_cat_name);

                // Reads the tag when the row is clicked, not when the holder is built, so it opens
                // the category currently shown; the category name travels as the "cat_name" extra.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Package_Wallpaper category_item = (Package_Wallpaper) itemView.getTag();

                        Intent intent = new Intent(getActivity(), Activity_Sub_Category_List.class);
                        intent.putExtra("cat_name", category_item.getCategory());
                        AdsCustomStatic.showAdsAndRedirect(getActivity(), intent, true,false);
                    }
                });
            }
        }
    }

    /**
     * Records a click event, then opens the link with a VIEW intent. A link containing
     * play.google.com is pinned to the store package when that package is installed. Otherwise the
     * link is pinned to the browser package when that is installed, and if neither applies the
     * system picks an app. For example, a store link on a device without the store but with the
     * browser opens in the browser.
     */
    public static void redirectToCustomAds(Context context, String str_redirect_link) {
        WallpaperApplication.send_flurry_event("CustomAds", "CustomAds", "Clicks");
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str_redirect_link));

            if (str_redirect_link.contains("play.google.com") &&
                    Common.isAppInstalled("com.android.vending", context)) {
                // Google Play Store installed
                i.setPackage("com.android.vending");
            } else if (Common.isAppInstalled("com.android.chrome", context)) {
                // Google Chrome installed
                i.setPackage("com.android.chrome");
            }
            context.startActivity(i);
        } catch (Exception ex) {
            // Fall back to any app that can open the link
            try {
                // A second failure, such as no app for the link or a null link that makes
                // Uri.parse throw, is swallowed, so the tap does nothing.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str_redirect_link)));
            } catch (Exception e) {
            }
        }
    }
}

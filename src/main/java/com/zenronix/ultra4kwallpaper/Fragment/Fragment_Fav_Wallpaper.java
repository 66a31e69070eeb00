/*
 * Shows the user's liked wallpapers as a three-column grid of thumbnails. onCreateView reads the
 * liked entries from DatabaseHandler once. It then either attaches the inner adapter to the
 * RecyclerView or, when the result is null or empty, shows the no-data text instead. The adapter
 * builds thumbnail and full-size image URLs from each entry's category and name and loads the
 * thumbnail with Glide. A tap sends the full URL and category to the wallpaper detail screen
 * through AdsCustomStatic.
 */
package com.zenronix.ultra4kwallpaper.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Wallpaper_Detail;
import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Data_Like_Wallpapers;
import com.zenronix.ultra4kwallpaper.DatabaseHandler;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class Fragment_Fav_Wallpaper extends Fragment {

    /**
     * Snapshot of liked entries taken in onCreateView; the adapter holds this same list object,
     * and nothing else here reloads it.
     */
    ArrayList<Data_Like_Wallpapers> data_like_wallpapers;
    Adapter_Download_Image adapter_download_image;
    GridLayoutManager layoutManager;
    RecyclerView rv_download;
    DatabaseHandler databaseHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_fav, container, false);

        databaseHandler = new DatabaseHandler(getActivity());
        rv_download = view.findViewById(R.id.rv_double_wallpaper);
        rv_download.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        rv_download.setLayoutManager(layoutManager);

        TextView tv_no_data = view.findViewById(R.id.tv_no_data);
        data_like_wallpapers = databaseHandler.get_data_like_wallpaper();

        // A null or empty result leaves the RecyclerView without an adapter, so the grid stays
        // blank and only the no-data text is visible.
        if (data_like_wallpapers != null && data_like_wallpapers.size() > 0) {
            adapter_download_image = new Adapter_Download_Image(getActivity(), data_like_wallpapers);
            rv_download.setAdapter(adapter_download_image);
            tv_no_data.setVisibility(View.GONE);
        }else{
            tv_no_data.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Binds liked-wallpaper entries to item_photo cells; getItemCount reads the list size
     * directly, so the list passed in must not be null.
     */
    public class Adapter_Download_Image extends RecyclerView.Adapter<Adapter_Download_Image.ViewHolder> {

        ArrayList<Data_Like_Wallpapers> like_wallpapers;
        private Context context;


        public Adapter_Download_Image(Context context, ArrayList<Data_Like_Wallpapers> like_wallpapers ) {
            this.context = context;
            this.like_wallpapers = like_wallpapers;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return like_wallpapers.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.itemView.setTag(like_wallpapers.get(position));

            Data_Like_Wallpapers data_like_wallpaper = like_wallpapers.get(position);

            String wallpaper_name = data_like_wallpaper.wallpaper_name;
            final String cat_name = data_like_wallpaper.wallpaper_category;
            String full_image_url;
            String thumb_image_url;

            // The thumbnail path puts a thumb directory between category and file name, and the
            // full-size path does not: category Nature and name a.jpg give paths ending
            // Nature/thumb/a.jpg and Nature/a.jpg.
            thumb_image_url = "https://wallpapers.example/Imgs/" + cat_name + "/" + "thumb" + "/" + wallpaper_name;
            full_image_url = "https://wallpapers.example/Imgs/" + cat_name + "/" + wallpaper_name;

            // Glide is bound to the hosting activity, so the load follows its lifecycle; the
            // placeholder colour fills the cell until the thumbnail arrives and cross-fades in.
            Glide.with(getActivity())
                    .load(thumb_image_url)
                    .placeholder(R.color.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.thumbnail);

            // full_image_url and cat_name are captured on each bind, so a recycled holder gets a
            // fresh listener pointing at its current entry.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(), Activity_Wallpaper_Detail.class);
                    in.putExtra("full_image_url", full_image_url);
                    in.putExtra("category", cat_name);
                    // The intent is passed to AdsCustomStatic.showAdsAndRedirect instead of being
                    // started directly.
                    AdsCustomStatic.showAdsAndRedirect(getActivity(), in, true,false);
                }
            });

        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;

            public ViewHolder(View itemView) {
                super(itemView);

                // imv_wallpaper must exist in item_photo, because both the Glide load and the
                // click listener target it.
                thumbnail = itemView.findViewById(R.id.imv_wallpaper);

            }

        }

    }

}

/*
 * Lists the user's liked live wallpapers in a three-column grid. onCreateView reads the list once
 * from DatabaseHandler and shows it through Adapter_Download_Image, or shows the no-data text when
 * the list is null or empty. Each row builds thumbnail and video addresses from stored file names.
 * On tap, the row passes both addresses to Activity_Live_Wallpaper_Details through
 * AdsCustomStatic.
 */
package com.zenronix.ultra4kwallpaper.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Live_Wallpaper_Details;
import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Data_Like_Live_Wallpapers;
import com.zenronix.ultra4kwallpaper.DatabaseHandler;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class Fragment_Fav_Live_Wallpaper extends Fragment {

    RecyclerView rv_download;

    GridLayoutManager layoutManager;
    Adapter_Download_Image adapter_download_image;
    DatabaseHandler databaseHandler;
    /**
     * A snapshot taken in onCreateView; later database changes appear only when the view is
     * created again.
     */
    ArrayList<Data_Like_Live_Wallpapers> data_like_live_wallpapers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_fav, container, false);

        databaseHandler = new DatabaseHandler(getActivity());

        rv_download = view.findViewById(R.id.rv_double_wallpaper);
        rv_download.setHasFixedSize(true);

        int numberOfColumns = 3;
        layoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
        rv_download.setLayoutManager(layoutManager);

        final TextView noDataView = view.findViewById(R.id.tv_no_data);


        data_like_live_wallpapers = databaseHandler.get_data_like_live_wallpaper();

        // Null and empty lists both show the no-data text, and in that case no adapter is set, so
        // the grid stays blank.
        if (data_like_live_wallpapers!=null && data_like_live_wallpapers.size() > 0) {

            adapter_download_image = new Adapter_Download_Image(getActivity(), data_like_live_wallpapers);
            rv_download.setAdapter(adapter_download_image);


            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public class Adapter_Download_Image extends RecyclerView.Adapter<Adapter_Download_Image.ViewHolder> {

        /**
         * Held as given; the row count and order come from this list.
         */
        ArrayList<Data_Like_Live_Wallpapers> like_wallpapers;

        private Context context;

        public Adapter_Download_Image(Context context, ArrayList<Data_Like_Live_Wallpapers> like_wallpapers) {
            this.context = context;
            this.like_wallpapers = like_wallpapers;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photo, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return like_wallpapers.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail, imv_play;


            public ViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.imv_wallpaper);

                imv_play = itemView.findViewById(R.id.imv_play);
                // The play icon is shown on every row, marking each item as a video.
                imv_play.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The tag is set, but the click listener below uses values captured during binding
            // instead.
            holder.itemView.setTag(like_wallpapers.get(position));

            Data_Like_Live_Wallpapers data_like_wallpaper = like_wallpapers.get(position);

            String str_imageNameThumb = data_like_wallpaper.Live_Wallpaper_Thumb_Image_Name;
            String str_video_name = data_like_wallpaper.Live_Wallpaper_Video_Name;

            // Both addresses are a fixed base path followed by the stored name, so a stored name
            // "a.jpg" becomes the base path plus "a.jpg"; a null name is appended as the text
            // "null".
            String str_thumb_image = "https://media.example/wallpapers/video/" + str_imageNameThumb;
            final String video_url = "https://media.example/wallpapers/video/" + str_video_name;
            // Logs each bound video address at error level on every bind.
            Log.e("video_url : ", "" + video_url);

            Glide.with(getActivity())
                    .load(str_thumb_image)
                    .placeholder(R.color.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.thumbnail);

            // Set again on each bind, replacing the listener of a recycled holder, so it always
            // carries the current row's addresses.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), Activity_Live_Wallpaper_Details.class);
                    // The details screen gets the thumbnail address as "background_image" and the
                    // video address as "video_path".
                    intent.putExtra("background_image", str_thumb_image);
                    intent.putExtra("video_path", video_url);
                    AdsCustomStatic.showAdsAndRedirect(getActivity(), intent, true,false);
                }
            });
        }
    }

}

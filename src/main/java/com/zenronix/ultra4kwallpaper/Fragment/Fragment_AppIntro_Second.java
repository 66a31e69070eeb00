/*
 * Plays a muted, looping video on the second intro page. onCreateView inflates the layout, makes
 * the system bars transparent through Tools, looks up the player view and then calls play_video
 * with a fixed video address. play_video builds a player and a media source and attaches the
 * player to that view, so exoPlayerView must be assigned before the call. The player is kept in
 * exoPlayer and released in onDestroyView.
 */
package com.zenronix.ultra4kwallpaper.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenronix.ultra4kwallpaper.Common.Tools;
import com.zenronix.ultra4kwallpaper.R;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class Fragment_AppIntro_Second extends Fragment {


    /**
     * Set by play_video and null until then; onDestroyView releases whatever player it holds.
     */
    SimpleExoPlayer exoPlayer;
    /**
     * Assigned in onCreateView before play_video runs, because play_video hands the player to this
     * view.
     */
    SimpleExoPlayerView exoPlayerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.app_intro2, container, false);
        Tools.transparentStatusBarNavigation(getActivity());

        exoPlayerView = view.findViewById(R.id.idExoPlayerVIew);

        // Needs exoPlayerView to be set first; with a null view, setPlayer throws and the catch in
        // play_video only logs it.
        play_video("https://media.example/wallpapers/video/272.mp4");

        return view;
    }

    /** The player of this view, with its video, goes with the view; a new view makes a new one. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stays null if play_video threw before the player was created, so it is checked before
        // release.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    /**
     * Builds playback in steps: a bandwidth meter drives adaptive track selection, a data source
     * factory reads the URI, and default extractors parse the container into an extractor media
     * source. Any exception along the way is caught and logged, and the page is left without a
     * playing video.
     */
    public void play_video(String video_path) {

        try {

            //Here we have created the BandwidthMeter and TrackSelector instance.
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // getActivity() supplies the context, so this needs the fragment to be attached.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);

            Uri videoURI = Uri.parse(video_path); //URI is containing the path of video.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), "exoplayer_video");
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            //Now create the MediaSource with the help of the Uri and DataSource.Factory for this what we need to give the three parameters like MediaSource(uri,data source,extractorfactory)

            MediaSource mediaSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);
            // The player is attached to the view before prepare, so the view can show frames as
            // soon as they are decoded.
            exoPlayerView.setPlayer(exoPlayer);
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);

            // A LoopingMediaSource built without a count repeats the clip endlessly; preparing
            // with it makes playback restart at the end instead of stopping.
            LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);
            exoPlayer.prepare(loopingMediaSource);
            // Volume 0 mutes the clip, so the intro plays silently.
            exoPlayer.setVolume(0f);

        } catch (Exception e) {

            // The error goes only to the log; the page still shows its layout.
            Log.e("TAG", "Error : " + e.toString());
        }
    }
}

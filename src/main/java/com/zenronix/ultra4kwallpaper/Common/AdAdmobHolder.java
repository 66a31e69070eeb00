/*
 * Binds a native ad carried by a wallpaper or live wallpaper list item into a row view. The
 * constructor registers the headline, body and button with the NativeAdView once, and each
 * loadView fills them from the item's ad.
 */
package com.zenronix.ultra4kwallpaper.Common;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Package.Package_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;
import com.zenronix.ultra4kwallpaper.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * A list row holding an AdMob native ad, inflated from google_native_ad.
 */
public class AdAdmobHolder extends RecyclerView.ViewHolder {

    NativeAdView nativeAdView;
    TextView tvHeadline;
    TextView tvBody;
    Button btnCallToAction;

    public AdAdmobHolder(View view) {
        super(view);
        // The row's root view must itself be the NativeAdView, or this cast throws.
        nativeAdView = (NativeAdView) view;
        tvHeadline = view.findViewById(R.id.ad_headline);
        tvBody = view.findViewById(R.id.ad_body);
        btnCallToAction = view.findViewById(R.id.ad_call_to_action);
        nativeAdView.setHeadlineView(tvHeadline);
        nativeAdView.setBodyView(tvBody);
        nativeAdView.setCallToActionView(btnCallToAction);
    }

    public void loadView(Package_Wallpaper item, Activity activity) {
        // A non-null nativeAd that is not a NativeAd throws ClassCastException at this cast.
        bind((NativeAd) item.nativeAd);
    }

    public void loadView(Package_Live_Wallpaper item, Activity activity) {
        bind((NativeAd) item.nativeAd);
    }

    private void bind(NativeAd ad) {
        // An item without an ad leaves the row showing whatever it was bound to before.
        if (ad == null) {
            return;
        }
        tvHeadline.setText(ad.getHeadline());
        tvBody.setText(ad.getBody());
        btnCallToAction.setText(ad.getCallToAction());
        nativeAdView.setNativeAd(ad);
    }
}

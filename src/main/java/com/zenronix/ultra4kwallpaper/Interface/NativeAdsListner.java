package com.zenronix.ultra4kwallpaper.Interface;

/**
 * Callbacks for native ad loading; both pass the ads type, onAdError first an error code.
 */
public interface NativeAdsListner {

    void onAdsLoaded(int adsType);
    void onAdError(Object errorCode, int adsType);
}

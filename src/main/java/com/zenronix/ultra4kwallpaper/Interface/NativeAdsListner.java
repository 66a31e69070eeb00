package com.zenronix.ultra4kwallpaper.Interface;

/**
 * Callbacks for native ad loading; onAdError passes back the container and request code.
 */
public interface NativeAdsListner {

    void onAdsLoaded(int id);
    void onAdError(Object adContainer, int requestCode);
}

// Stand-in for Facebook Audience Network: a native-ad manager that never holds ads; loadAds reports onAdError(NO_FILL) async on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (l != null) {
                    l.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    /** No ads are ever held: always null. */
    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}

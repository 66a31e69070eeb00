// Stand-in for the AdMob SDK: ad event callbacks; under the stand-in only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}

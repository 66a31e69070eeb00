// Stand-in for the AdMob SDK: the legacy native-ad type, only tested with instanceof by the app.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}

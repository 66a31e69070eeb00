// Stand-in for the AdMob Facebook mediation adapter: only its class is named, as the key of network extras.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}

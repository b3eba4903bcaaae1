// Stand-in for AdMob's MobileAds (com.google.android.gms.ads), used by ActionGroupActivity; not the real
// library. There is no ad network to start: initialize only logs the app id it is given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "stand-in: no ad network, app id " + applicationCode);
    }
}

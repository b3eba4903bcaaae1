// Stand-in for AdMob's AdListener (com.google.android.gms.ads), subclassed by CurriculumAdapter and
// View/BaseDialog; not the real library. Empty callbacks; the stand-in AdView only ever calls
// onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}

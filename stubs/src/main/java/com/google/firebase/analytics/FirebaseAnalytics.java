// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), used by the screens
// (getInstance, setCurrentScreen) and util/Helper; not the real library. Nothing is sent anywhere: the
// screen names are written to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d("FirebaseAnalytics", "stand-in, not sent: screen=" + screenName + " class="
                + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()));
    }
}

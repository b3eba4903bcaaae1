// Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics), used by the screens'
// mTracker (setScreenName, send(new HitBuilders.ScreenViewBuilder().build())) and util/Helper; not the
// real library. Nothing is sent anywhere: each hit is written to the log with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", "stand-in, not sent: " + trackingId + " screen=" + screenName + " " + params);
    }
}

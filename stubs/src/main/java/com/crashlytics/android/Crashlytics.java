// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), used by ui/Curriculum/CurriculumActivity
// (setBool, setString, setUserIdentifier); not the real library. There is no crash-report server: the
// keys are written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setBool(String key, boolean value) {
        Log.d(TAG, "stand-in key " + key + value);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "stand-in key " + key + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "stand-in user " + identifier);
    }
}

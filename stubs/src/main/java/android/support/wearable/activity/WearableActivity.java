// Stand-in for the Wear support library's WearableActivity (android.support.wearable.activity), extended
// by the watch's ui.main.MainActivity and ui.userdata.UserDataActivity; not the real library.
// An Activity with the ambient-mode callbacks the watch screens override (onEnterAmbient,
// onUpdateAmbient, onExitAmbient) and setAmbientEnabled. Only the device enters ambient mode, and there is
// no watch device here, so nothing calls them on its own; isAmbient() follows enter / exit.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {
    private boolean ambient;

    /** Lets the device put this screen in ambient mode; there is no device here to do it. */
    public final void setAmbientEnabled() {
    }

    public final boolean isAmbient() {
        return ambient;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
        ambient = true;
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
        ambient = false;
    }
}

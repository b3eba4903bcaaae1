package fit.mohot.andriodapp.ui;

import android.os.Bundle;

/**
 * Auto save and restore Fields' state for {@link MainActivity}.
 */
public class MainActivityAutoSaveState {
    /**
     * The "isAdShow" key must match the one read on restore.
     */
    static void onSaveInstanceState(MainActivity target, Bundle outState) {
        outState.putBoolean("isAdShow", target.isAdShow);
    }

    /**
     * A key that was never saved comes back as false.
     */
    static void onRestoreInstanceState(MainActivity target, Bundle savedState) {
        target.isAdShow = savedState.getBoolean("isAdShow");
    }
}

package fit.mohot.andriodapp.ui.PersonalInfo;

import android.os.Bundle;

/**
 * Auto save and restore Fields' state for {@link BodyConditionFragment}.
 */
public class BodyConditionFragmentAutoSaveState {
    /**
     * This key matches the argument key "ownerID", and restore reads the same key.
     */
    static void onSaveInstanceState(BodyConditionFragment target, Bundle bundle) {
        bundle.putString("ownerID", target.ownerID);
    }

    static void onRestoreInstanceState(BodyConditionFragment target, Bundle bundle) {
        target.ownerID = bundle.getString("ownerID");
    }
}

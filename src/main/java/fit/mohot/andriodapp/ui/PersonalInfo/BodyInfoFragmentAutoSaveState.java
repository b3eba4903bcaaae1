/*
 * Copies BodyInfoFragment's ownerID and serializable userData into a Bundle under the keys ownerID
 * and userData, and restores them with the same keys so both fields survive recreation.
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import android.os.Bundle;

import fit.mohot.andriodapp.model.UserData;

/**
 * Auto save and restore Fields' state for {@link BodyInfoFragment}.
 */
public class BodyInfoFragmentAutoSaveState {
    static void onSaveInstanceState(BodyInfoFragment target, Bundle bundle) {
        bundle.putString("ownerID", target.ownerID);
        bundle.putSerializable("userData", target.userData);
    }

    static void onRestoreInstanceState(BodyInfoFragment target, Bundle bundle) {
        target.ownerID = bundle.getString("ownerID");
        target.userData = (UserData) bundle.getSerializable("userData");
    }
}

/*
 * Copies BasicInfoFragment's userID and serializable userData into a Bundle under the keys userID
 * and userData, and reads them back with the same keys so both fields survive recreation.
 */
package fit.mohot.andriodapp.ui.PersonalInfo;

import android.os.Bundle;

import fit.mohot.andriodapp.model.UserData;

/**
 * Auto save and restore Fields' state for {@link BasicInfoFragment}.
 */
public class BasicInfoFragmentAutoSaveState {
    static void onSaveInstanceState(BasicInfoFragment target, Bundle bundle) {
        bundle.putString("userID", target.userID);
        bundle.putSerializable("userData", target.userData);
    }

    static void onRestoreInstanceState(BasicInfoFragment target, Bundle bundle) {
        target.userID = bundle.getString("userID");
        target.userData = (UserData) bundle.getSerializable("userData");
    }
}

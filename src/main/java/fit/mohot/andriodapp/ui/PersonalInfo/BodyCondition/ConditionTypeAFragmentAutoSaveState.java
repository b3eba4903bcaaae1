/*
 * Stores ownerID and userData in a Bundle under fixed keys and copies them back onto a
 * ConditionTypeAFragment, so the two fields can survive recreation of the fragment.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition;

import android.os.Bundle;

import fit.mohot.andriodapp.model.UserData;

public class ConditionTypeAFragmentAutoSaveState {
  static void onSaveInstanceState(ConditionTypeAFragment target, Bundle state) {
    state.putString("ownerID", target.ownerID);
    state.putSerializable("userData", target.userData);
  }

  static void onRestoreInstanceState(ConditionTypeAFragment target, Bundle state) {
    target.ownerID = state.getString("ownerID");
    target.userData = (UserData) state.getSerializable("userData");
  }
}

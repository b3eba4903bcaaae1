/*
 * Copies the fragment's ownerID into a saved-state Bundle and back under the key "ownerID",
 * through package-private field access.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition;

import android.os.Bundle;

public class ConditionTypeBFragmentAutoSaveState {

  static void onSaveInstanceState(ConditionTypeBFragment target, Bundle outState) {
    outState.putString("ownerID", target.ownerID);
  }

  static void onRestoreInstanceState(ConditionTypeBFragment target, Bundle savedState) {
    target.ownerID = savedState.getString("ownerID");
  }
}

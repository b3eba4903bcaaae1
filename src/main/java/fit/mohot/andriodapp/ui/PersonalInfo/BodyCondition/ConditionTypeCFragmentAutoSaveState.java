/*
 * Copies the fragment's ownerID into a saved-state Bundle under the key "ownerID" and reads it
 * back from that key on restore.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.BodyCondition;

import android.os.Bundle;

public class ConditionTypeCFragmentAutoSaveState  {


    static void onSaveInstanceState(ConditionTypeCFragment instance, Bundle state) {
        state.putString("ownerID",instance.ownerID);
    }

    static void onRestoreInstanceState(ConditionTypeCFragment instance, Bundle state) {
        instance.ownerID = state.getString("ownerID");
    }


}

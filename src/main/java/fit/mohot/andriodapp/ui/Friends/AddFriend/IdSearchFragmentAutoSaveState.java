/*
 * Writes the fragment's type into a Bundle under the key "type" and reads it back, so the request
 * kind survives the fragment being recreated.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.os.Bundle;

@SuppressWarnings({"ConstantConditions", "unchecked"})
public class IdSearchFragmentAutoSaveState {

    static void onSaveInstanceState(IdSearchFragment target, Bundle state) {
        state.putInt("type", target.type);
    }

    static void onRestoreInstanceState(IdSearchFragment target, Bundle savedInstanceState) {
        target.type = savedInstanceState.getInt("type");
    }
}

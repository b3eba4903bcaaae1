/*
 * Writes the fragment's type into a Bundle under "type" and reads it back; getInt yields 0 when
 * the key is absent.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import android.os.Bundle;

public class NameAndNickFragmentAutoSaveState {

    static void onSaveInstanceState(NameAndNickFragment t, Bundle outState) {
        outState.putInt("type", t.type);
    }

    static void onRestoreInstanceState(NameAndNickFragment t, Bundle savedInstanceState) {
        t.type = savedInstanceState.getInt("type");
    }
}

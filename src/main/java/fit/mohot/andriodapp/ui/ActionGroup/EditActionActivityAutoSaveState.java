/*
 * Keeps EditActionActivity's data field across recreation by storing it under the "data" key and
 * reading it back.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.os.Bundle;

import fit.mohot.andriodapp.IntentObject.EditActionData;

public class EditActionActivityAutoSaveState {

    static void onSaveInstanceState(EditActionActivity target, Bundle outState) {
        outState.putSerializable("data", target.data);
    }

    static void onRestoreInstanceState(EditActionActivity target, Bundle savedState) {
        // The cast expects the same EditActionData type that was saved under "data".
        target.data = (EditActionData) savedState.getSerializable("data");
    }
}

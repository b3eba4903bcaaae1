/*
 * Provides the save and restore hooks that CommentActivity calls; both leave the Bundle untouched.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.os.Bundle;

public class CommentActivityAutoSaveState {

    static void onSaveInstanceState(CommentActivity target, Bundle outState) {
    }

    static void onRestoreInstanceState(CommentActivity target, Bundle savedState) {
    }
}

/*
 * Writes a NewCurriculumByDayFragment's ownerData and sharedata into a Bundle under fixed keys and
 * reads them back with casts, so both fields must be Serializable and saved before restoring.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.os.Bundle;

import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;

public class NewCurriculumByDayFragmentAutoSaveState {

    static void onSaveInstanceState(NewCurriculumByDayFragment target, Bundle state) {
        state.putSerializable("ownerData", target.ownerData);
        state.putSerializable("sharedata", target.sharedata);
    }

    static void onRestoreInstanceState(NewCurriculumByDayFragment target, Bundle savedInstanceState) {
        target.ownerData = (UserData) savedInstanceState.getSerializable("ownerData");
        target.sharedata = (WorkSheet) savedInstanceState.getSerializable("sharedata");
    }

}

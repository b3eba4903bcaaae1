/*
 * Copies four fields of CurriculumActivity into a saved-state Bundle and back again, under fixed
 * string keys that must match between the two methods.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import android.os.Bundle;

import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;

public class CurriculumActivityAutoSaveState {

    static void onSaveInstanceState(CurriculumActivity activity,Bundle outState){
        //saving
        outState.putSerializable("curriculumData", activity.curriculumData);

        outState.putString("checkStirng", activity.checkStirng);

        outState.putSerializable("editData", activity.editData);

        outState.putSerializable("ownerData", activity.ownerData);
    }

    static void onRestoreInstanceState(CurriculumActivity activity,Bundle savedInstanceState){
        //restoring
        activity.curriculumData = (CurriculumData) savedInstanceState.getSerializable("curriculumData");

        activity.checkStirng = savedInstanceState.getString("checkStirng");

        activity.editData = (WorkSheet) savedInstanceState.getSerializable("editData");

        activity.ownerData = (UserData) savedInstanceState.getSerializable("ownerData");
    }
}

/*
 * Writes curriculumData of a MergeTemplateFragment into a Bundle under the key curriculumData and
 * reads it back; no other field is saved.
 */
package fit.mohot.andriodapp.ui.ActionGroup.SelectHistory;

import android.os.Bundle;

import fit.mohot.andriodapp.IntentObject.CurriculumData;

public class MergeTemplateFragmentAutoSaveState {
  static void onSaveInstanceState(MergeTemplateFragment target, Bundle state) {
    state.putSerializable("curriculumData", target.curriculumData);
  }

  static void onRestoreInstanceState(MergeTemplateFragment target, Bundle state) {
    target.curriculumData = (CurriculumData) state.getSerializable("curriculumData");
  }
}

/*
 * Serializable data for one curriculum, a dated work sheet with a title and memo, carried inside
 * ActionSelectObj to the action picker screens.
 */
package fit.mohot.andriodapp.IntentObject;

import java.io.Serializable;
import java.util.Calendar;

import fit.mohot.andriodapp.model.WorkSheet;

public class CurriculumData implements Serializable {

    public boolean isNewCurriculum = false;
    public String date;
    public String title;
    public String memo;
    public Calendar calendar;
    public WorkSheet workSheet;
    public String openUserID;
    public String ownerId;

}

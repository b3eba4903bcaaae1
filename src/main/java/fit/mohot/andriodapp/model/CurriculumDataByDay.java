package fit.mohot.andriodapp.model;

/**
 * One curriculum as the calendar draws it on its day.
 */
public class CurriculumDataByDay {
    public String title;
    public String scheduleAt;
    public int color;
    /**
     * true for a Coach or Coached work sheet.
     */
    public boolean workSheetType;
}

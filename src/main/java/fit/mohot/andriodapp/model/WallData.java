package fit.mohot.andriodapp.model;

/**
 * A wall entry: type tells whether it holds news or a work sheet.
 */
public class WallData {
    public String type;
    public NewsData news;
    public WorkSheet workSheet;
}

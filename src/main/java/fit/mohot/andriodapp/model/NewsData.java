package fit.mohot.andriodapp.model;

/**
 * A news item of the wall.
 */
public class NewsData {
    public String title;
    public String type;
    public String imageUrl;
    public String newsUrl;
    public int viewCount;
    public int share;
    public long createDTUTC;
}

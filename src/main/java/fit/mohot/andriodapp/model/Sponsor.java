package fit.mohot.andriodapp.model;

import java.io.Serializable;

/**
 * A sponsor shown with work sheets and ads.
 */
public class Sponsor implements Serializable {
    public String sponsorName;
    public String sponsorText;
    public String sponsorImgUrl;
    public String sponsorUrl;
    public int status;
}

package fit.nornetro.androidapp.model;

import java.io.Serializable;

/**
 * The tag of an action group or work sheet. The watch screens read none of its values; it is
 * Serializable because ActionGroup and WorkSheet are.
 */
public class Tag implements Serializable {
}

/*
 * One reported action: its catalogue id, owner, names and image, with calWeight and its sets in
 * _actionDataFN.
 */
package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * One action's totals in a report.
 */
public class ReportActionData {
    public String nornetroActionId;
    public String ownerId;
    public String actionName;
    public String actionNameEN;
    public String actImageUrl;
    public int calWeight;
    public List<ActionData> _actionDataFN;
}

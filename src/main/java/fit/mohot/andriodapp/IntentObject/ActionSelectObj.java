package fit.mohot.andriodapp.IntentObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One level of the action menu, passed to the action picker screens. dataMap is the menu level
 * shown; keepNameList is the trail of menu titles down to it.
 */
public class ActionSelectObj implements Serializable {
    public CurriculumData curriculumData;
    public Map<String, Object> dataMap;
    public boolean isLock;
    public List<String> keepNameList;
    public int selectType;
    public String titleName;
}

package fit.mohot.andriodapp.IntentObject;

import java.util.Calendar;

/**
 * EventBus event: the day a curriculum was copied or moved to.
 */
public class MoveDayEvent {
    public Calendar cal;
}

package fit.mohot.andriodapp.IntentObject;

import java.util.Calendar;

/**
 * EventBus event: the day the calendar should show.
 */
public class CalendarDayEvent {
    public Calendar cal;
}

/*
 * Returns full weekday names from the weekdays_full string array, which the shared instance loads
 * from resources on first use.
 */
package it.blub.daily.util.common;

import it.blub.daily.R;
import it.blub.daily.main.DailyPhoto;

import org.joda.time.LocalDateTime;

public class WeekdayNames {
    private static volatile WeekdayNames instance;

    private String[] weekdayNames;

    public static synchronized WeekdayNames getInstance() {
        if (instance == null) {
            instance = new WeekdayNames();
        }

        return instance;
    }

    private WeekdayNames() {

    }

    public String getWeekdayName(LocalDateTime dt) {
        if (weekdayNames == null) {
            this.weekdayNames = DailyPhoto.getAppContext().getResources().getStringArray(R.array.weekdays_full);
        }

        // Joda-Time numbers Monday as 1 through Sunday as 7, so index 0 of the array is read for
        // Monday.
        return weekdayNames[dt.getDayOfWeek() - 1];
    }
}

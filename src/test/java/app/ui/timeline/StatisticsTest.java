/*
 * Opens the statistics screen over three entries and checks four figures: the since date, the
 * photo count, the days since first use and the photos per day. The first-use date comes either
 * from an old preference or from the current start.
 */
package app.ui.timeline;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.main.homescreen.HomescreenActivity;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.junit.Test;

/** Job 9: the statistics screen. */
public class StatisticsTest extends AppTestCase {

    private static HomescreenActivity openStatistics() throws Exception {
        HomescreenActivity activity = startWithEntries();
        navigate(activity, R.id.nav_statistics);
        assertEquals("Statistics", activity.getSupportActionBar().getTitle());
        return activity;
    }

    @Test
    public void showsSinceDateCountDaysAndPhotosPerDay() throws Exception {
        // An older version kept the first-use date in the preferences.
        AppDriver.app().getSharedPreferences(AppDriver.app().getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("PrefFirstUse", "01.03.2021").commit();
        HomescreenActivity activity = openStatistics();
        // Counts whole days from 1 March 2021 to now. The per-day figure is 3 divided by this
        // count and rounded, so after 400 days round(0.0075) gives 0.
        int days = Days.daysBetween(new LocalDateTime(2021, 3, 1, 0, 0), new LocalDateTime()).getDays();

        assertEquals("01. March 2021", text(activity.getWindow().getDecorView(), R.id.tv_statistics_since));
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.tv_statistics_photos));
        assertEquals(String.valueOf(days), text(activity.getWindow().getDecorView(), R.id.tv_statistics_days));
        assertEquals(String.valueOf(Math.round(3f / days)), text(activity.getWindow().getDecorView(), R.id.tv_statistics_photo_per_day));
    }

    @Test
    public void photosPerDayIsTheCountOnTheFirstDay() throws Exception {
        HomescreenActivity activity = openStatistics();

        // With no old preference the first use is today, so days is 0 and the per-day figure is
        // the count itself, 3, with no division by zero.
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.tv_statistics_days));
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.tv_statistics_photo_per_day));
    }
}

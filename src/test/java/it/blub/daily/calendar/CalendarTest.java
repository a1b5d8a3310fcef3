/*
 * Exercises the month calendar in a ViewPager whose page 1200 is the current month, each index
 * further on one month later. Day cells are found by their tag, the midnight LocalDateTime of the
 * day. A cell sits in a column container inside a week row. The month view above them holds the
 * title at child 0, the weekday header at child 1 and then one row per week. Tests that need
 * photos add entries with the first activity finished, reset, and start again so the calendar
 * shows them.
 */
package it.blub.daily.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.backup.model.PhotoEntry;
import app.model.PhotoDetailFragment;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.gallery.GalleryFragment;
import it.blub.daily.main.homescreen.HomescreenActivity;

import java.util.concurrent.CountDownLatch;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Months;
import org.junit.Test;

/** Job 7: the month calendar. */
public class CalendarTest extends AppTestCase {
    /**
     * First day of the month when the class loads; the tests use days up to 20, which exist in
     * every month.
     */
    private static final LocalDate MONTH = LocalDate.now().withDayOfMonth(1);

    private static LocalDateTime day(LocalDate month, int day) {
        return month.withDayOfMonth(day).toLocalDateTime(LocalTime.MIDNIGHT);
    }

    /**
     * Cells are tagged with the day's LocalDateTime at midnight, so the lookup must pass exactly
     * that value.
     */
    private static View cell(HomescreenActivity activity, LocalDateTime day) {
        return activity.findViewById(R.id.calendar_pager).findViewWithTag(day);
    }

    /**
     * Goes from the cell to its column container, then the week row, then the month view, whose
     * child 0 is the month title.
     */
    private static String monthTitle(View cell) {
        ViewGroup grid = (ViewGroup) cell.getParent().getParent().getParent();
        return ((TextView) grid.getChildAt(0)).getText().toString();
    }

    /**
     * Gives this month photos on days 3, 5 (two, morning and evening) and 10 (no note), plus one
     * last month, then restarts the app so the calendar loads them.
     */
    private static HomescreenActivity startWithThisMonth() throws Exception {
        AppDriver.start().finish();
        AppDriver.addEntry(day(MONTH, 3).withHourOfDay(9), "Third");
        AppDriver.addEntry(day(MONTH, 5).withHourOfDay(9), "Fifth, morning");
        AppDriver.addEntry(day(MONTH, 5).withHourOfDay(18), "Fifth, evening");
        AppDriver.addEntry(day(MONTH, 10).withHourOfDay(9), null);
        AppDriver.addEntry(day(MONTH.minusMonths(1), 10).withHourOfDay(9), "Last month");
        AppDriver.reset();
        return AppDriver.start();
    }

    @Test
    public void monthShowsPhotosSwipesAndOpensDays() throws Exception {
        HomescreenActivity activity = startWithThisMonth();
        navigate(activity, R.id.nav_calendar);
        assertEquals("Calendar", activity.getSupportActionBar().getTitle());
        ViewPager pager = activity.findViewById(R.id.calendar_pager);
        assertEquals(1200, pager.getCurrentItem());

        View fifth = cell(activity, day(MONTH, 5));
        String[] months = activity.getResources().getStringArray(R.array.months);
        assertEquals(months[MONTH.getMonthOfYear() - 1] + " " + MONTH.getYear(), monthTitle(fifth));
        ViewGroup header = (ViewGroup) ((ViewGroup) fifth.getParent().getParent().getParent()).getChildAt(1);
        assertEquals("Mo", ((TextView) header.getChildAt(0)).getText());
        assertEquals("Su", ((TextView) header.getChildAt(6)).getText());
        // Columns start on Monday: Joda numbers Monday 1 to Sunday 7, so the fifth sits at
        // getDayOfWeek() - 1 among the row's columns.
        assertEquals(MONTH.withDayOfMonth(5).getDayOfWeek() - 1, ((ViewGroup) fifth.getParent().getParent()).indexOfChild((View) fifth.getParent()));
        for (int dayWithPhotos : new int[]{3, 5, 10}) {
            // A Glide tag on the day image marks a cell that loaded a photo; day 20 has none.
            assertNotNull(((ImageView) cell(activity, day(MONTH, dayWithPhotos)).findViewWithTag("DAY_IV")).getTag(R.id.glide_tag));
        }
        assertNull(((ImageView) cell(activity, day(MONTH, 20)).findViewWithTag("DAY_IV")).getTag(R.id.glide_tag));
        TextView more = fifth.findViewWithTag("DAY_TV");
        assertEquals(View.VISIBLE, more.getVisibility());
        // Day 5 has two photos, so the counter shows one more than the one pictured; day 3, with a
        // single photo, hides it.
        assertEquals("+1", more.getText().toString());
        assertEquals(View.INVISIBLE, cell(activity, day(MONTH, 3)).findViewWithTag("DAY_TV").getVisibility());

        // Swiping by -1 moves to page 1201, the next month.
        swipe(pager, -1);
        assertEquals(1201, pager.getCurrentItem());
        LocalDate next = MONTH.plusMonths(1);
        assertEquals(months[next.getMonthOfYear() - 1] + " " + next.getYear(), monthTitle(cell(activity, day(next, 1))));
        pager.setCurrentItem(1200, false);
        AppDriver.settle();

        // A day with photos opens the gallery at its latest photo, the evening one.
        click(cell(activity, day(MONTH, 5)));
        assertTrue(AppDriver.current(activity) instanceof GalleryFragment);
        PhotoEntry shown = ((GalleryFragment) AppDriver.current(activity)).getPresenter().getState().getEntry();
        assertEquals("Fifth, evening", shown.getDescription());
        back(activity);

        // An empty day opens the detail screen for a new entry on that date.
        click(cell(activity, day(MONTH, 20)));
        assertTrue(AppDriver.current(activity) instanceof PhotoDetailFragment);
        assertEquals(day(MONTH, 20).toLocalDate(), ((PhotoDetailFragment) AppDriver.current(activity)).getPresenter().getState().getDate().toLocalDate());
    }

    /**
     * Jumps to the page for month (1200 plus the months between MONTH and it), waits for the load
     * and checks the presenter's time. Returns the month view.
     */
    private static ViewGroup showMonth(HomescreenActivity activity, LocalDate month) {
        ViewPager pager = activity.findViewById(R.id.calendar_pager);
        pager.setCurrentItem(1200 + Months.monthsBetween(MONTH, month).getMonths(), false);
        AppDriver.settle();
        CalendarFragment calendar = (CalendarFragment) AppDriver.current(activity);
        assertEquals(month.toLocalDateTime(LocalTime.MIDNIGHT), calendar.getPresenter().getState().getTime());
        return (ViewGroup) cell(activity, day(month, 1)).getParent().getParent().getParent();
    }

    @Test
    public void pagesMapToMonthsWithOneGridRowPerWeek() throws Exception {
        AppDriver.start().finish();
        AppDriver.addEntry(new LocalDateTime(2021, 2, 1, 9, 0), null);
        AppDriver.reset();
        HomescreenActivity activity = AppDriver.start();
        navigate(activity, R.id.nav_calendar);

        ViewGroup february = showMonth(activity, new LocalDate(2021, 2, 1));
        assertEquals("February 2021", ((TextView) february.getChildAt(0)).getText().toString());
        // Children beyond the title and header are week rows. February 2021 starts on a Monday and
        // has 28 days, so it needs exactly 4 rows.
        assertEquals(4, february.getChildCount() - 2);
        assertNotNull(cell(activity, new LocalDateTime(2021, 2, 1, 0, 0)).findViewWithTag("DAY_IV").getTag(R.id.glide_tag));

        ViewGroup august = showMonth(activity, new LocalDate(2021, 8, 1));
        // August 2021 starts on a Sunday, the last column, so its 31 days span 1, 2-8, 9-15,
        // 16-22, 23-29 and 30-31: 6 rows.
        assertEquals(6, august.getChildCount() - 2);
    }

    @Test
    public void aDayTappedBeforeItsMonthHasLoadedIsIgnored() throws Exception {
        HomescreenActivity activity = AppDriver.start();
        navigate(activity, R.id.nav_calendar);
        // The latch holds the worker, so page 1224, 24 months ahead, is shown before its month
        // data has loaded.
        CountDownLatch load = AppDriver.holdWorker();
        ((ViewPager) activity.findViewById(R.id.calendar_pager)).setCurrentItem(1224, false);
        // Running the main looper lays out the new page's cells while the load is still blocked.
        shadowOf(Looper.getMainLooper()).idle();

        // The tap happens while the load is held. The finally releases the worker even if the tap
        // throws, so settle can complete.
        try {
            cell(activity, day(MONTH.plusYears(2), 20)).performClick();
        } finally {
            load.countDown();
        }
        AppDriver.settle();
        // The tap on the unloaded month opened nothing: the calendar stays current.
        assertTrue(AppDriver.current(activity) instanceof CalendarFragment);
    }
}

/*
 * Drives the daily reminder screen, its stored settings, its alarm and its notification, with the
 * Joda clock fixed so every schedule can be checked to the millisecond. The reminder screen is
 * reached through the settings menu, and a half-hour slot on its slider is chosen by a synthetic
 * tap. Saving writes the reminder settings into the album metadata and sets a repeating RTC_WAKEUP
 * alarm through ReminderService. Rescheduling happens on boot as well and takes the time last
 * shown from preferences, so a reminder missed since an earlier day still comes today.
 */
package it.blub.daily.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import app.backup.model.AppMetadata;
import app.ui.menu.MenuFragment;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.homescreen.HomescreenActivity;
import it.blub.daily.util.common.PrefsHelper;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 12: the daily reminder, its alarm and its notification. */
public class ReminderTest extends AppTestCase {

    private static void now(LocalDateTime time) {
        // Joda's fixed clock makes every Joda "now" read return this instant until the clock is
        // set again.
        DateTimeUtils.setCurrentMillisFixed(time.toDateTime().getMillis());
    }

    private static AlarmManager alarms() {
        return (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        // The next scheduled alarm, or null when none is set, which is what the disable test
        // checks.
        return shadowOf(alarms()).peekNextScheduledAlarm();
    }

    private static HomescreenActivity openReminder() throws Exception {
        HomescreenActivity activity = AppDriver.start();
        navigate(activity, R.id.nav_settings);
        click(activity, R.id.btn_reminder);
        assertTrue(AppDriver.current(activity) instanceof ReminderFragment);
        return activity;
    }

    /** A finger put down on the slider where this half-hour slot lies. */
    private static void slide(SeekBar slider, int slot) {
        // Maps the slot linearly onto the track between the paddings; with a 480 px track and a
        // maximum of 48, slot 15 lands 150 px right of the left padding. The float cast keeps the
        // division from truncating.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * slot / (float) slider.getMax();
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        // A down and an up at the same point 50 ms apart make a tap, and the slider jumps to the
        // touched position.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        AppDriver.settle();
    }

    private static void saveReminder(boolean enabled, LocalTime time) {
        AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();
        // Date format and 24-hour setting are copied from the stored metadata, so only the
        // reminder fields change.
        AlbumRepository.getInstance().updateMetadata(metadata, enabled, time, "Smile", metadata.getDateFormat(), metadata.isUse24HourTime());
    }

    @Test
    public void enabledReminderIsSavedScheduledShownAndSetAgainAfterBoot() throws Exception {
        // At 10:00 a 07:30 reminder has already passed today, so the alarm set below goes to the
        // next day.
        now(new LocalDateTime(2021, 3, 5, 10, 0));
        HomescreenActivity activity = openReminder();
        assertEquals(View.GONE, activity.findViewById(R.id.schedule_holder).getVisibility());

        click(activity, R.id.switch_enable_schedule);
        SeekBar slider = activity.findViewById(R.id.seekbar);
        // Each slider step is half an hour: the default progress of 24 is 24 × 30 min = 12:00, and
        // slot 15 is 7.5 h = 07:30.
        assertEquals(24, slider.getProgress());
        assertEquals("12:00", text(activity.getWindow().getDecorView(), R.id.tv_scheduled_time));
        slide(slider, 15);
        assertEquals("07:30", text(activity.getWindow().getDecorView(), R.id.tv_scheduled_time));

        click(activity, R.id.btn_message);
        // Leaving the message editor with back returns to the reminder screen without saving the
        // text.
        back(activity);
        assertTrue(AppDriver.current(activity) instanceof ReminderFragment);
        click(activity, R.id.btn_message);
        EditText editor = activity.findViewById(R.id.et_input);
        assertEquals("DailyPhoto daily reminder.", editor.getText().toString());
        editor.setText("Time for a photo!");
        click(AppDriver.current(activity).getView().findViewById(R.id.btn_ok));
        assertEquals("Time for a photo!", text(activity.getWindow().getDecorView(), R.id.tv_message));

        // The first OK saves and shows the confirmation header; the second OK further down leaves
        // to the menu.
        click(AppDriver.current(activity).getView().findViewById(R.id.btn_ok));
        assertEquals("Reminder scheduled", text(AppDriver.current(activity).getView(), R.id.tv_header));
        AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();
        assertTrue(metadata.getReminderSettings().isEnabled());
        assertEquals(new LocalTime(7, 30), metadata.getReminderSettings().getTime());
        assertEquals("Time for a photo!", metadata.getReminderSettings().getMessage());
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger is 6 March at 07:30, the day after the fixed clock, because 07:30 on the 5th
        // has passed.
        assertEquals(new LocalDateTime(2021, 3, 6, 7, 30).toDateTime().getMillis(), alarm.triggerAtTime);
        // A repeat interval of 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
        assertEquals(24 * 60 * 60 * 1000, alarm.interval);
        click(AppDriver.current(activity).getView().findViewById(R.id.btn_ok));
        assertTrue(AppDriver.current(activity) instanceof MenuFragment);

        now(new LocalDateTime(2021, 3, 6, 7, 30));
        // Sending the alarm's PendingIntent at the reminder's time posts a notification with the
        // saved message.
        alarm.operation.send();
        AppDriver.settle();
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("DailyPhoto Reminder", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time for a photo!", shown.extras.getString(Notification.EXTRA_TEXT));

        alarms().cancel(alarm.operation);
        // After the alarm is cancelled, the boot broadcast sets it again; since the reminder was
        // just shown on the 6th, the next one is on 7 March.
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.settle();
        assertEquals(new LocalDateTime(2021, 3, 7, 7, 30).toDateTime().getMillis(), alarm().triggerAtTime);
    }

    @Test
    public void storedTimeTakesItsHalfHourSlotAndDisablingCancelsTheAlarm() throws Exception {
        // The first start creates the metadata that saveReminder needs; the reminder is then saved
        // and scheduled directly, before the screen opens after a reset.
        AppDriver.start().finish();
        saveReminder(true, new LocalTime(7, 45));
        ReminderService.scheduleReminder(AppDriver.app());
        AppDriver.reset();
        HomescreenActivity activity = openReminder();
        // 07:45 is 465 minutes, or 15.5 half-hour slots, and ends up in slot 15, while the label
        // keeps the exact stored time.
        assertEquals(15, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
        assertEquals("07:45", text(activity.getWindow().getDecorView(), R.id.tv_scheduled_time));

        // The switch turns the reminder off, and OK then saves it as disabled and removes the
        // alarm.
        click(activity, R.id.switch_enable_schedule);
        click(activity, R.id.btn_ok);
        assertEquals("Reminder disabled", text(AppDriver.current(activity).getView(), R.id.tv_header));
        assertFalse(AlbumRepository.getInstance().requireMetadata().getReminderSettings().isEnabled());
        assertNull(alarm());
        back(activity);
        assertTrue(AppDriver.current(activity) instanceof MenuFragment);
    }

    @Test
    public void nextAlarmIsTodayUnlessItsTimePassedOrItWasShownToday() throws Exception {
        AppDriver.start().finish();
        saveReminder(true, new LocalTime(7, 30));
        LocalDateTime today = new LocalDateTime(2021, 3, 5, 7, 30);

        // At 06:00 today's 07:30 is still ahead, so the alarm is set for today.
        now(today.withHourOfDay(6));
        ReminderService.scheduleReminder(AppDriver.app());
        assertEquals(today.toDateTime().getMillis(), alarm().triggerAtTime);

        // After a boot, a reminder missed since yesterday still comes today, one shown today not.
        now(today.withHourOfDay(10));
        // At 10:00, with the last reminder shown yesterday, the missed reminder is set for today's
        // 07:30 even though that time has passed.
        PrefsHelper.putDateTime("PrefLastReminderDisplayed", today.minusDays(1));
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.settle();
        assertEquals(today.toDateTime().getMillis(), alarm().triggerAtTime);
        // Shown at 07:31 today, the reminder goes to tomorrow, and the repeated scheduling
        // replaces the old alarm instead of adding one.
        PrefsHelper.putDateTime("PrefLastReminderDisplayed", today.plusMinutes(1));
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.settle();
        assertEquals(today.plusDays(1).toDateTime().getMillis(), alarm().triggerAtTime);
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void preferencesGiveBackTheStoredTime() {
        LocalDateTime shown = new LocalDateTime(2021, 3, 5, 7, 30, 12, 345);
        // The stored time keeps its seconds and milliseconds, and a key never written returns the
        // given default, here null.
        PrefsHelper.putDateTime("PrefLastReminderDisplayed", shown);
        assertEquals(shown, PrefsHelper.getDateTime("PrefLastReminderDisplayed", null));
        assertNull(PrefsHelper.getDate("PrefFirstUse", null));
    }
}

/*
 * Schedules, cancels and delivers the daily reminder notification through AlarmManager, reading
 * the reminder settings from the repository's app metadata. The settings screen calls
 * scheduleReminder and cancelReminder. The repeating alarm later broadcasts to this receiver,
 * which posts the notification and records when it was shown. Boot and package-replaced broadcasts
 * re-register the alarm and use that recorded time to decide whether the next trigger is today or
 * tomorrow.
 */
package it.blub.daily.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.backup.model.AppMetadata;
import app.daily.core.data.model.ReminderSettings;

import it.blub.daily.R;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.homescreen.HomescreenActivity;
import it.blub.daily.util.common.PrefsHelper;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class ReminderService extends BroadcastReceiver {

    public static void cancelReminder(Context context) {
        Intent intent = new Intent(context, ReminderService.class);
        // The intent and request code 0 match those used in scheduleAlarm, so this PendingIntent
        // matches and cancels that same alarm.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private void showReminder(Context context) {
        AppMetadata metadata = AlbumRepository.getInstance().getMetadata();
        // With no metadata or a disabled reminder, the alarm is ignored and nothing is posted.
        if (metadata == null) return;

        ReminderSettings reminderInfo = metadata.getReminderSettings();
        if (!reminderInfo.isEnabled()) return;

        Intent notificationIntent = new Intent(context, HomescreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "DPNC-2")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("DailyPhoto Reminder")
                .setContentText(reminderInfo.getMessage())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(16599, notificationBuilder.build());
            // The display time is stored only after notify is called. After a reboot,
            // scheduleAlarm compares it with today's trigger time.
            PrefsHelper.putDateTime("PrefLastReminderDisplayed", LocalDateTime.now());
        }
    }

    public static void scheduleReminder(Context context) {
        scheduleAlarm(context, null);
    }

    private static void scheduleAlarm(Context context, LocalDateTime lastDisplayedTm) {
        AppMetadata metadata = AlbumRepository.getInstance().getMetadata();
        if (metadata == null) return;

        // Any earlier alarm is removed first, so returning below for a disabled reminder or a
        // missing time leaves no alarm set.
        cancelReminder(context);

        ReminderSettings reminderInfo = metadata.getReminderSettings();
        if (!reminderInfo.isEnabled()) return;

        LocalTime lt = reminderInfo.getTime();
        if (lt == null) return;

        LocalDate today = LocalDate.now();
        LocalDateTime scheduleFor = today.toLocalDateTime(lt);

        // Start tomorrow if today's reminder was already shown or its time has passed
        if (lastDisplayedTm != null && (lastDisplayedTm.isAfter(scheduleFor) || lastDisplayedTm.isEqual(scheduleFor))) {
            // Example: with an 08:00 reminder shown today at 08:00, isEqual holds and the next
            // trigger moves to tomorrow at 08:00.
            scheduleFor = scheduleFor.plusDays(1);
        } else if (lastDisplayedTm == null && LocalDateTime.now().isAfter(scheduleFor)) {
            // Example: with an 08:00 reminder saved at 09:00 and no display time, the first
            // trigger is tomorrow at 08:00. Saved at 07:00, it stays today.
            scheduleFor = scheduleFor.plusDays(1);
        }

        Intent intent = new Intent(context, ReminderService.class);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The interval is one day, counted from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, scheduleFor.toDateTime().getMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // System events re-register the alarm; the alarm itself shows the notification
        if (action != null && (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("android.intent.action.QUICKBOOT_POWERON") || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED))) {
            // The last display time, or null when none was stored, decides in scheduleAlarm
            // whether today's trigger is still due.
            ReminderService.scheduleAlarm(context, PrefsHelper.getDateTime("PrefLastReminderDisplayed", null));
        } else {
            showReminder(context);
        }
    }
}

/*
 * Runs one backup or restore job at a time on a background thread. While the job runs it keeps a
 * foreground notification up and reports progress text to a bound homescreen activity.
 * onStartCommand reads the mode and the file from the intent extras, creates the notification and
 * submits a BackupZipper or Restorer job. That job sends progress through publishProgress, then
 * stores a result and sets running to false. The result goes to the activity through
 * finishWithResult, posted to the main thread when the job ends and again when an activity
 * attaches, so whichever comes last delivers it.
 */
package it.blub.daily.backupRestore;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import it.blub.daily.R;
import it.blub.daily.backupRestore.backup.BackupZipper;
import it.blub.daily.backupRestore.restore.Restorer;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.DailyPhoto;
import it.blub.daily.main.homescreen.HomescreenActivity;
import it.blub.daily.reminder.ReminderService;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupRestoreService extends Service {
    /**
     * Static handler on the main looper. Worker-thread updates reach the activity only through
     * posts to this handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single worker thread, so submitted jobs run one after another and never in parallel.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    private Mode mode;
    private BackupBinder binder = new BackupBinder();

    /**
     * null means no job has started in this instance, true means a job is running, and false means
     * its result fields are set. deliverResultIfReady requires false, so a fresh instance never
     * delivers.
     */
    private volatile Boolean running = null;
    private volatile HomescreenActivity activity;

    /**
     * Set once the activity accepts the result, so later attach or finish calls do not show it
     * again.
     */
    private volatile boolean resultDelivered = false;

    /**
     * resultMessage also holds the latest progress text, because publishProgress overwrites it
     * with every update.
     */
    private String resultTitle;
    private String resultMessage;

    private NotificationCompat.Builder notificationBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while running is true is dropped instead of being queued behind the
        // current job.
        if (intent != null && (running == null || !running)) {
            running = true;
            resultDelivered = false;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String backupMode = extras.getString("BackupMode");
                if (backupMode.equals("Backup")) {
                    mode = Mode.BACKUP;
                }
                if (backupMode.equals("Restore")) {
                    mode = Mode.RESTORE;
                }

                // createForegroundNotification branches on mode, so mode has to be assigned before
                // this call.
                if (notificationBuilder == null) {
                    notificationBuilder = createForegroundNotification();
                }

                // The target zip arrives as a Serializable File extra. Without a file, no job is
                // submitted.
                File file = (File) extras.getSerializable("ExtraBackupRestoreFile");
                if (file != null) {

                    if (mode.equals(Mode.BACKUP)) {
                        startBackup(file);
                    } else if (mode.equals(Mode.RESTORE)) {
                        startRestore(file);
                    }
                }
            }
        }
        // If the process is killed, the system restarts the service and delivers this same intent
        // again, which starts the job anew.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // shutdown lets an already submitted job run to its end but accepts no new work.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping the reference stops updates to an activity that went away. The stored result
        // waits for the next attachActivity.
        activity = null;
        return super.onUnbind(intent);
    }

    private NotificationCompat.Builder createForegroundNotification() {
        String title;
        String message;
        if (mode.equals(Mode.BACKUP)) {
            title = "DailyPhoto - Backup";
            message = "Backup Running";
        } else {
            title = "DailyPhoto - Restore";
            message = "Restore Running";
        }

        // Tapping the notification opens the homescreen. FLAG_UPDATE_CURRENT reuses any existing
        // pending intent with request code 0 and replaces its extras.
        PendingIntent intent = PendingIntent.getActivity(DailyPhoto.getAppContext(), 0, new Intent(DailyPhoto.getAppContext(), HomescreenActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Progress (0, 0, true) shows an indeterminate bar, since the jobs report text rather than
        // percentages.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "DPNC-1")
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setSound(null)
                .setVibrate(null)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setProgress(0, 0, true)
                .setContentIntent(intent);

        // Notification id 16599 is reused by updateNotificationFinished, so the finished state
        // replaces this same notification.
        startForeground(16599, builder.build());

        return builder;
    }

    /**
     * Runs on the worker thread. Both branches store the result before the volatile write to
     * running, so a main-thread reader that sees running as false also sees the result.
     */
    private void performBackup(BackupZipper b) {
        try {
            // setProgressListener calls the listener at once with the zipper's current message,
            // which is null before any file is written, so resultMessage briefly becomes null.
            b.setProgressListener(this::publishProgress);

            b.writeZip();

            updateNotificationFinished();

            resultTitle = "Backup successful";
            resultMessage = "Your backup has been successfully created!";
            running = false;
            deliverResultIfReady();
        } catch (Exception e) {
            updateNotificationFinished();

            resultTitle = "Backup failed!";
            resultMessage = "Your backup failed for the following reason: " + e.getMessage();
            running = false;
            deliverResultIfReady();
        }
    }

    private void startBackup(File outputZip) {
        // The zipper is built on the calling thread; only writeZip runs on the executor.
        BackupZipper b = new BackupZipper(outputZip);
        executor.submit(() -> performBackup(b));
    }

    private void startRestore(File inputZip) {
        Restorer r = new Restorer(inputZip);
        executor.submit(() -> performRestore(r));
    }

    private void performRestore(Restorer r) {
        try {
            r.setProgressListener(this::publishProgress);

            r.restore();

            // Makes sure an album named "Album1" exists after the restore, creating it if the
            // restored data has none.
            if (!AlbumRepository.getInstance().getAlbumNames().contains("Album1")) {
                AlbumRepository.getInstance().createAlbum("Album1");
            }

            ReminderService.scheduleReminder(DailyPhoto.getAppContext());

            updateNotificationFinished();

            resultTitle = "Successfully Restored";
            resultMessage = "Restore process finished successfully!";
            running = false;
            deliverResultIfReady();
        } catch (Exception e) {
            updateNotificationFinished();

            resultTitle = "Restoring from backup failed!";
            resultMessage = "Restore process failed for the following reason: " + e.getMessage();
            running = false;
            deliverResultIfReady();
        }
    }

    /**
     * Called by the activity after binding. It replays the last stored text, progress or result,
     * then tries delivery in case the job finished while no activity was attached.
     */
    public void attachActivity(HomescreenActivity homescreen) {
        this.activity = homescreen;

        if (activity != null) {
            if (resultMessage != null) {
                publishProgress(resultMessage);
            }
            deliverResultIfReady();
        }
    }

    /**
     * Runs on the main thread. It checks activity again because onUnbind may have cleared it
     * between the post and this call.
     */
    private void showProgress(String msg) {
        if (activity != null) {
            activity.showMessage(msg);
        }
    }

    /**
     * Called from the worker thread through the listener and from attachActivity on the main
     * thread. The text is stored even when no activity is attached, so it can be replayed later.
     */
    public void publishProgress(String progressMsg) {
        this.resultMessage = progressMsg;
        if (activity != null) {
            mainHandler.post(() -> {
                showProgress(progressMsg);
            });
        }
    }

    private void updateNotificationFinished() {
        if (notificationBuilder != null) {
            // Switches the bar from indeterminate to full, 100 of 100.
            notificationBuilder.setProgress(100, 100, false);

            String title;
            String message;
            if (mode.equals(Mode.BACKUP)) {
                title = "DailyPhoto - Backup";
                message = "Backup Finished";
            } else {
                title = "DailyPhoto - Restore";
                message = "Restore Finished";
            }

            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);

            // If getSystemService returns null, the finished state is not posted.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.notify(16599, notificationBuilder.build());
            }
        }
    }

    /**
     * The service stops itself only when showResultMessage accepts the result. Otherwise it keeps
     * running, so a later attachActivity can try again.
     */
    private void finishWithResult() {
        // Runs on the main thread, posted by deliverResultIfReady.
        if (activity != null && !resultDelivered) {
            // a restore hands a request code to the activity, a backup hands none
            if ((mode.equals(Mode.BACKUP) ? activity.showResultMessage(resultTitle, resultMessage, null) : activity.showResultMessage(resultTitle, resultMessage, 16602))) {
                resultDelivered = true;
                // stopForeground(true) also removes the notification before the service stops
                // itself.
                stopForeground(true);
                stopSelf();
            }
        }
    }

    private void deliverResultIfReady() {
        // Delivery needs an attached activity, a finished job (running false, not null) and no
        // earlier delivery. finishWithResult checks again, because state can change before the
        // posted call runs.
        if (activity != null && running != null && !running && !resultDelivered) {
            mainHandler.post(this::finishWithResult);
        }
    }

    /**
     * Callback that jobs use to report progress text. The service passes its publishProgress as
     * the implementation.
     */
    public interface ProgressListener {
        void onProgress(String progress);
    }

    /**
     * Returned from onBind, so the bound client can call attachActivity on this exact instance.
     */
    public class BackupBinder extends Binder {
        public BackupRestoreService getService() {
            return BackupRestoreService.this;
        }
    }

    private enum Mode {
        BACKUP, RESTORE
    }
}

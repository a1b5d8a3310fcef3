package it.blub.daily;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;
import app.monetization.AdManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import it.blub.daily.backupRestore.BackupRestoreService;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.util.common.SelectedItems;
import it.blub.daily.util.common.TaskRunner;
import it.blub.daily.util.common.WeekdayNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays Android's part for the tests and the start command: starts the app from its manifest's
 * launcher activity and runs the work it posts until the app is idle.
 */
public final class AppDriver {
    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device has its storage mounted, and the user grants both permissions in the system dialog. */
    public static void grantPermissions() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Builds the activity the manifest names as launcher, as the home screen starts it. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, launch).setup();
        settle();
        return controller;
    }

    /** Grants the permissions, starts the app and waits until its start-up load is done. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A start() throws ClassNotFoundException {
        grantPermissions();
        return (A) launch().get();
    }

    /**
     * Runs the main looper and waits for the app's worker thread until neither has work left.
     */
    public static void settle() {
        for (int round = 0; round < 50; round++) {
            drainWorker();
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(Looper.getMainLooper()).isIdle() && workerIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static ExecutorService worker() {
        try {
            Field field = TaskRunner.class.getDeclaredField("executor");
            field.setAccessible(true);
            return (ExecutorService) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the app's worker thread busy, as a slow load would, until the latch is counted down. */
    public static CountDownLatch holdWorker() {
        CountDownLatch release = new CountDownLatch(1);
        worker().submit(() -> {
            release.await();
            return null;
        });
        return release;
    }

    /** Waits until the worker has done what was handed to it, leaving the main looper as it is. */
    public static void drainWorker() {
        try {
            worker().submit(() -> { }).get(10, TimeUnit.SECONDS);
            Thread.sleep(5);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean workerIdle() {
        return ((java.util.concurrent.ThreadPoolExecutor) worker()).getActiveCount() == 0
                && ((java.util.concurrent.ThreadPoolExecutor) worker()).getQueue().isEmpty();
    }

    /**
     * Android's part for the backup/restore service, which Robolectric does not run: the service
     * exists and answers the app's bind.
     */
    public static ServiceController<BackupRestoreService> serviceHost() {
        ServiceController<BackupRestoreService> service = Robolectric.buildService(BackupRestoreService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BackupRestoreService.class), service.get().onBind(null));
        return service;
    }

    /** Delivers the start command the app sent to the service and waits until its job is done. */
    public static void deliverStart(ServiceController<BackupRestoreService> service) throws Exception {
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        service.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
        shadowOf(app()).clearStartedServices();
        Field executor = BackupRestoreService.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(service.get())).submit(() -> { }).get(30, TimeUnit.SECONDS);
        settle();
    }

    /** Drops the app's singletons, as a new process would. */
    public static void reset() {
        settle();
        Glide.tearDown();
        for (Class<?> type : new Class<?>[]{AlbumRepository.class, SelectedItems.class, AdManager.class, WeekdayNames.class}) {
            setStatic(type, "instance", null);
        }
        setStatic(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        setStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds an entry as the photo detail screen saves one, from a photo written to the cache first.
     */
    public static PhotoEntry addEntry(LocalDateTime time, String note) throws Exception {
        File photo = jpeg(new File(app().getCacheDir(), "photo.jpg"));
        Album album = AlbumRepository.getInstance().loadAlbum("Album1", false);
        AlbumRepository.getInstance().addPhoto(album, photo, time, null, note, true);
        Album reloaded = AlbumRepository.getInstance().loadAlbum("Album1", false);
        return reloaded.getEntries().stream().filter(e -> e.getDateTime().equals(time)).findFirst().get();
    }

    /** Writes a small JPEG, as a camera or gallery app would. */
    public static File jpeg(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}

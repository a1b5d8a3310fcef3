package it.blub.daily;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.monetization.AdManager;

import com.bumptech.glide.Glide;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.util.common.SelectedItems;
import it.blub.daily.util.common.TaskRunner;
import it.blub.daily.util.common.WeekdayNames;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    private static void drainWorker() {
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

    /** Drops the app's singletons, as a new process would. */
    public static void reset() {
        settle();
        Glide.tearDown();
        for (Class<?> type : new Class<?>[]{AlbumRepository.class, SelectedItems.class, AdManager.class, WeekdayNames.class}) {
            try {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}

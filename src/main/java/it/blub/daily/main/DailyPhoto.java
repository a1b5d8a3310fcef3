/*
 * Application subclass that sets up process-wide state at startup. It keeps the application
 * context in a static field for code that has no Context of its own, registers the backup/restore
 * and reminder notification channels, sets the view tag id Glide uses, and touches the album
 * repository so it is built before any screen asks for it. The static getters only work after
 * onCreate has stored the context. Logging and the debug switch are fixed to off.
 */
package it.blub.daily.main;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bumptech.glide.request.target.ViewTarget;

import it.blub.daily.R;
import it.blub.daily.data.albums.AlbumRepository;

import java.io.File;

public class DailyPhoto extends Application
{
	/**
	 * Written once in onCreate and read from any thread through the static getters; volatile makes
	 * the stored reference visible to background threads. Null until onCreate runs.
	 */
	private static volatile Context appContext;

	private void createBackupNotificationChannel()
	{
		// Notification channels exist only from Android 8.0 (API 26); on older versions nothing is
		// registered.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}

		final String id = "DPNC-1";
		final CharSequence name = "DailyPhoto backup/restore";
		final String description = "DailyPhoto backup/restore";
		// Minimum importance keeps the backup/restore notification silent and unobtrusive.
		final int importance = NotificationManager.IMPORTANCE_MIN;

		NotificationChannel channel = new NotificationChannel(id, name, importance);
		channel.setDescription(description);
		channel.enableVibration(false);

		// Register the channel with the system; you can't change the importance
		// or other notification behaviors after this
		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		if (notificationManager != null)
		{
			notificationManager.createNotificationChannel(channel);
		}
	}

	private void createNotificationChannels()
	{
		createBackupNotificationChannel();
		createReminderNotificationChannel();
	}

	private void createReminderNotificationChannel()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}

		final String id = "DPNC-2";
		final CharSequence name = "DailyPhoto reminder";
		final String description = "DailyPhoto reminder";
		// High importance lets the reminder make a sound and pop up on screen; vibration is still
		// turned off below.
		final int importance = NotificationManager.IMPORTANCE_HIGH;

		NotificationChannel channel = new NotificationChannel(id, name, importance);
		channel.setDescription(description);
		channel.enableVibration(false);

		// Register the channel with the system; you can't change the importance
		// or other notification behaviors after this
		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		if (notificationManager != null)
		{
			notificationManager.createNotificationChannel(channel);
		}
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static File getExternalStorageDir()
	{
		// Passing null returns the app's top-level external files directory rather than a typed
		// subfolder. Calling this before onCreate throws a NullPointerException, because
		// appContext is still null then.
		return appContext.getExternalFilesDir(null);
	}

	public static boolean isDebugEnabled()
	{
		return false;
	}

	public static void log(String msg)
	{
		// Logging is disabled.
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Stored before anything else here, so every later step and every static helper can reach
		// it.
		appContext = getApplicationContext();

		// Glide keeps its request on each target view under this tag id, which leaves the view's
		// default tag free.
		ViewTarget.setTagId(R.id.glide_tag);

		createNotificationChannels();

		// Initialize repository early:
		AlbumRepository.getInstance();
	}
}

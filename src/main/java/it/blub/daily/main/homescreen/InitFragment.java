/*
 * Headless, retained fragment that prepares app data once before the home screen shows content. On
 * first attach it runs a background task that ensures the default album exists, creates or updates
 * the stored app metadata, runs a one-time upgrade restore if one is due, and decides whether the
 * changelog should show. The result goes to the host's InitListener.onResult. A false return means
 * the host couldn't act yet, so the fragment tries again from onResume. Because the instance is
 * retained, a rotation during loading keeps its state and only swaps the listener.
 */
package it.blub.daily.main.homescreen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.backup.model.AppMetadata;
import app.backup.scan.BackupScanner;

import it.blub.daily.backupRestore.BackupRestoreService;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.data.albums.DuplicateContentException;
import it.blub.daily.data.albums.StorageNotAvailableException;
import it.blub.daily.main.DailyPhoto;
import it.blub.daily.reminder.ReminderService;
import it.blub.daily.util.common.PrefsHelper;
import it.blub.daily.util.common.TaskRunner;

import java.io.IOException;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class InitFragment extends Fragment
{
	private InitListener listener;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null before loading starts, false while it runs, true when done. The null check in
	 * onActivityCreated starts loading only once per retained instance.
	 */
	private Boolean initDone = null;
	/**
	 * Written by the background task; it becomes true on a first use or when a newer app version
	 * is found.
	 */
	private Boolean showWelcome = false;
	/**
	 * True once the host has accepted the result, which stops any further reports.
	 */
	private boolean dataLoaded = false;
	/**
	 * Volatile because the background task writes it and the main thread reads it in showStatus.
	 */
	private volatile String statusMessage = "";

	private void notifyHost()
	{
		if (listener != null && !dataLoaded)
		{
			dataLoaded = listener.onResult(showWelcome);
		}
	}

	private void showStatus()
	{
		if (getActivity() != null)
		{
			((HomescreenActivity) getActivity()).showMessage(statusMessage);
		}
	}

	private void loadData()
	{
		TaskRunner.execute(new TaskRunner.AsyncCallback<Boolean>()
		{
			@Override
			public void onError(Exception e)
			{
				throw new RuntimeException(e);
			}

			@Override
			public Boolean compute() throws DuplicateContentException, StorageNotAvailableException, IOException
			{
				// Returns false while a backup or restore runs, so album data is left alone; the
				// host then rebinds to that service instead.
				if (HomescreenActivity.isServiceRunning(BackupRestoreService.class, DailyPhoto.getAppContext()))
				{
					// Backup restore service is running -> don't interfere:
					return false;
				}

				// Check album configuration:
				if (!AlbumRepository.getInstance().getAlbumNames().contains("Album1"))
				{
					AlbumRepository.getInstance().createAlbum("Album1");
				}

				AppMetadata metadata = AlbumRepository.getInstance().getMetadata();
				if (metadata == null)
				{
					// Fetch first use date from preferences, else use now:
					LocalDateTime firstUseTime = null;
					LocalDate firstUseDate = PrefsHelper.getDate("PrefFirstUse", null);
					// A stored first-use date counts from midnight of that day. Without one, this
					// is treated as a first launch: the current time is used and the changelog
					// will show.
					if (firstUseDate != null)
					{
						firstUseTime = firstUseDate.toLocalDateTime(new LocalTime(0, 0));
					}
					if (firstUseTime == null)
					{
						firstUseTime = new LocalDateTime();
						showWelcome = true;
					}

					boolean upgradeDone = PrefsHelper.getBoolean("PrefUpgradeDone", false);
					if (!upgradeDone)
					{
						statusMessage = "Upgrading. Please wait...";
						// compute must not touch views, so the message is posted to the main
						// looper.
						postStatus();
						if (new BackupScanner().restoreBackup(AlbumRepository.getInstance().loadAlbum("Album1", false)))
						{
							upgradeDone = true;
						}
					}

					// Stays -1 if the package lookup fails, and is saved that way.
					int version = -1;
					try
					{
						Context context = DailyPhoto.getAppContext();
						PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						int versionCode = pinfo.versionCode;
						int prefVersion = PrefsHelper.getInt("PrefAppVersion", -1);
						// With no stored version the default of -1 always shows the changelog.
						// Example: stored 12 and installed 13 shows it, while equal codes don't.
						if (versionCode > prefVersion)
						{
							showWelcome = true;
						}
						version = versionCode;
					}
					catch (Exception e)
					{
						// Ignore
					}

					AlbumRepository.getInstance().saveMetadata(version, firstUseTime, upgradeDone, false, null, null, null, true);
				}
				else
				{
					// The same one-time upgrade as above. It is marked done only when the restore
					// returns true, so a false result retries on the next launch.
					if (!metadata.getFirstUpgradeDone())
					{
						statusMessage = "Upgrading. Please wait...";
						postStatus();
						if (new BackupScanner().restoreBackup(AlbumRepository.getInstance().loadAlbum("Album1", false)))
						{
							metadata = AlbumRepository.getInstance().updateMetadataFromState(metadata.getVersion(), metadata.getFirstUse(), true, metadata.getReminderSettings(), metadata.getDateFormat(), metadata.isUse24HourTime());
						}
					}

					try
					{
						Context context = DailyPhoto.getAppContext();
						PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						int version = pinfo.versionCode;
						// Example: metadata version 12 and installed 13 stores 13, reschedules the
						// reminder and shows the changelog; on the next launch both are 13 and
						// nothing happens.
						if (version > metadata.getVersion())
						{
							AlbumRepository.getInstance().updateMetadataFromState(version, metadata.getFirstUse(), metadata.getFirstUpgradeDone(), metadata.getReminderSettings(), metadata.getDateFormat(), metadata.isUse24HourTime());

							// App version was upgraded, reschedule the reminder:
							ReminderService.scheduleReminder(DailyPhoto.getAppContext());

							showWelcome = true;
						}
					}
					catch (Exception e)
					{
						// Ignore
					}
				}

				return showWelcome;
			}

			@Override
			public void onSuccess(Boolean result)
			{
				initDone = true;
				// If no listener is attached, for example between detach and reattach, dataLoaded
				// stays false and tryNotifyHost reports the result from the next onResume.
				if (listener != null && !dataLoaded)
				{
					dataLoaded = listener.onResult(result);
				}
			}
		});
	}

	private void tryNotifyHost()
	{
		// Runs on each resume. A finished load the host hasn't accepted yet is reported on a later
		// pass of the main loop; a load still running only shows its last status on the new host.
		if (listener != null && initDone != null)
		{
			if (initDone && !dataLoaded)
			{
				new Handler().post(() -> notifyHost());
			}
			else if (!initDone)
			{
				postStatus();
			}
		}
	}

	private void postStatus()
	{
		mainHandler.post(() -> showStatus());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Each new host after a rotation replaces the listener; the cast requires the host to
		// implement InitListener.
		listener = (InitListener) getActivity();

		if (initDone == null)
		{
			initDone = false;

			// Begin load process:
			loadData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so the running load and its flags survive a
		// rotation.
		setRetainInstance(true);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so a finished load doesn't call back into a detached activity.
		listener = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		tryNotifyHost();
	}

	public boolean isDataLoaded()
	{
		return dataLoaded;
	}

	interface InitListener
	{
		boolean onResult(boolean showWelcome);
	}
}

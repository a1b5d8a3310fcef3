/*
 * Menu screen that binds six buttons to navigation on the hosting HomescreenActivity. Each click
 * handler forwards to a public open method, which casts getActivity() to HomescreenActivity and
 * does nothing when the fragment is detached. Backup, restore and reminders open a fragment
 * through openFragment, settings goes through showFragment, and changelog and privacy policy call
 * activity methods directly. The binding is created in onCreateView and released in onDestroyView.
 */
package app.ui.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.binding.SettingsFragmentBinding;
import app.ui.settings.SettingsFragment;

import it.blub.daily.backupRestore.backup.BackupView;
import it.blub.daily.backupRestore.restore.RestoreFragment;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.homescreen.HomescreenActivity;
import it.blub.daily.reminder.ReminderFragment;

public class MenuFragment extends Fragment {
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private SettingsFragmentBinding binding;

    private void onSettingsClick(View view) {
        openSettings();
    }

    private void onReminderClick(View view) {
        openReminders();
    }

    private void onBackupClick(View view) {
        openBackup();
    }

    private void onRestoreClick(View view) {
        openRestore();
    }

    private void onChangelogClick(View view) {
        openChangelog();
    }

    private void onPrivacyPolicyClick(View view) {
        openPrivacyPolicy();
    }

    public void openPrivacyPolicy() {
        // The cast assumes the host is a HomescreenActivity; a null activity means the fragment is
        // detached and the call is dropped.
        HomescreenActivity activity = (HomescreenActivity) getActivity();
        if (activity != null) {
            activity.showPrivacy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingsFragmentBinding.inflate(inflater, container, false);

        // The customize button leads to the settings screen, not to a customize screen of its own.
        binding.customizeButton.setOnClickListener(view -> onSettingsClick(view));
        binding.reminderButton.setOnClickListener(view -> onReminderClick(view));
        binding.backupButton.setOnClickListener(view -> onBackupClick(view));
        binding.restoreButton.setOnClickListener(view -> onRestoreClick(view));
        binding.showChangelogButton.setOnClickListener(view -> onChangelogClick(view));
        binding.showPrivacyPolicyButton.setOnClickListener(view -> onPrivacyPolicyClick(view));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Released before the superclass call so the fragment holds no view references once its
        // view is gone.
        binding = null;
        super.onDestroyView();
    }

    public void openBackup() {
        HomescreenActivity activity = (HomescreenActivity) getActivity();
        if (activity != null) {
            activity.openFragment(BackupView.newInstance(), false);
        }
    }

    public void openSettings() {
        HomescreenActivity activity = (HomescreenActivity) getActivity();
        if (activity != null) {
            // Settings is shown through showFragment with a new SettingsFragment, which carries an
            // empty SettingsState.
            activity.showFragment(SettingsFragment.newInstance());
        }
    }

    public void openRestore() {
        HomescreenActivity activity = (HomescreenActivity) getActivity();
        if (activity != null) {
            activity.openFragment(RestoreFragment.newInstance(), false);
        }
    }

    public void openReminders() {
        HomescreenActivity activity = (HomescreenActivity) getActivity();
        if (activity != null) {
            // The reminder screen is created with the reminder settings taken from the current app metadata.
            activity.openFragment(ReminderFragment.newInstance(AlbumRepository.getInstance().requireMetadata().getReminderSettings()), false);
        }
    }

    public void openChangelog() {
        HomescreenActivity activity = (HomescreenActivity) getActivity();
        if (activity != null) {
            activity.showChangelog();
        }
    }
}

/*
 * Fragment that shows the backup settings form. It forwards clicks to BackupPresenter and renders
 * what the presenter reports: field text in black or red by validity, an error line and toasts.
 * Folder and file name are chosen in child fragments opened on the homescreen with this fragment
 * as target. Their results return through onActivityResult as request codes 16597 and 16598 and go
 * to the presenter, which validates again. On confirm it hands the file to the homescreen's
 * startBackup and removes itself.
 */
package it.blub.daily.backupRestore.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ui.binding.BackupFragmentBinding;
import app.filechooser.FileChooserFragment;
import app.filechooser.FileType;
import app.base.BaseViewFragment;
import app.ui.dialogs.TextEditFragment;

import it.blub.daily.R;
import it.blub.daily.main.homescreen.BackPressListener;

import java.io.File;

public class BackupView extends BaseViewFragment<BackupPresenter, BackupState> implements BackPressListener {

    /**
     * Exists only between onCreateView and onDestroyView. The status and error methods dereference
     * it, so they work only while the view exists.
     */
    private BackupFragmentBinding binding;

    private void onFolderClicked(View v) {
        getPresenter().pickFolder();
    }

    private void onFileNameClicked(View v) {
        getPresenter().pickFileName();
    }

    private void onBackupClicked(View v) {
        getPresenter().confirmBackup();
    }

    private void onCancelClicked(View v) {
        getHomescreen().removeFragment(this);
    }

    public static BackupView newInstance() {
        BackupView fragment = new BackupView();
        // Starts with an empty state; the presenter constructor fills in the defaults.
        BackupState initialState = new BackupState();
        // create initial state
        fragment.setState(initialState);

        return fragment;
    }

    private void colorByValidity(TextView v, boolean valid) {
        if (valid) {
            v.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
        } else {
            v.setTextColor(ContextCompat.getColor(v.getContext(), R.color.red));
        }
    }

    public void showError(String error) {
        // Null or empty hides the error line completely instead of leaving an empty gap.
        if (error == null || error.isEmpty()) {
            binding.tvError.setText(null);
            binding.tvError.setVisibility(View.GONE);
        } else {
            binding.tvError.setText(error);
            binding.tvError.setVisibility(View.VISIBLE);
        }
    }

    public void showMessage(String message) {
        showLongToast(message);
    }

    public void finishWithFile(File file) {
        // The backup is handed off before this fragment is removed.
        getHomescreen().startBackup(file);
        getHomescreen().removeFragment(this);
    }

    protected void setFileNameStatus(String name, boolean validity) {
        binding.tvFilename.setText(name);
        colorByValidity(binding.tvFilename, validity);
    }

    protected void setFolderStatus(String folder, boolean validity) {
        binding.tvFolder.setText(folder);
        colorByValidity(binding.tvFolder, validity);
    }

    public void dismiss() {
        getHomescreen().removeFragment(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a result without extras leaves the settings unchanged.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            if (requestCode == 16597) {
                // Both child fragments reply under the key "REQUEST_RESULT": a Serializable File
                // for the folder and a String for the name.
                File file = (File) data.getExtras().getSerializable("REQUEST_RESULT");
                getPresenter().setFolder(file);
            } else if (requestCode == 16598) {
                String fileName = data.getExtras().getString("REQUEST_RESULT");
                getPresenter().setFileName(fileName);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes this form; returning true marks the press as handled.
        dismiss();

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BackupFragmentBinding.inflate(inflater, container, false);

        binding.buttonFolder.setOnClickListener(e -> onFolderClicked(e));
        binding.buttonFilename.setOnClickListener(e -> onFileNameClicked(e));
        binding.btnCreate.setOnClickListener(e -> onBackupClicked(e));
        binding.btnCancel.setOnClickListener(e -> onCancelClicked(e));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Released so the fragment keeps no views after they are destroyed.
        binding = null;
        super.onDestroyView();
    }

    void showFolderPicker(File currentFile) {
        Fragment folderPicker = FileChooserFragment.newInstance(FileType.DIRECTORY, currentFile, null);
        // Target fragment plus request code route the picker's result back to onActivityResult.
        folderPicker.setTargetFragment(BackupView.this, 16597);
        getHomescreen().openFragment(folderPicker, false);
    }

    void showFileNamePrompt(String initialName) {
        Fragment fragment = TextEditFragment.newInstance("Enter filename", initialName);
        fragment.setTargetFragment(this, 16598);
        getHomescreen().openFragment(fragment, false);
    }

    @Override
    public BackupPresenter createPresenter(BackupState state) {
        // newInstance always sets a state, so null here means it was lost.
        if (state == null) {
            throw new IllegalStateException("State could not be restored!");
        }
        return new BackupPresenter(state);
    }
}

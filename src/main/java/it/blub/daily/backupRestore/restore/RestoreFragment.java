/*
 * Shows the restore screen, where the user picks a backup archive and confirms that it should
 * replace the entries on the device. Clicks are forwarded to RestorePresenter, which validates the
 * selection held in RestoreState and calls back into showSelectedFile, showError, showFileChooser
 * or showConfirmDialog. The file chooser and the confirm dialog are opened through the home screen
 * with this fragment as their target, so their results come back through onActivityResult and
 * onResult. After the user confirms and the selection still passes validation, startRestore hands
 * the file to the home screen and removes this screen.
 */
package it.blub.daily.backupRestore.restore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.base.BaseViewFragment;
import app.filechooser.FileChooserFragment;
import app.filechooser.FileType;
import app.ui.binding.RestoreFragmentBinding;
import app.ui.dialogs.MessageDialogFragment;

import it.blub.daily.R;
import it.blub.daily.main.homescreen.BackPressListener;

import java.io.File;

public class RestoreFragment
        extends BaseViewFragment<RestorePresenter, RestoreState>
        implements BackPressListener, MessageDialogFragment.ResultListener {

    /**
     * Request code under which the file chooser returns the picked file; onActivityResult only
     * acts on results that carry it.
     */
    private static final int REQUEST_RESTORE_SOURCE = 16600;

    private RestoreFragmentBinding binding;

    private void onRestoreClicked(View view) {
        requestRestore();
    }

    private void onCancelClicked(View view) {
        closeScreen();
    }

    private void onSourceFileClicked(View view) {
        pickSourceFile();
    }

    /**
     * Attaches a fresh RestoreState, which createPresenter later receives, and the presenter then
     * fills in the default source name and directory.
     */
    public static RestoreFragment newInstance() {
        RestoreFragment fragment = new RestoreFragment();
        fragment.setState(new RestoreState());
        return fragment;
    }

    /**
     * Black marks a readable backup, and red marks one that is missing or fails validation.
     */
    private void setTextColorForValidity(TextView view, boolean valid) {
        if (valid) {
            view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
        } else {
            view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.red));
        }
    }

    @Override
    public RestorePresenter createPresenter(RestoreState state) {
        // Without a state the presenter has nothing to work on, so this fails at once rather than
        // later.
        if (state == null) {
            throw new IllegalStateException("State could not be restored!");
        }

        return new RestorePresenter(state);
    }

    void showError(String error) {
        // Null or empty text hides the error line, which is how the presenter clears an earlier
        // error once a valid file is selected.
        if (error != null && !error.isEmpty()) {
            binding.errorText.setText(error);
            binding.errorText.setVisibility(View.VISIBLE);
        } else {
            binding.errorText.setVisibility(View.GONE);
        }
    }

    void showMessage(String message) {
        showLongToast(message);
    }

    public void startRestore(File file) {
        // The home screen starts the restore, and then this screen is closed the same way as after
        // cancel.
        getHomescreen().startRestore(file);
        getHomescreen().removeFragment(RestoreFragment.this);
    }

    void requestRestore() {
        // The presenter validates the selection and chooses between the confirm dialog and an
        // error toast.
        getPresenter().confirmRestore();
    }

    void showSelectedFile(String fileName, boolean exists) {
        binding.sourceFileText.setText(fileName);
        setTextColorForValidity(binding.sourceFileText, exists);
    }

    void showConfirmDialog() {
        final MessageDialogFragment fragment = MessageDialogFragment.newInstance(
                "Confirm restore",
                "Warning. All entries on your device will be deleted and replaced " +
                        "with the content of the selected backup file.",
                false);
        // The dialog reports back through onResult, which reacts the same way whatever request
        // code arrives.
        fragment.setTargetFragment(this, 16601);
        getHomescreen().openFragment(fragment, false);
    }

    public void dismiss() {
        getHomescreen().removeFragment(this);
    }

    @Override
    public void onResult(int requestCode) {
        // Reached when the confirm dialog reports a result; the presenter validates again before
        // starting, so a file that has become unreadable since confirmation is rejected.
        getPresenter().restoreSelected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result without extras, leaves the current selection unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle args = data.getExtras();
            if (args != null) {
                if (requestCode == REQUEST_RESTORE_SOURCE) {
                    // The chooser puts the picked File under the key REQUEST_RESULT; the presenter
                    // stores it and validates it at once.
                    final File file = (File) args.getSerializable("REQUEST_RESULT");
                    getPresenter().onFileSelected(file);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated without attaching to the container and is kept until
        // onDestroyView.
        binding = RestoreFragmentBinding.inflate(inflater, container, false);

        binding.restoreButton.setOnClickListener(this::onRestoreClicked);
        binding.cancelButton.setOnClickListener(this::onCancelClicked);
        // The source file button goes through the presenter's pickSourceFile, which opens the file
        // chooser.
        binding.sourceFileButton.setOnClickListener(this::onSourceFileClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Released so the fragment no longer holds the destroyed view hierarchy.
        binding = null;
        super.onDestroyView();
    }

    void closeScreen() {
        getHomescreen().removeFragment(this);
    }

    void pickSourceFile() {
        getPresenter().pickSourceFile();
    }

    void showFileChooser(File root, String title) {
        // Opens the chooser in file mode at root, which lists folders and zip files. The result
        // returns with REQUEST_RESTORE_SOURCE.
        final Fragment fragment = FileChooserFragment.newInstance(FileType.FILE, root, title);
        fragment.setTargetFragment(RestoreFragment.this, REQUEST_RESTORE_SOURCE);
        getHomescreen().openFragment(fragment, false);
    }
}

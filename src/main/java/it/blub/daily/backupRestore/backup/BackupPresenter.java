/*
 * Backs the backup settings screen. It fills in default settings, checks folder and file name each
 * time the view attaches or a setting changes, and tells the view each field's validity and which
 * single error to show. The state object can outlive the view, so every entry point checks
 * getView() for null first. confirmBackup passes the chosen file on only when validate reports no
 * problem; validate returns true for invalid settings, not for valid ones.
 */
package it.blub.daily.backupRestore.backup;

import android.os.Environment;

import app.base.Presenter;

import it.blub.daily.data.albums.StorageNotAvailableException;
import it.blub.daily.util.common.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BackupPresenter extends Presenter<BackupView, BackupState> {

    /**
     * Date prefix for the default file name, giving a year-month-day string followed by
     * "-DailyPhotoBackup.zip".
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd");

    BackupPresenter(BackupState state) {
        super(state);

        applyDefaults();
    }

    /**
     * Only null fields are filled, so a state restored with the user's choices keeps them.
     */
    private void applyDefaults() {
        BackupState state = getState();
        if (state.getModule() == null) {
            state.setModule("Local filesystem");
        }

        if (state.getFolder() == null) {
            state.setFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        }

        if (state.getFileName() == null) {
            state.setFileName(String.format("%s-DailyPhotoBackup.zip", dateFormat.print(new LocalDateTime())));
        }
    }

    @Override
    protected void onAttached() {
        validate();
    }

    /**
     * Returns true when settings are invalid. With no view it returns true, and with unmounted
     * storage it shows that error and returns true without checking the fields.
     */
    private boolean validate() {
        BackupView view = getView();
        // if there is no view currently, we don't have to care
        if (view == null) {
            return true;
        }
        boolean invalid = false;

        try {
            FileUtils.checkStorageMounted();
        } catch (StorageNotAvailableException e) {
            view.showError(e.getMessage());
            return true;
        }

        String module = getState().getModule();
        if (module == null || module.isEmpty()) {
            // applyDefaults always sets a module, so an empty one is thrown as an internal error
            // instead of being shown to the user.
            throw new IllegalArgumentException("Internal error, module is null");
        }

        File folder = getState().getFolder();
        if (folder == null) {
            invalid = true;
            view.setFolderStatus("Please select a folder!", false);
            view.showError("Please select a folder!");
        } else {
            // The folder must be both readable and writable to count as valid.
            if (!(folder.canRead() && folder.canWrite())) {
                invalid = true;
                view.setFolderStatus(folder.getAbsolutePath(), false);
                view.showError("The selected folder is not writeable!");
            } else {
                view.setFolderStatus(folder.getAbsolutePath(), true);
            }
        }

        // Each field gets its status, but only the first problem found is passed to showError.
        String fileName = getState().getFileName();
        if (fileName == null || fileName.isEmpty()) {
            view.setFileNameStatus("Please select a filename!", false);
            // only show this error if the folder did not already report one
            if (!invalid) {
                view.showError("Please select a filename!");
            }
            invalid = true;
        } else {
            boolean exists = new File(folder, fileName).exists();
            // An existing file is rejected, so a backup never overwrites one.
            if (exists) {
                view.setFileNameStatus(fileName, false);
                if (!invalid) {
                    view.showError("A file with the selected name already exists!");
                }
                invalid = true;
            } else {
                // Probe write: it creates the file, writes four bytes and deletes it on success.
                // This runs only when the folder check passed.
                if (!invalid) {
                    File testFile = new File(folder, fileName);
                    try (FileWriter streamWriter = new FileWriter(testFile)) {
                        streamWriter.write("test");
                    } catch (IOException e) {
                        invalid = true;
                        view.setFileNameStatus(fileName, false);
                        view.showError("File can not be written, try another filename!");
                    }
                    if (!invalid) {
                        testFile.delete();
                        view.setFileNameStatus(fileName, true);
                    }
                } else {
                    view.setFileNameStatus(fileName, true);
                }
            }
        }

        // if there is no errors, we clear the error - else the error message was already set above
        if (!invalid) {
            // Null clears and hides the error line in the view.
            view.showError(null);
        }
        return invalid;
    }

    void pickFolder() {
        BackupView view = getView();
        if (view != null) {
            try {
                // Storage is checked first, so the picker is not opened on unmounted storage.
                FileUtils.checkStorageMounted();
            } catch (StorageNotAvailableException e) {
                view.showError(e.getMessage());
                return;
            }
            view.showFolderPicker(getState().getFolder());
        }
    }

    void pickFileName() {
        BackupView view = getView();
        if (view != null) {
            view.showFileNamePrompt(getState().getFileName());
        }
    }

    void confirmBackup() {
        BackupView view = getView();
        if (view != null) {
            // Validation runs again on confirm, since the file system may have changed since the
            // last check.
            boolean invalid = validate();
            if (!invalid) {
                view.finishWithFile(new File(getState().getFolder(), getState().getFileName()));
            } else {
                view.showMessage("Can not create backup with the current settings.");
            }
        }
    }

    void setFileName(String fileName) {
        // Example: " my backup " becomes "mybackup.zip", while "Data.ZIP" is kept as is because
        // the suffix check ignores case.
        fileName = fileName.trim().replace(" ", "");
        if (!fileName.toLowerCase().endsWith(".zip")) {
            fileName += ".zip";
        }

        getState().setFileName(fileName);
        // revalidate and apply view changes
        validate();
    }

    void setFolder(File folder) {
        getState().setFolder(folder);
        // revalidate and apply view changes
        validate();
    }
}

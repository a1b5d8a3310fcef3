/*
 * Holds the restore screen's logic on top of RestoreState and drives RestoreFragment through its
 * show methods. Attaching, picking a file, confirming and restoring each act only when a view is
 * attached. Apart from opening the chooser, each of these steps runs validateSelection first,
 * which checks the archive with Restorer.countEntries and refreshes the file label and the error
 * line. Confirming and restoring go ahead only when that check passes; otherwise the user gets a
 * toast.
 */
package it.blub.daily.backupRestore.restore;

import android.os.Environment;

import app.base.Presenter;

import java.io.File;

public class RestorePresenter extends Presenter<RestoreFragment, RestoreState> {
    /**
     * Creates a new presenter instance.
     *
     * @param state An initial, restored or provided state to be used
     *              as state for this presenter.
     */
    RestorePresenter(RestoreState state) {
        super(state);
        // Defaults are set only for null fields, so a state that already holds values keeps them.
        initDefaults(state);
    }

    private void initDefaults(RestoreState state) {
        if (state.getSourceName() == null) {
            state.setSourceName("Local filesystem");
        }
        if (state.getDirectory() == null) {
            // The public Downloads folder is where the file chooser opens unless the state names
            // another folder.
            state.setDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        }
    }

    /**
     * Returns true only when a view is attached and the selected archive contains a database
     * entry, refreshing the label and the error line as a side effect; without a view it returns
     * false and shows nothing.
     */
    private boolean validateSelection() {
        RestoreFragment view = getView();
        boolean validSelection = true;

        if (view != null) {
            File backupFile = getState().getSelectedFile();
            if (backupFile == null) {
                validSelection = false;
                view.showSelectedFile(null, false);
                view.showError("Please select a file to restore the state of DailyPhoto from.");
            } else {
                int entries = Restorer.countEntries(backupFile);
                // countEntries returns -1 for an unreadable archive or one without a database
                // entry, so any count of zero or more is accepted.
                if (entries >= 0) {
                    view.showSelectedFile(getState().getSelectedFile().getName(), true);
                    view.showError(null);
                } else {
                    validSelection = false;
                    view.showSelectedFile(getState().getSelectedFile().getName(), false);
                    view.showError(backupFile.getName() + " is not a valid DailyPhoto-Backup.");
                }
            }
        }

        return view != null && validSelection;
    }

    @Override
    protected void onAttached() {
        // Re-shows the label and the error for whatever selection the state already holds when the
        // view attaches.
        validateSelection();
    }

    void pickSourceFile() {
        RestoreFragment view = getView();
        if (view != null) {
            // The second argument is passed as the chooser's title.
            view.showFileChooser(getState().getDirectory(), ".zip ");
        }
    }

    void restoreSelected() {
        RestoreFragment view = getView();
        if (view != null) {
            // Checked again because the dialog result can arrive some time after confirmRestore
            // validated the file.
            if (validateSelection()) {
                view.startRestore(getState().getSelectedFile());
            } else {
                view.showMessage("Can not restore with the current settings.");
            }
        }
    }

    void confirmRestore() {
        RestoreFragment view = getView();
        if (view != null) {
            if (validateSelection()) {
                view.showConfirmDialog();
            } else {
                view.showMessage("Can not restore with the current settings.");
            }
        }
    }

    void onFileSelected(File file) {
        // Stored even when invalid, so the label can still show the file name, in red.
        getState().setSelectedFile(file);
        validateSelection();
    }
}

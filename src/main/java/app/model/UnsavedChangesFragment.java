package app.model;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment for alerting a user of unsaved changes.
 * It asks the user to either save the changes or discard them.
 */
public class UnsavedChangesFragment extends DialogFragment {

    interface UnsavedChangesListener {

        void onSaveChanges();

        void onDiscardChanges();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent fragment must implement UnsavedChangesListener, or the cast fails when the
        // dialog is built. Dismissing without a button calls neither method.
        final UnsavedChangesListener dialogInteractor = (UnsavedChangesListener) getParentFragment();

        return new AlertDialog.Builder(getActivity())
                .setTitle("Unsaved changes")
                .setMessage("You have unsaved changes...")
                .setPositiveButton("Save", (dialog, which) -> dialogInteractor.onSaveChanges())
                .setNegativeButton("Discard", (dialog, which) -> dialogInteractor.onDiscardChanges())
                .create();
    }
}

package app.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ConfirmDeleteDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // There is no default implementation on the interface that provides the listener.
    // All eligible callees must implement it, else the app will crash.
    DeleteConfirmListener listener = (DeleteConfirmListener) getParentFragment();
    // The listener is the parent fragment, so the dialog must be shown through that fragment's
    // child fragment manager, as showDeleteDialog does. Otherwise the listener is null and Yes
    // throws.
    return new AlertDialog.Builder(getActivity())
        .setTitle("Delete entry")
        .setMessage("Do you really want to delete the selected entry?")
        .setPositiveButton("Yes", (dlg, button) -> listener.onDeleteConfirmed())
        .setNegativeButton("No", this::onCancelClicked).create();
  }

  /**
   * Closes without notifying the listener.
   */
  private void onCancelClicked(DialogInterface dialogInterface, int i) {
    dismiss();
  }

  /**
   * Interface to let delete dialog communicate with caller without tight coupling
   */
  interface DeleteConfirmListener {
    void onDeleteConfirmed();
  }
}

/*
 * Confirmation dialog shown before leaving the app. Yes calls onExitConfirmed on the host
 * activity, which must implement ExitListener; No only dismisses the dialog.
 */
package it.blub.daily.main.homescreen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ExitDialogFragment extends DialogFragment
{
	private void onNegative(DialogInterface dialog, int which)
	{
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder;
		// The cast throws ClassCastException if the host activity doesn't implement ExitListener.
		final ExitListener listener = (ExitListener) getActivity();

		builder = new AlertDialog.Builder(getActivity()).setTitle("Exit DailyPhoto").setMessage("Do you really want to exit DailyPhoto?").setPositiveButton("Yes", (dialog, which) -> listener.onExitConfirmed()).setNegativeButton("No", (dialog, which) -> onNegative(dialog, which));

		return builder.create();
	}

	interface ExitListener
	{
		void onExitConfirmed();
	}
}

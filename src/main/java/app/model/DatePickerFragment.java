/*
 * Shows a system date picker that starts at a given date and reports the picked day to the parent
 * fragment, which must implement OnDateSelectedListener. Only the date part of the reference is
 * kept, first in the arguments and then in the saved state under the same key, so a recreated
 * dialog opens on the same day.
 */
package app.model;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String BUNDLE_KEY_REF_DATE = "DialogDatePickRefDate";
    private LocalDate date;

    public static DatePickerFragment newInstance(LocalDateTime referenceDate) {
        DatePickerFragment ret = new DatePickerFragment();

        Bundle bundle = new Bundle();
        ret.setArguments(bundle);

        bundle.putSerializable(BUNDLE_KEY_REF_DATE, referenceDate.toLocalDate());

        return ret;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.date = (LocalDate) savedInstanceState.getSerializable(BUNDLE_KEY_REF_DATE);
        } else if (getArguments() != null) {
            this.date = (LocalDate) getArguments().getSerializable(BUNDLE_KEY_REF_DATE);
        }

        // Joda months run from 1 to 12 while DatePickerDialog counts from 0, so March, month 3, is
        // passed as 2.
        return new DatePickerDialog(getActivity(), this, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        OnDateSelectedListener listener = (OnDateSelectedListener) getParentFragment();
        // The dialog's 0-based month is turned back into Joda's 1-based month, so 11 becomes
        // December, 12.
        listener.onDateSelected(new LocalDate(year, month + 1, dayOfMonth));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(BUNDLE_KEY_REF_DATE, this.date);
    }

    public interface OnDateSelectedListener {

        void onDateSelected(LocalDate date);
    }
}

/*
 * Shows a system time picker that starts at the time of day of a given date and reports the picked
 * hour and minute to the parent fragment, which must implement OnTimeSelectedListener. The
 * reference time is kept in the arguments and in the saved state under the same key, so a
 * recreated dialog opens on the same time.
 */
package app.model;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String BUNDLE_KEY_REF_DATE = "DialogTimePickRefDate";
    private LocalTime time;

    public static TimePickerFragment newInstance(LocalDateTime referenceDate) {
        TimePickerFragment ret = new TimePickerFragment();

        Bundle bundle = new Bundle();
        ret.setArguments(bundle);

        bundle.putSerializable(BUNDLE_KEY_REF_DATE, referenceDate.toLocalTime());

        return ret;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.time = (LocalTime) savedInstanceState.getSerializable(BUNDLE_KEY_REF_DATE);
        } else if (getArguments() != null) {
            this.time = (LocalTime) getArguments().getSerializable(BUNDLE_KEY_REF_DATE);
        }

        // The last argument selects the 24-hour view, with hours from 0 to 23.
        return new TimePickerDialog(getActivity(), this, time.getHourOfDay(), time.getMinuteOfHour(), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        OnTimeSelectedListener listener = (OnTimeSelectedListener) getParentFragment();
        // Only the hour and minute are passed, so the seconds of the new time are zero.
        listener.onTimeSelected(new LocalTime(hourOfDay, minute));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(BUNDLE_KEY_REF_DATE, this.time);
    }

    public interface OnTimeSelectedListener {

        void onTimeSelected(LocalTime time);
    }
}

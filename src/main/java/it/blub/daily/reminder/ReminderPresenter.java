/*
 * Holds the reminder editing logic between ReminderFragment and ReminderState. User events change
 * the state, and refreshView pushes that state back into the fragment. The time is edited on a
 * seek bar of half-hour slots and converted with toSlotIndex and toTime. Saving writes the
 * settings into the repository's app metadata, then schedules or cancels the alarm through
 * ReminderService and shows a result dialog. Each view call is skipped when getView returns null.
 */
package it.blub.daily.reminder;

import app.backup.model.AppMetadata;
import app.base.Presenter;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.DailyPhoto;
import it.blub.daily.util.common.DateFormats;

import org.joda.time.LocalTime;

public class ReminderPresenter extends Presenter<ReminderFragment, ReminderState> {

    ReminderPresenter(ReminderState state) {
        super(state);
        initDefaultMessage();
    }

    @Override
    protected void onAttached() {
        ReminderFragment view = getView();

        if (view != null) {
            // Slots 0 to 47 give 48 half hours, from 00:00 to 23:30. The maximum is set before the
            // progress so the position falls inside that range.
            view.setTimeSeekMax(47);
            view.setEnabledSwitch(getState().isEnabled());
            view.setTimeProgress(toSlotIndex(getState().getTime()));
            refreshView();
        }
    }

    void onEditMessageClicked() {
        ReminderFragment view = getView();

        if (view != null) {
            view.showMessageEditor(getState().getMessage());
        }
    }

    void onMessageEdited(String newText) {
        getState().setMessage(newText);
        refreshView();
    }

    void onEnabledToggled(boolean enabled) {
        getState().setEnabled(enabled);

        // Turning the reminder on without a stored time picks 12:00, which toSlotIndex maps to
        // slot 24, and moves the seek bar there.
        if (enabled && getState().getTime() == null) {
            getState().setTime(new LocalTime(12, 0));
            ReminderFragment view = getView();
            if (view != null) {
                view.setTimeProgress(toSlotIndex(getState().getTime()));
            }
        }

        refreshView();
    }

    void onTimeSlotChanged(int slotIndex) {
        getState().setTime(toTime(slotIndex));
        refreshView();
    }

    void saveSettings() {
        ReminderFragment view = getView();
        if (view != null) {
            ReminderState st = getState();

            AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();

            if (st.isEnabled()) {
                // The current date format and 24-hour flag are passed back unchanged.
                AlbumRepository.getInstance().updateMetadata(metadata, true, st.getTime(), st.getMessage(), metadata.getDateFormat(), metadata.isUse24HourTime());
                // scheduleReminder reads the reminder settings back from the repository's
                // metadata, so the metadata update comes first.
                ReminderService.scheduleReminder(DailyPhoto.getAppContext());
                view.showResultDialog("Reminder scheduled", String.format("DailyPhoto scheduled a daily reminder at %s for you.", DateFormats.getTimeFormatter().print(st.getTime())));
            } else {
                AlbumRepository.getInstance().updateMetadata(metadata, false, st.getTime(), st.getMessage(), metadata.getDateFormat(), metadata.isUse24HourTime());
                ReminderService.cancelReminder(DailyPhoto.getAppContext());
                view.showResultDialog("Reminder disabled", "The reminder has been disabled.");
            }

        }
    }

    void onCancelled() {
        ReminderFragment view = getView();
        if (view != null) {
            view.dismiss();
        }
    }

    // The seek bar has one slot per half hour of the day.
    private int toSlotIndex(LocalTime t) {
        if (t == null) return 0;
        // Example: 14:30 gives 28 + 1 = 29. Any nonzero minute, such as 14:10, also lands on the
        // half-hour slot 29.
        int r = t.getHourOfDay() * 2;

        if (t.getMinuteOfHour() != 0) {
            r++;
        }

        return r;
    }

    private LocalTime toTime(int slotIndex) {
        // Reverses toSlotIndex: slot 29 gives hour 14 and, being odd, minute 30.
        int h = slotIndex / 2;
        int m = slotIndex % 2 == 0 ? 0 : 30;
        return new LocalTime(h, m);
    }

    private void initDefaultMessage() {
        ReminderState state = getState();
        if (state.getMessage() == null) {
            state.setMessage("DailyPhoto daily reminder.");
        }
    }

    private void refreshView() {
        ReminderFragment view = getView();
        if (view != null) {
            ReminderState st = getState();
            // The time and message texts are written only in the enabled branch. While disabled,
            // the time section is hidden and the texts keep their last values.
            if (!st.isEnabled()) {
                view.hideTimeSection();
            } else {
                view.showTimeSection();
                view.setTimeText(DateFormats.getTimeFormatter().print(st.getTime()));
                view.setMessageText(st.getMessage());
            }
        }
    }
}

/*
 * Shows the reminder settings screen and hands every user action to a ReminderPresenter. The
 * presenter calls back into the package-private setters here to update the widgets. The state
 * given to newInstance becomes the presenter's state through createPresenter. Editing the message
 * and showing the save result both open dialog fragments, and their answers return through
 * onActivityResult, matched by the request code set on each dialog. The view binding exists only
 * between onCreateView and onDestroyView.
 */
package it.blub.daily.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.daily.core.data.model.ReminderSettings;
import app.ui.binding.ReminderFragmentBinding;
import app.base.BaseViewFragment;
import app.ui.dialogs.MessageDialogFragment;
import app.ui.dialogs.TextEditFragment;

import it.blub.daily.main.homescreen.BackPressListener;

public class ReminderFragment extends BaseViewFragment<ReminderPresenter, ReminderState> implements BackPressListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    private ReminderFragmentBinding binding;

    /**
     * Wraps the given settings in a ReminderState, so edits change that state and not the settings
     * until the presenter saves them.
     */
    public static ReminderFragment newInstance(ReminderSettings reminderInfo) {
        ReminderState state = new ReminderState(reminderInfo);
        ReminderFragment frag = new ReminderFragment();
        frag.setState(state);
        return frag;
    }

    void showMessageEditor(String currentValue) {
        Fragment dialog = TextEditFragment.newInstance("Set reminder message", currentValue);
        // Request code 16603 sends the edited text back to the first branch of onActivityResult.
        dialog.setTargetFragment(this, 16603);
        getHomescreen().openFragment(dialog, false);
    }

    public void editMessage() {
        getPresenter().onEditMessageClicked();
    }

    void showTimeSection() {
        binding.scheduleHolder.setVisibility(View.VISIBLE);
    }

    public void closeScreen() {
        getHomescreen().removeFragment(this);
    }

    public void saveReminder() {
        getPresenter().saveSettings();
    }

    void setTimeSeekMax(int max) {
        binding.seekBar.setMax(max);
    }

    void setTimeProgress(int p) {
        binding.seekBar.setProgress(p);
    }

    void setMessageText(String text) {
        binding.messageText.setText(text);
    }

    void setTimeText(String text) {
        binding.scheduledTimeText.setText(text);
    }

    void setEnabledSwitch(boolean checked) {
        // The listener is detached while the switch is set from code, so setChecked does not fire
        // onCheckedChanged and report the presenter's own value back to it as a user toggle.
        binding.enableScheduleSwitch.setOnCheckedChangeListener(null);
        binding.enableScheduleSwitch.setChecked(checked);
        binding.enableScheduleSwitch.setOnCheckedChangeListener(this);
    }

    void dismiss() {
        getHomescreen().removeFragment(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled editor leaves the message
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 16603) {
                if (data != null && data.getExtras() != null) {
                    // The editor returns the new text under the "REQUEST_RESULT" extra, and a
                    // result without extras is dropped.
                    String message = data.getExtras().getString("REQUEST_RESULT");
                    getPresenter().onMessageEdited(message);
                }
            } else if (requestCode == 16604) {
                getPresenter().onCancelled();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getPresenter().onEnabledToggled(isChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ReminderFragmentBinding.inflate(inflater, container, false);

        binding.enableScheduleSwitch.setOnCheckedChangeListener(this);
        binding.seekBar.setOnSeekBarChangeListener(this);
        binding.messageButton.setOnClickListener(this::onMessageRowClicked);
        binding.okButton.setOnClickListener(this::onSaveClicked);
        binding.cancelButton.setOnClickListener(this::onCloseClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared so the destroyed view hierarchy is not held. The setters the presenter calls
        // dereference binding and work only while a view exists.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags reach the presenter. Progress set through setTimeProgress arrives with
        // fromUser false and is not reported back.
        if (fromUser) {
            getPresenter().onTimeSlotChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void onMessageRowClicked(View button) {
        editMessage();
    }

    @Override
    public ReminderPresenter createPresenter(ReminderState state) {
        // A missing state cannot be rebuilt here, so creation fails rather than producing a
        // presenter without settings.
        if (state == null) {
            throw new IllegalArgumentException("Could not restore state!");
        }
        return new ReminderPresenter(state);
    }

    void hideTimeSection() {
        binding.scheduleHolder.setVisibility(View.GONE);
    }

    void showResultDialog(String title, String message) {
        Fragment dialog = MessageDialogFragment.newInstance(title, message, true);
        // Request code 16604 routes the dialog's OK answer to onActivityResult, which then closes
        // the screen.
        dialog.setTargetFragment(this, 16604);
        getHomescreen().openFragment(dialog, false);
    }

    private void onSaveClicked(View button) {
        saveReminder();
    }

    private void onCloseClicked(View button) {
        closeScreen();
    }
}

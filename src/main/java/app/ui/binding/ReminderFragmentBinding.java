/*
 * Binds the reminder_fragment layout, a RelativeLayout root, to its cancel and OK text buttons,
 * message button, schedule holder, seek bar, enable-schedule switch, message and scheduled-time
 * texts, and bottom divider. inflate creates the tree and calls bind; bind resolves each of the
 * nine views by ID, in order, and only then builds the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import it.blub.daily.R;

/**
 * btn_cancel and v_divider_bottom are also looked up by RestoreFragmentBinding; Android view IDs
 * are app-wide constants, so each binding finds them only within its own root.
 */
@SuppressWarnings("unused")
public final class ReminderFragmentBinding {
  private final RelativeLayout rootView;

  public final TextView cancelButton;

  public final LinearLayout messageButton;

  public final TextView okButton;

  public final LinearLayout scheduleHolder;

  public final SeekBar seekBar;

  public final SwitchCompat enableScheduleSwitch;

  public final TextView messageText;

  public final TextView scheduledTimeText;

  /**
   * Typed as plain View, so bind accepts any view type under v_divider_bottom.
   */
  public final View bottomDivider;

  private ReminderFragmentBinding(RelativeLayout rootView,
      TextView cancelButton, LinearLayout messageButton,
      TextView okButton, LinearLayout scheduleHolder, SeekBar seekBar,
      SwitchCompat enableScheduleSwitch, TextView messageText,
      TextView scheduledTimeText, View bottomDivider) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.messageButton = messageButton;
    this.okButton = okButton;
    this.scheduleHolder = scheduleHolder;
    this.seekBar = seekBar;
    this.enableScheduleSwitch = enableScheduleSwitch;
    this.messageText = messageText;
    this.scheduledTimeText = scheduledTimeText;
    this.bottomDivider = bottomDivider;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ReminderFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout parameters here; attaching happens afterward through addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.reminder_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReminderFragmentBinding bind(View rootView) {
    int id;
    // id is set before every lookup so that a break leaves it on the first missing view, and
    // lookups past that point never run. If seekbar were absent, the four earlier lookups succeed
    // and the exception names seekbar.
    missingId: {
      id = R.id.btn_cancel;
      TextView cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_message;
      LinearLayout messageButton = rootView.findViewById(id);
      if (messageButton == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      TextView okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.schedule_holder;
      LinearLayout scheduleHolder = rootView.findViewById(id);
      if (scheduleHolder == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.switch_enable_schedule;
      // The view under this ID must be a SwitchCompat; a framework Switch is not one and would
      // fail the implicit cast.
      SwitchCompat enableScheduleSwitch = rootView.findViewById(id);
      if (enableScheduleSwitch == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tv_scheduled_time;
      TextView scheduledTimeText = rootView.findViewById(id);
      if (scheduledTimeText == null) {
        break missingId;
      }

      id = R.id.v_divider_bottom;
      View bottomDivider = rootView.findViewById(id);
      if (bottomDivider == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new ReminderFragmentBinding((RelativeLayout) rootView, cancelButton, messageButton,
          okButton, scheduleHolder, seekBar, enableScheduleSwitch, messageText, scheduledTimeText,
          bottomDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds a mutable copy of the enabled flag, time and message being edited on the reminder screen.
 * It is filled from ReminderSettings and changed by ReminderPresenter until it saves.
 */
package it.blub.daily.reminder;

import app.daily.core.data.model.ReminderSettings;

import java.io.Serializable;

import org.joda.time.LocalTime;

class ReminderState implements Serializable {

    private boolean enabled;
    /**
     * Null when the settings carry no time. The presenter sets 12:00 when the reminder gets
     * enabled.
     */
    private LocalTime time;
    private String message;

    ReminderState(ReminderSettings reminderInfo) {
        enabled = reminderInfo.isEnabled();
        time = reminderInfo.getTime();
        message = reminderInfo.getMessage();
    }

    boolean isEnabled() {
        return enabled;
    }

    String getMessage() {
        return message;
    }

    LocalTime getTime() {
        return time;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setMessage(String newText) {
        this.message = newText;
    }

    void setTime(LocalTime localTime) {
        this.time = localTime;
    }
}

package app.daily.core.data.model;

import org.joda.time.LocalTime;

/**
 * The reminder part of the app metadata: whether it is on, its time of day and its message. The
 * time and message may be null when they were never set.
 */
public class ReminderSettings {
    private final boolean enabled;
    private final LocalTime time;
    private final String message;

    public ReminderSettings(final boolean enabled, final LocalTime time, final String message) {
        this.enabled = enabled;
        this.time = time;
        this.message = message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public LocalTime getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}

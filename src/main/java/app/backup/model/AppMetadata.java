/*
 * Carries the app's metadata row as values fixed at construction, and with no setters it cannot
 * change while it is passed around. StatisticsPresenter reads firstUse from it as the start of its
 * day count.
 */
package app.backup.model;

import app.daily.core.data.model.ReminderSettings;

import org.joda.time.LocalDateTime;

/**
 * Immutable copy of the app metadata row. The boxed fields may be null, while use24HourTime always
 * has a value.
 */
public class AppMetadata {
    private final Long id;
    private final Integer version;
    private final LocalDateTime firstUse;
    private final Boolean firstUpgradeDone;
    private final ReminderSettings reminderSettings;
    private final String dateFormat;
    private final boolean use24HourTime;

    public AppMetadata(final Long id, final Integer version, final LocalDateTime firstUse, final Boolean firstUpgradeDone, final ReminderSettings reminderSettings,
                       final String dateFormat, final boolean use24HourTime) {
        this.id = id;
        this.version = version;
        this.firstUse = firstUse;
        this.firstUpgradeDone = firstUpgradeDone;
        this.reminderSettings = reminderSettings;
        this.dateFormat = dateFormat;
        this.use24HourTime = use24HourTime;
    }

    public Integer getVersion() {
        return version;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public LocalDateTime getFirstUse() {
        return firstUse;
    }

    public Long getId() {
        return id;
    }

    /**
     * May be null. When present, the enabled flag, time and message are all read from this one
     * ReminderSettings object.
     */
    public ReminderSettings getReminderSettings() {
        return reminderSettings;
    }

    /**
     * Boxed and possibly null, so unboxing it directly, as in an if condition, throws
     * NullPointerException when no value was stored.
     */
    public Boolean getFirstUpgradeDone() {
        return firstUpgradeDone;
    }

    public boolean isUse24HourTime() {
        return use24HourTime;
    }
}

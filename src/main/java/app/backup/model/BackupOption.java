package app.backup.model;

import app.daily.core.data.model.ReminderSettings;

import org.joda.time.LocalDateTime;

/**
 * Immutable holder for one option. The boxed fields may be null, while enabled always has a value.
 */
public class BackupOption {
    private final Long id;
    private final Integer index;
    private final LocalDateTime date;
    private final Boolean flag;
    private final ReminderSettings kind;
    private final String label;
    private final boolean enabled;

    public BackupOption(final Long id, final Integer index, final LocalDateTime date, final Boolean flag, final ReminderSettings kind,
                        final String label, final boolean enabled) {
        this.id = id;
        this.index = index;
        this.date = date;
        this.flag = flag;
        this.kind = kind;
        this.label = label;
        this.enabled = enabled;
    }

    public Integer getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public ReminderSettings getKind() {
        return kind;
    }

    public Boolean getFlag() {
        return flag;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

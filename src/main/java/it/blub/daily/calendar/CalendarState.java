/*
 * Keeps the album name and the shown month for the calendar in serializable form. The
 * LocalDateTime field is transient, while timeText holds the same moment as text. getTime parses
 * that text back whenever the transient field is empty, for example after deserialization.
 */
package it.blub.daily.calendar;

import java.io.Serializable;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarState implements Serializable {
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS");

    private final String albumName;
    private String timeText;
    private transient LocalDateTime time;

    public CalendarState(String albumName, LocalDateTime time) {
        this.albumName = albumName;

        if (time != null) {
            this.time = time;
        } else {
            this.time = new LocalDateTime();
        }
        // The pattern keeps every field down to milliseconds, so parsing the text gives back the
        // same value.
        this.timeText = DATE_FORMATTER.print(this.time);
    }

    public String getAlbumName() {
        return albumName;
    }

    public LocalDateTime getTime() {
        if (time == null) {
            this.time = DATE_FORMATTER.parseLocalDateTime(timeText);
        }
        return time;
    }

    public void setTime(LocalDateTime time) {
        // Both fields change together, so the text always matches the cached value.
        this.timeText = DATE_FORMATTER.print(time);
        this.time = time;
    }
}

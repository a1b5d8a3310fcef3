/*
 * Serializable state holding the shown month and album name; the Joda time is transient and
 * travels as a formatted string.
 */
package it.blub.daily.calendar.timeline;

import java.io.Serializable;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MonthState implements Serializable {

    private transient LocalDateTime time;
    private String timeString;
    private String albumName;
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS");

    public MonthState(LocalDateTime time, String albumName) {
        this.time = time;

        if (time != null)
            this.timeString = formatter.print(time);
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public LocalDateTime getTime() {
        // After deserialization time is null, so it is parsed back from timeString once and then
        // reused.
        if (time == null && timeString != null)
            time = formatter.parseLocalDateTime(timeString);
        return time;
    }

}

/*
 * Holds one backed-up photo's date, file path, album and tag, and orders entries by calendar day
 * so a list of them sorts oldest first.
 */
package app.backup.scan;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Calendar;

public class BackupEntry implements Serializable, Comparable<BackupEntry> {

    private Calendar date;
    private String path;
    private String album;
    private String tag;

    public BackupEntry(final Calendar date, final String path, final String album, final String tag){
        this.date = date;
        this.path = path;
        this.album = album;
        this.tag = tag;
    }

    /**
     * Compares the year first, then the day of the year; time of day, path and tag are ignored, so
     * two entries from the same day give 0. Example: this entry in 2021, day 3, against another in
     * 2020, day 300, gives 1, so this entry sorts after it.
     */
    @Override
    public int compareTo(final @NonNull BackupEntry otherEntry) {
        final Calendar otherCalendar = otherEntry.getDate();
        // Stays 0 only when both the year and the day of the year match.
        int result = 0;
        if (     (otherCalendar.get(Calendar.YEAR) < date.get(Calendar.YEAR))) {
            result = 1;
        } else if((otherCalendar.get(Calendar.YEAR) > date.get(Calendar.YEAR))){
            result = -1;
        } else if( (otherCalendar.get(Calendar.DAY_OF_YEAR) < date.get(Calendar.DAY_OF_YEAR))) {
            result = 1;
        } else if( (otherCalendar.get(Calendar.DAY_OF_YEAR) > date.get(Calendar.DAY_OF_YEAR))) {
            result = -1;
        }
        return result;
    }

    public Calendar getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public String getTag() {
        return tag;
    }
}

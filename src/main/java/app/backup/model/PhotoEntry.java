/*
 * Describes one photo record of an album and how records sort and compare. Order goes by capture
 * time, then by ordering when both records have one, while equality and hashing use only the id,
 * so sorting and equals answer different questions. The capture time goes through serialization as
 * its timestamp string and is parsed back on the first call to getDateTime.
 */
package app.backup.model;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PhotoEntry implements Comparable<PhotoEntry>, Serializable {

    /**
     * Millisecond pattern. For example, 2020-01-05 14:03:09.120 prints as 20200105140309120.
     */
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS");
    /**
     * Must not be null, because equals calls id.equals and hashCode unboxes it, so a null id
     * throws NullPointerException.
     */
    private final Long id;
    private final Integer ordering;
    /**
     * Only the name is copied from the album, and the record keeps no Album reference.
     */
    private String albumName;
    /**
     * Not serialized. The timestamp string carries this value, and getDateTime rebuilds it after
     * deserialization.
     */
    private transient LocalDateTime dateTime;
    private String timestamp;
    private final String title;
    private final String description;
    private final File file;

    public PhotoEntry(final Album album, final Long id, final LocalDateTime localDateTime, final Integer ordering,
                      final String title, final String description, final String fileName) {
        this.id = id;
        this.albumName = album.getName();
        this.dateTime = localDateTime;
        this.timestamp = formatter.print(localDateTime);
        this.ordering = ordering;
        this.title = title;
        this.description = description;
        // The file always resolves inside the album's directory.
        this.file = new File(album.getDirectory(), fileName);
    }

    @Override
    public int compareTo(final @NonNull PhotoEntry otherPhotoRecord) {
        // Time decides first, and only equal times reach the ordering check. Example: two records
        // at 10:00 with orderings 2 and 5 give a negative result, so ordering 2 sorts first. If
        // either ordering is null, equal times stay at 0.
        int result = 0;
        final LocalDateTime time1 = this.getDateTime();
        final LocalDateTime time2 = otherPhotoRecord.getDateTime();
        if (time1.isBefore(time2)) {
            result = -1;
        } else if(time1.isAfter(time2)){
            result = 1;
        }

        if(result == 0 && getOrdering() != null && otherPhotoRecord.getOrdering() != null) {
            //compare ordering
            result = Integer.compare(getOrdering(), otherPhotoRecord.getOrdering());
        }
        return result;
    }

    public Integer getOrdering() {
        return ordering;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getDescription() {
        return description;
    }

    public File getFile(){
        return file;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Needs an exact class match, so an instance of a subclass never equals a PhotoEntry.
        if (o == null || PhotoEntry.class != o.getClass()) return false;

        PhotoEntry that = (PhotoEntry) o;

        return id.equals(that.id);
    }

    public Long getId() {
        return id;
    }

    public LocalDateTime getDateTime() {
        if(dateTime == null){
            dateTime = formatter.parseLocalDateTime(timestamp);
        }
        return dateTime;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits; this is the same value Long.hashCode gives.
        return (int) (id ^ (id >>> 32));
    }
}

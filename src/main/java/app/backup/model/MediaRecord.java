package app.backup.model;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MediaRecord implements Comparable<MediaRecord>, Serializable {

    /**
     * Millisecond pattern. For example, 2020-01-05 14:03:09.120 prints as 20200105140309120.
     */
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS");
    private final Long id;
    private final Integer sortIndex;
    private String path;
    /**
     * Not serialized. The timestamp string carries this value, and getDateTime rebuilds it after
     * deserialization.
     */
    private transient LocalDateTime dateTime;
    private String timestamp;
    private final String album;
    private final String tag;
    private final File file;

    public MediaRecord(final BackupFolder backupFolder, final Long id, final LocalDateTime localDateTime, final Integer sortIndex,
                       final String album, final String tag, final String fileName) {
        this.id = id;
        // Holds the folder name, not a file path.
        this.path = backupFolder.getName();
        this.dateTime = localDateTime;
        this.timestamp = formatter.print(localDateTime);
        this.sortIndex = sortIndex;
        this.album = album;
        this.tag = tag;
        // The file always resolves inside the folder's directory.
        this.file = new File(backupFolder.getDirectory(), fileName);
    }

    @Override
    public int compareTo(final @NonNull MediaRecord otherPhotoRecord) {
        int result = 0;
        final LocalDateTime time1 = this.getDateTime();
        final LocalDateTime time2 = otherPhotoRecord.getDateTime();
        if (time1.isBefore(time2)) {
            result = -1;
        } else if(time1.isAfter(time2)){
            result = 1;
        }

        if(result == 0 && getSortIndex() != null && otherPhotoRecord.getSortIndex() != null) {
            //compare sort index
            result = Integer.compare(getSortIndex(), otherPhotoRecord.getSortIndex());
        }
        return result;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public String getPath() {
        return path;
    }

    public String getTag() {
        return tag;
    }

    public File getFile(){
        return file;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MediaRecord.class != o.getClass()) return false;

        MediaRecord that = (MediaRecord) o;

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

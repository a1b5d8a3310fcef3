package app.model;

import app.backup.model.PhotoEntry;
import app.model.PhotoDetailPresenter.SaveEntryTask;

import java.io.File;
import java.io.Serializable;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Entry implements Serializable {
    /**
     * The pattern keeps milliseconds, so every timestamp prints as 17 digits (4+2+2+2+2+2+3) and
     * parses back without loss.
     */
    private static final DateTimeFormatter timestampFormat = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS");

    private String title;
    /**
     * Not serialized; dateText carries the value and getDate rebuilds it after deserialization.
     */
    private transient LocalDateTime date;
    private String note;
    private File thumbnail;
    private String dateText;
    private File image;
    private SaveEntryTask comment;
    private EntryViewType viewType = EntryViewType.Overview;
    private PhotoEntry source;

    public Entry(String title, LocalDateTime date) {
        this.title = title;
        if (date != null) {
            this.date = date;
        } else {
            this.date = new LocalDateTime();
        }
        // dateText must always match date, because it is the only copy that survives
        // serialization.
        this.dateText = timestampFormat.print(this.date);
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public File getThumbnail() {
        return thumbnail;
    }

    public SaveEntryTask getComment() {
        return comment;
    }

    public PhotoEntry getSource() {
        return source;
    }

    public File getImage() {
        return image;
    }

    public LocalDateTime getDate() {
        // A null date means the object was deserialized; parse it back once from dateText.
        if (this.date == null) {
            this.date = timestampFormat.parseLocalDateTime(this.dateText);
        }
        return date;
    }

    public EntryViewType getViewType() {
        return viewType;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setThumbnail(File thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setComment(SaveEntryTask comment) {
        this.comment = comment;
    }

    public void setImage(File image) {
        this.image = image;
    }

    public void setDate(LocalDateTime date) {
        // Update both fields together so a later deserialization restores this same date.
        this.date = date;
        this.dateText = timestampFormat.print(date);
    }

    public void setViewType(EntryViewType viewType) {
        this.viewType = viewType;
    }

    public enum EntryViewType {
        Overview,
        CommentDetail,
        ImageDetail
    }

    public Entry(String title, PhotoEntry entry) {
        this.title = title;
        this.source = entry;
        // A null record falls back to the current time, the same as a null date in the other
        // constructor.
        if (entry == null) {
            this.date = new LocalDateTime();
        } else {
            this.date = entry.getDateTime();
            this.note = entry.getDescription();
            this.thumbnail = entry.getFile();
        }
        this.dateText = timestampFormat.print(date);
    }
}

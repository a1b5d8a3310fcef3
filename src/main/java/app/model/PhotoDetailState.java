/*
 * Holds the editable state of one photo entry: album name, date, note, photo file, a pending
 * photo, a save task, the view type and the source entry. The date field is transient, so it is
 * also kept as text: each constructor and setDate print it into dateText, and getDate parses that
 * text back when date is null after deserialization. A null date or null entry falls back to the
 * current time.
 */
package app.model;

import app.backup.model.PhotoEntry;
import app.model.PhotoDetailPresenter.SaveEntryTask;

import java.io.File;
import java.io.Serializable;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PhotoDetailState implements Serializable {
    /**
     * The pattern runs from year down to milliseconds with fixed widths, so printing and parsing a
     * LocalDateTime gives back the same value to the millisecond.
     */
    private static final DateTimeFormatter timestampFormat = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS");

    private String albumName;
    /**
     * Not serialized; getDate rebuilds it from dateText, which is why every assignment of date
     * also updates dateText.
     */
    private transient LocalDateTime date;
    private String note;
    private File photo;
    private String dateText;
    private File pendingPhoto;
    private SaveEntryTask saveTask;
    private EntryViewType viewType = EntryViewType.Overview;
    private PhotoEntry source;

    public PhotoDetailState(String albumName, LocalDateTime date) {
        this.albumName = albumName;
        if (date != null) {
            this.date = date;
        } else {
            this.date = new LocalDateTime();
        }
        this.dateText = timestampFormat.print(this.date);
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getNote() {
        return note;
    }

    public File getPhoto() {
        return photo;
    }

    public SaveEntryTask getSaveTask() {
        return saveTask;
    }

    public PhotoEntry getSource() {
        return source;
    }

    public File getPendingPhoto() {
        return pendingPhoto;
    }

    public LocalDateTime getDate() {
        // A null date means the object came back from deserialization, since both constructors
        // always set it.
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

    public void setPhoto(File photo) {
        this.photo = photo;
    }

    public void setSaveTask(SaveEntryTask saveTask) {
        this.saveTask = saveTask;
    }

    public void setPendingPhoto(File pendingPhoto) {
        this.pendingPhoto = pendingPhoto;
    }

    public void setDate(LocalDateTime date) {
        this.date = date;
        // Keeps the text copy in step with date so a later restore yields this value.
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

    /**
     * Copies date, description and file from the entry and keeps the entry itself as source; with
     * a null entry only the current time is set and note and photo stay null.
     */
    public PhotoDetailState(String albumName, PhotoEntry entry) {
        this.albumName = albumName;
        this.source = entry;
        if (entry == null) {
            this.date = new LocalDateTime();
        } else {
            this.date = entry.getDateTime();
            this.note = entry.getDescription();
            this.photo = entry.getFile();
        }
        this.dateText = timestampFormat.print(date);
    }
}

package it.blub.daily.gallery;

import app.backup.model.MediaRecord;

import java.io.Serializable;

/**
 * Holds the view state for the gallery fragment.
 * This includes the album name, the selected entry and the currently selected display mode.
 */
public class GalleryState implements Serializable {

    private String albumName;

    private GalleryPresenter.DisplayMode mode;

    /**
     * May be null until the presenter picks one from the loaded album.
     */
    private MediaRecord entry;

    public GalleryState(String albumName, MediaRecord entry) {
        this.albumName = albumName;
        // New states start in DATE mode, showing the date without the description.
        this.mode = GalleryPresenter.DisplayMode.DATE;
        this.entry = entry;
    }

    public String getAlbumName() {
        return albumName;
    }

    public MediaRecord getEntry() {
        return entry;
    }

    public GalleryPresenter.DisplayMode getMode() {
        return mode;
    }

    public void setEntry(MediaRecord entry) {
        this.entry = entry;
    }

    public void setMode(GalleryPresenter.DisplayMode mode) {
        this.mode = mode;
    }
}

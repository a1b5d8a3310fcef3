package it.blub.daily.gallery;

import app.backup.model.PhotoEntry;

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
    private PhotoEntry entry;

    public GalleryState(String albumName, PhotoEntry entry) {
        this.albumName = albumName;
        // New states start in DATE mode, showing the date without the description.
        this.mode = GalleryPresenter.DisplayMode.DATE;
        this.entry = entry;
    }

    public String getAlbumName() {
        return albumName;
    }

    public PhotoEntry getEntry() {
        return entry;
    }

    public GalleryPresenter.DisplayMode getMode() {
        return mode;
    }

    public void setEntry(PhotoEntry entry) {
        this.entry = entry;
    }

    public void setMode(GalleryPresenter.DisplayMode mode) {
        this.mode = mode;
    }
}

package app.ui.timeline;

import java.io.Serializable;

/**
 * Holds the album name so it survives recreation of the fragment.
 */
public class StatisticsState implements Serializable {
    private String albumName;

    public StatisticsState(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }
}

/*
 * Checked error AlbumStorage.createAlbum throws when the album directory already exists.
 */
package it.blub.daily.data.albums;

public class DuplicateContentException extends Exception {
    public DuplicateContentException(String message) {
        super(message);
    }
}

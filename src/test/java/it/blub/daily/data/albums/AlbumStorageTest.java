/*
 * Checks AlbumStorage against the app's external files directory. Loading an album drops records
 * whose photo file is missing, while the database keeps them. Cleaning temp files removes the one
 * at the root and leaves files inside album folders.
 */
package it.blub.daily.data.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;

import java.io.File;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** The album folders and their files. */
public class AlbumStorageTest extends AppTestCase {
    private final File root = AppDriver.app().getExternalFilesDir(null);
    private final AlbumStorage storage = new AlbumStorage(root, AppDriver.app());

    @Test
    public void loadSkipsRecordsWhoseFileIsGoneAndCleaningRemovesOnlyRootTempFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Album album = storage.createAlbum("Album1");
        File photo = AppDriver.jpeg(new File(AppDriver.app().getCacheDir(), "photo.jpg"));
        // Both entries are added from the same source photo; deleting the second entry's file
        // leaves its record in place.
        PhotoEntry kept = storage.addPhoto(album, photo, new LocalDateTime(2021, 3, 1, 8, 0), null, null, false);
        PhotoEntry gone = storage.addPhoto(album, photo, new LocalDateTime(2021, 3, 2, 8, 0), null, null, false);
        assertTrue(gone.getFile().delete());

        // The load returns only the entry whose file exists, while listEntries still finds both
        // records.
        Album loaded = storage.loadAlbum("Album1");
        assertEquals(1, loaded.getEntries().size());
        assertEquals(kept.getId(), loaded.getEntries().get(0).getId());
        assertEquals(2, storage.getDatabase().listEntries(album).size());

        File rootTemp = storage.createTempFile();
        assertTrue(rootTemp.createNewFile());
        File albumTemp = new File(album.getDirectory(), "TMP_1.jpg");
        assertTrue(albumTemp.createNewFile());
        // With false, the temp file created at the root is removed, while a TMP_ file inside the
        // album folder and the album's photo stay.
        storage.cleanTempFiles(false);
        assertFalse(rootTemp.exists());
        assertTrue(albumTemp.exists());
        assertTrue(kept.getFile().exists());
    }
}

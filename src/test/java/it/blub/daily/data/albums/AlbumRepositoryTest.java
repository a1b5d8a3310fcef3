/*
 * Checks the album repository in two ways. It replaces the albums and database with a folder laid
 * out like an extracted backup, and it lists an album that loadAlbum creates.
 */
package it.blub.daily.data.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.backup.model.AppMetadata;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.util.common.FileUtils;

import java.io.File;
import java.util.Set;

import org.junit.Test;

/** Replacing the albums and the database with those of a backup. */
public class AlbumRepositoryTest extends AppTestCase {
    @Test
    public void restoreReplacesAlbumsAndDatabase() throws Exception {
        AppDriver.start();
        AlbumRepository repository = AlbumRepository.getInstance();
        AppMetadata metadata = repository.requireMetadata();
        File incoming = new File(AppDriver.app().getCacheDir(), "incoming");
        new File(incoming, "Album3").mkdirs();
        AppDriver.jpeg(new File(incoming, "Album3/DailyPhoto_7.jpg"));
        // The date format is set to US only while the database is copied into the incoming folder,
        // then cleared, and Album2 is added. So after the restore, the US format and the lone
        // Album3 can only come from the incoming files.
        repository.updateMetadataFromState(metadata.getVersion(), metadata.getFirstUse(), metadata.getFirstUpgradeDone(), metadata.getReminderSettings(), "US", true);
        FileUtils.copyFile(repository.getDatabaseFile(), new File(incoming, "dailyphoto.db"));
        repository.updateMetadataFromState(metadata.getVersion(), metadata.getFirstUse(), metadata.getFirstUpgradeDone(), metadata.getReminderSettings(), null, true);
        repository.createAlbum("Album2");

        repository.restoreFromBackup(incoming);

        // The instance is fetched again after the restore rather than reusing repository.
        AlbumRepository restored = AlbumRepository.getInstance();
        assertEquals(Set.of("Album3"), restored.getAlbumNames());
        assertTrue(new File(restored.getRootDir(), "Album3/DailyPhoto_7.jpg").exists());
        assertEquals("US", restored.requireMetadata().getDateFormat());
        // The incoming database file no longer exists after the restore.
        assertFalse(new File(incoming, "dailyphoto.db").exists());
    }

    @Test
    public void anAlbumCreatedOnLoadIsListed() throws Exception {
        AppDriver.start();
        AlbumRepository repository = AlbumRepository.getInstance();
        assertEquals(Set.of("Album1"), repository.getAlbumNames());

        // Passing true creates the missing album, and the name list includes it at once.
        repository.loadAlbum("Album2", true);

        assertEquals(Set.of("Album1", "Album2"), repository.getAlbumNames());
    }
}

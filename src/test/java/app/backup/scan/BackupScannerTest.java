/*
 * Checks the import of the DailyPhoto folder on external storage into Album1.
 * BackupScanner.restoreBackup takes only photos named by a date and removes each file it imports.
 * When a file fails, it reports false and leaves the folder in place. A separate test puts a plain
 * file at that path, and the first-upgrade flag then stays unset after start-up.
 */
package app.backup.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.backup.model.PhotoEntry;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.data.albums.AlbumRepository;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.junit.Test;

/** The import of the old version's photo folder. */
public class BackupScannerTest extends AppTestCase {
    @Test
    public void importsDatedPhotosOnlyAndKeepsTheFolderWhenOneFails() throws Exception {
        AppDriver.start();
        File old = new File(Environment.getExternalStorageDirectory(), "DailyPhoto");
        assertTrue(old.mkdirs());
        AppDriver.jpeg(new File(old, "2019-03-07.jpg"));
        AppDriver.jpeg(new File(old, "2019_03_08.jpg"));
        AppDriver.jpeg(new File(old, "IMG_0001.jpg"));
        AppDriver.jpeg(new File(old, "2019-03-09.png"));
        // A link named by a date whose target, lost.jpg, is never written, so this one file cannot
        // be read.
        Files.createSymbolicLink(new File(old, "2019-03-10.jpg").toPath(), new File(old, "lost.jpg").toPath());

        assertFalse(new BackupScanner().restoreBackup(AlbumRepository.getInstance().loadAlbum("Album1", false)));

        List<PhotoEntry> entries = AlbumRepository.getInstance().loadAlbum("Album1", false).getEntries();
        // Only the two dated JPEGs of the five names come in: dashes and underscores both parse,
        // IMG_0001 carries no date and the PNG is not taken.
        assertEquals(2, entries.size());
        assertEquals(new LocalDateTime(2019, 3, 8, 0, 0), entries.get(0).getDateTime());
        assertEquals(new LocalDateTime(2019, 3, 7, 0, 0), entries.get(1).getDateTime());
        assertTrue(old.exists());
        assertTrue(new File(old, "IMG_0001.jpg").exists());
        assertFalse(new File(old, "2019-03-07.jpg").exists());
    }

    @Test
    public void aFolderThatCannotBeListedIsLeftForTheNextStart() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "DailyPhoto");
        old.getParentFile().mkdirs();
        // A file rather than a folder sits at the old path, so listing it fails.
        assertTrue(old.createNewFile());

        AppDriver.start();

        assertFalse(AlbumRepository.getInstance().requireMetadata().getFirstUpgradeDone());
        assertTrue(old.exists());
    }
}

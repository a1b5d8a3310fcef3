/*
 * Checks Restorer on archives built in the cache directory. It covers counting entries to tell a
 * valid backup, refusing an entry whose path leads out of the target folder, and extracting an
 * archive that includes directory entries.
 */
package it.blub.daily.backupRestore.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.data.albums.AlbumRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Reading a backup archive. */
public class RestorerTest extends AppTestCase {

    /**
     * Writes a zip at the same cache path on each call, replacing the previous one; each entry's
     * content is its own name.
     */
    private static File zip(String... entries) throws IOException {
        File zip = new File(AppDriver.app().getCacheDir(), "test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes());
            }
        }
        return zip;
    }

    @Test
    public void countsEntriesOfBackupsWithADatabaseOnly() throws Exception {
        // A valid backup counts every entry, the database included, so three. Without
        // DailyPhoto.db, or for a file that is not a zip at all, the result is -1.
        assertEquals(3, Restorer.countEntries(zip("DailyPhoto.db", "Album1/DailyPhoto_1.jpg", "Album1/DailyPhoto_2.jpg")));
        assertEquals(-1, Restorer.countEntries(zip("Album1/DailyPhoto_1.jpg")));
        assertEquals(-1, Restorer.countEntries(AppDriver.jpeg(new File(AppDriver.app().getCacheDir(), "photo.jpg"))));
    }

    @Test
    public void rejectsAnEntryOutsideTheTargetFolder() throws Exception {
        AppDriver.start();
        File outside = new File(AlbumRepository.getInstance().getRootDir(), "escaped.txt");

        // "../escaped.txt" resolves above the target folder, so restore throws before writing it.
        // Album1 is still listed, showing the existing albums were not replaced.
        IOException error = assertThrows(IOException.class, () -> new Restorer(zip("DailyPhoto.db", "../escaped.txt")).restore());
        assertTrue(error.getMessage().contains("outside of the target dir"));
        assertFalse(outside.exists());
        assertTrue(AlbumRepository.getInstance().getAlbumNames().contains("Album1"));
    }

    @Test
    public void restoresABackupThatHoldsFolderEntries() throws Exception {
        AppDriver.start();
        File zip = new File(AppDriver.app().getCacheDir(), "folders.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry with no data comes before its file. The database entry is a copy
            // of the live database, so the archive passes as a backup.
            out.putNextEntry(new ZipEntry("Album3/"));
            out.putNextEntry(new ZipEntry("Album3/DailyPhoto_7.jpg"));
            out.write(new byte[]{1, 2, 3});
            out.putNextEntry(new ZipEntry("DailyPhoto.db"));
            out.write(Files.readAllBytes(AlbumRepository.getInstance().getDatabaseFile().toPath()));
        }

        new Restorer(zip).restore();

        assertTrue(new File(AlbumRepository.getInstance().getRootDir(), "Album3/DailyPhoto_7.jpg").isFile());
    }
}

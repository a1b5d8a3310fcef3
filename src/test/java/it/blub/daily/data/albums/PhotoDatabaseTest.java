/*
 * Checks PhotoDatabase directly on the app's external files directory. It covers the order in
 * which an album's entries are listed, updates that keep an entry's id, the single metadata row,
 * and a restore from a file that cannot be copied.
 */
package it.blub.daily.data.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;

import app.backup.model.Album;
import app.backup.model.AppMetadata;
import app.backup.model.PhotoEntry;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;

/** The album records and the one metadata row in the database. */
public class PhotoDatabaseTest extends AppTestCase {
    private final File root = AppDriver.app().getExternalFilesDir(null);
    private final PhotoDatabase database = new PhotoDatabase(root, AppDriver.app());
    private final Album album = new Album("Album1", new File(root, "Album1"));

    @Test
    public void listsNewestFirstWithTiesByOrderingAndUpdatesInPlace() {
        LocalDateTime noon = new LocalDateTime(2021, 3, 2, 12, 0);
        // Two entries at the same time with orderings 2 and 1, one a day older with no ordering,
        // and one in another album that must not be listed.
        PhotoEntry second = database.insertEntry(album, noon, 2, null, "second", "b.jpg");
        PhotoEntry first = database.insertEntry(album, noon, 1, null, "first", "a.jpg");
        PhotoEntry older = database.insertEntry(album, noon.minusDays(1), null, null, null, "c.jpg");
        database.insertEntry(new Album("Other", new File(root, "Other")), noon.plusDays(1), 1, null, null, "d.jpg");

        // A null ordering is stored as 1.
        assertEquals(1, (int) older.getOrdering());

        // Newest first, and at equal times the lower ordering first: first (1), then second (2),
        // then older.
        List<PhotoEntry> entries = database.listEntries(album);
        assertEquals(List.of(first.getId(), second.getId(), older.getId()), entries.stream().map(PhotoEntry::getId).toList());
        assertEquals(1, (int) entries.get(2).getOrdering());

        // Moving the older entry to two days after noon makes it the newest. Its id stays and its
        // note changes, while the null arguments leave its file c.jpg in place.
        PhotoEntry updated = database.updateEntry(album, older, noon.plusDays(2), null, null, "note", null);
        assertEquals(older.getId(), updated.getId());
        assertEquals("note", updated.getDescription());
        assertEquals("c.jpg", updated.getFile().getName());
        assertEquals(updated.getId(), database.listEntries(album).get(0).getId());
    }

    @Test
    public void keepsOneMetadataRow() {
        // An empty table reads as null; the second update replaces the row rather than adding one,
        // so its values are the ones read back.
        assertNull(database.readMetadata());
        database.updateMetadata(1, new LocalDateTime(2021, 1, 1, 0, 0), false, false, null, null, null, true);
        AppMetadata saved = database.updateMetadata(2, new LocalDateTime(2021, 1, 1, 0, 0), true, true, new LocalTime(7, 30), "Smile", "US", false);

        assertEquals(2, (int) saved.getVersion());
        assertEquals(new LocalTime(7, 30), saved.getReminderSettings().getTime());
        assertEquals("Smile", saved.getReminderSettings().getMessage());
        assertEquals("US", saved.getDateFormat());

        // A second row inserted directly breaks the one-row rule, and readMetadata throws
        // IllegalStateException instead of picking one.
        ContentValues second = new ContentValues();
        second.put("AppVersion", 2);
        second.put("FirstUse", "20210101-00:00:00:000");
        second.put("VersionOneUpgradeDone", 1);
        second.put("ReminderActive", 0);
        database.getWritableDatabase().insert("AppMetadata", null, second);
        assertThrows(IllegalStateException.class, database::readMetadata);
    }

    @Test
    public void aBackupThatCannotBeCopiedFailsAndKeepsTheLiveDatabase() {
        database.insertEntry(album, new LocalDateTime(2021, 3, 2, 12, 0), 1, null, "kept", "a.jpg");

        // Restoring from a file that does not exist throws IOException, and the entry written
        // before is still there.
        assertThrows(IOException.class, () -> database.restoreDatabase(new File(root, "missing.db")));
        assertEquals("kept", database.listEntries(album).get(0).getDescription());
    }
}

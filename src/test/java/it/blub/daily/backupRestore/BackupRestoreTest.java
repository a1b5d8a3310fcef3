/*
 * Drives the app end to end through three flows: importing the old photo folder, making a backup,
 * and restoring one. Each flow is checked through the album, the written zip and the messages
 * shown. The backup and restore tests first create a Backups folder under the public Downloads
 * directory, because backUp reaches that folder through the file chooser and needs it to exist.
 * The create and restore buttons start BackupRestoreService. Each test gets the service host
 * before the tap and delivers the start after it, then reads the result screen.
 */
package it.blub.daily.backupRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.model.PhotoEntry;
import app.filechooser.FileChooserFragment;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.backupRestore.backup.BackupView;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.homescreen.HomescreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

/** Jobs 2, 13 and 14: the upgrade import, the backup and the restore. */
public class BackupRestoreTest extends AppTestCase {
    /**
     * The public Downloads directory. Every backup here is written to its Backups subfolder, and
     * the broken archive is placed directly in it.
     */
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * Root view of the fragment the driver reports as current for the activity, so lookups follow
     * each screen change.
     */
    private static View screen(HomescreenActivity activity) {
        return AppDriver.current(activity).getView();
    }

    /** Taps the row of this name in the file chooser. */
    private void chooseRow(HomescreenActivity activity, String name) {
        RecyclerView list = screen(activity).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_filename))) {
                click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("No row " + name);
    }

    /**
     * Entry names of the archive, sorted so the comparison with the expected list does not depend
     * on the order in which the backup wrote them.
     */
    private static List<String> zipEntries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Creates a backup from the settings screen: picks the Backups folder in the chooser (the fab
     * confirms the folder entered), types the name and taps create. Returns the file the app
     * should have written, with spaces removed and .zip added, so "my daily backup" gives
     * Backups/mydailybackup.zip. The folder must already exist.
     */
    private File backUp(HomescreenActivity activity, String name) throws Exception {
        click(activity, R.id.btn_backup);
        click(screen(activity).findViewById(R.id.button_folder));
        assertTrue(AppDriver.current(activity) instanceof FileChooserFragment);
        chooseRow(activity, "Backups");
        click(screen(activity).findViewById(R.id.fab));
        assertEquals(new File(downloads, "Backups").getAbsolutePath(), text(screen(activity), R.id.tv_folder));

        click(screen(activity).findViewById(R.id.button_filename));
        ((EditText) screen(activity).findViewById(R.id.et_input)).setText(name);
        click(screen(activity).findViewById(R.id.btn_ok));
        // A hidden error view means the name was accepted and does not clash with a file already
        // in the folder.
        assertEquals(View.GONE, screen(activity).findViewById(R.id.tv_error).getVisibility());

        // The service host is taken before the create tap, so the start command that the tap sends
        // can be delivered to it afterwards.
        ServiceController<BackupRestoreService> service = AppDriver.serviceHost();
        click(screen(activity).findViewById(R.id.btn_create));
        AppDriver.deliverStart(service);
        return new File(new File(downloads, "Backups"), name.replace(" ", "") + ".zip");
    }

    @Test
    public void upgradeImportsTheOldFolderWithItsNotes() throws Exception {
        // Sets up the old layout: dated JPEGs in a DailyPhoto folder on external storage, plus
        // tags.ser, a serialized map from a photo's path to its note.
        File old = new File(Environment.getExternalStorageDirectory(), "DailyPhoto");
        assertTrue(old.mkdirs());
        File first = AppDriver.jpeg(new File(old, "2019-03-07.jpg"));
        AppDriver.jpeg(new File(old, "2019-03-08.jpg"));
        HashMap<String, String> tags = new HashMap<>();
        tags.put(first.getPath(), "Spring is coming");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(old, "tags.ser")))) {
            out.writeObject(tags);
        }

        // Starting the app runs the upgrade, which moves these photos into Album1.
        AppDriver.start();

        List<PhotoEntry> entries = AlbumRepository.getInstance().loadAlbum("Album1", false).getEntries();
        // Entries come back newest first: March 8 without a note, then March 7 with the note that
        // tags.ser held for its path.
        assertEquals(2, entries.size());
        assertEquals(new LocalDateTime(2019, 3, 8, 0, 0), entries.get(0).getDateTime());
        assertNull(entries.get(0).getDescription());
        assertEquals(new LocalDateTime(2019, 3, 7, 0, 0), entries.get(1).getDateTime());
        assertEquals("Spring is coming", entries.get(1).getDescription());
        // The old folder is gone once its photos are imported.
        assertFalse(old.exists());
    }

    @Test
    public void backupWritesTheZipAfterCheckingFolderAndName() throws Exception {
        HomescreenActivity activity = startWithEntries();
        navigate(activity, R.id.nav_settings);
        assertTrue(new File(downloads, "Backups").mkdirs());

        File zip = backUp(activity, "my daily backup");
        assertEquals("Backup successful", text(screen(activity), R.id.tv_header));
        List<PhotoEntry> entries = AlbumRepository.getInstance().loadAlbum("Album1", false).getEntries();
        List<String> expected = new ArrayList<>(List.of("DailyPhoto.db"));
        entries.forEach(e -> expected.add("Album1/" + e.getFile().getName()));
        Collections.sort(expected);
        assertEquals(expected, zipEntries(zip));
        click(screen(activity).findViewById(R.id.btn_ok));

        // Second round into the same folder: "mydailybackup" becomes mydailybackup.zip, which the
        // first backup already wrote, so the name is refused.
        click(activity, R.id.btn_backup);
        assertEquals("Create Backup", activity.getSupportActionBar().getTitle());
        click(screen(activity).findViewById(R.id.button_folder));
        chooseRow(activity, "Backups");
        click(screen(activity).findViewById(R.id.fab));
        click(screen(activity).findViewById(R.id.button_filename));
        ((EditText) screen(activity).findViewById(R.id.et_input)).setText("mydailybackup");
        click(screen(activity).findViewById(R.id.btn_ok));
        assertEquals("A file with the selected name already exists!", text(screen(activity), R.id.tv_error));
        assertEquals(Color.parseColor("#FFD32F2F"), ((TextView) screen(activity).findViewById(R.id.tv_filename)).getCurrentTextColor());

        // The chosen folder is gone by the time the backup is to be created.
        click(screen(activity).findViewById(R.id.button_filename));
        ((EditText) screen(activity).findViewById(R.id.et_input)).setText("other");
        click(screen(activity).findViewById(R.id.btn_ok));
        // Deleting the zip first leaves Backups empty so the folder itself can be deleted; the
        // create tap then finds the chosen folder missing.
        assertTrue(zip.delete() && zip.getParentFile().delete());
        click(screen(activity).findViewById(R.id.btn_create));
        assertEquals("The selected folder is not writeable!", text(screen(activity), R.id.tv_error));
        // On that error the backup screen stays open.
        assertTrue(AppDriver.current(activity) instanceof BackupView);
    }

    @Test
    public void restoreBringsBackTheAlbumAndRestartsTheApp() throws Exception {
        HomescreenActivity activity = startWithEntries();
        navigate(activity, R.id.nav_settings);
        assertTrue(new File(downloads, "Backups").mkdirs());
        File zip = backUp(activity, "backup");
        click(screen(activity).findViewById(R.id.btn_ok));
        // Deleting one entry and adding another after the backup makes the live album differ from
        // the archive, so the restore must bring back exactly the backed-up state.
        List<PhotoEntry> before = AlbumRepository.getInstance().loadAlbum("Album1", false).getEntries();
        AlbumRepository.getInstance().deletePhoto(before.get(0));
        AppDriver.addEntry(new LocalDateTime(2021, 3, 9, 9, 0), "Added later");
        // An archive with a photo entry but no DailyPhoto.db; choosing it must show the
        // invalid-backup error.
        try (ZipOutputStream broken = new ZipOutputStream(new FileOutputStream(new File(downloads, "Broken.ZIP")))) {
            broken.putNextEntry(new ZipEntry("Album1/photo.jpg"));
        }

        click(activity, R.id.btn_restore);
        assertEquals("Restore", activity.getSupportActionBar().getTitle());
        click(screen(activity).findViewById(R.id.button_source_file));
        chooseRow(activity, "Broken.ZIP");
        click(screen(activity).findViewById(R.id.fab));
        assertEquals("Broken.ZIP is not a valid DailyPhoto-Backup.", text(screen(activity), R.id.tv_error));
        assertEquals(Color.parseColor("#FFD32F2F"), ((TextView) screen(activity).findViewById(R.id.tv_source_file)).getCurrentTextColor());

        // Navigates into Backups and picks the archive written above.
        click(screen(activity).findViewById(R.id.button_source_file));
        chooseRow(activity, "Backups");
        chooseRow(activity, "backup.zip");
        click(screen(activity).findViewById(R.id.fab));
        assertEquals(View.GONE, screen(activity).findViewById(R.id.tv_error).getVisibility());
        // The first restore tap only asks for confirmation; going back cancels and returns to the
        // Restore screen.
        click(screen(activity).findViewById(R.id.btn_restore));
        assertEquals("Confirm restore", text(screen(activity), R.id.tv_header));
        back(activity);
        assertEquals("Restore", activity.getSupportActionBar().getTitle());
        click(screen(activity).findViewById(R.id.btn_restore));
        // Confirming starts the service, so its host is taken before the tap and the start is
        // delivered after it.
        ServiceController<BackupRestoreService> service = AppDriver.serviceHost();
        click(screen(activity).findViewById(R.id.btn_ok));
        AppDriver.deliverStart(service);

        assertEquals("Successfully Restored", text(screen(activity), R.id.tv_header));
        List<PhotoEntry> after = AlbumRepository.getInstance().loadAlbum("Album1", false).getEntries();
        // The album again holds the three backed-up entries in the same order, with the same ids
        // and notes, and each photo file is back on disk.
        assertEquals(3, after.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(before.get(i).getId(), after.get(i).getId());
            assertEquals(before.get(i).getDescription(), after.get(i).getDescription());
            assertTrue(after.get(i).getFile().exists());
        }
        // Closing the result screen restarts the app: a new HomescreenActivity is launched and the
        // current one finishes.
        click(screen(activity).findViewById(R.id.btn_ok));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomescreenActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

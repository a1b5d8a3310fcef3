/*
 * Drives the photo detail screen for new and edited timeline entries, standing in for the camera
 * and gallery apps through Robolectric shadows. The photo helpers answer the activity's pending
 * result request, either by writing a JPEG to the uri the app supplied or by registering a content
 * uri with a stream. The date, time and note helpers fill in the header through the real dialogs
 * and the comment overlay. Each test then checks what the repository reads back from the album and
 * what the timeline cards show.
 */
package it.blub.daily.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.backup.model.PhotoEntry;
import app.model.PhotoDetailFragment;
import app.timeline.TimelineFragment;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.homescreen.HomescreenActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: a new entry and the edit of an existing one on the photo detail screen. */
public class EntryTest extends AppTestCase {

    private static List<PhotoEntry> album() throws Exception {
        // Reads the entries back through the repository, so the checks see what was stored, not
        // what the screen holds.
        return AlbumRepository.getInstance().loadAlbum("Album1", false).getEntries();
    }

    /** The camera app: writes a JPEG behind the uri it was given and returns OK. */
    private static void takePhoto(Activity activity) throws Exception {
        // The camera app's part: the capture intent carries the output uri, the JPEG is written
        // there through the content resolver, and RESULT_OK comes back with no data, so the app
        // must read the photo from its own uri.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri target = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = AppDriver.jpeg(new File(activity.getCacheDir(), "camera.jpg"));
        try (OutputStream out = activity.getContentResolver().openOutputStream(target)) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppDriver.settle();
    }

    /** The gallery app: returns a content uri whose stream holds a JPEG. */
    private static byte[] pickFromGallery(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        byte[] jpeg = Files.readAllBytes(AppDriver.jpeg(new File(activity.getCacheDir(), "picked.jpg")).toPath());
        // Flipping the lowest bit of the third-last byte makes the picked bytes differ from the
        // camera JPEG, so the byte comparison after saving proves the gallery photo replaced the
        // camera one.
        jpeg[jpeg.length - 3] ^= 1;
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // With this stream registered, opening an input stream on the content uri returns these
        // bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppDriver.settle();
        return jpeg;
    }

    private static void pickDate(Activity activity, int year, int month, int day) {
        click(activity, R.id.pdf_header_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in the date picker start at zero, so February is passed as 1.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    private static void pickTime(Activity activity, int hour, int minute) {
        click(activity, R.id.pdf_header_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    private static void writeNote(Activity activity, String note) {
        click(activity, R.id.pdf_overview_comment);
        // The note is typed in an overlay editor, and the floating button confirms it.
        EditText editor = activity.findViewById(R.id.pdf_comment_overlay);
        assertEquals(View.VISIBLE, editor.getVisibility());
        editor.setText(note);
        click(activity, R.id.pdf_fab);
    }

    /**
     * The timeline button opens an empty entry; tapping the photo offers a source, and the camera
     * choice starts the capture request that takePhoto answers.
     */
    private static void openNewEntryWithCameraPhoto(HomescreenActivity activity) throws Exception {
        click(activity, R.id.timeline_fab);
        click(activity, R.id.pdf_main_iv);
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        click(source.findViewById(R.id.pdf_action_camera));
        takePhoto(activity);
    }

    @Test
    public void newEntryWithPhotoDateTimeAndNoteIsSavedAndListed() throws Exception {
        HomescreenActivity activity = AppDriver.start();

        openNewEntryWithCameraPhoto(activity);
        assertTrue(AppDriver.current(activity) instanceof PhotoDetailFragment);
        // Once a photo is set, the placeholder overlay is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pdf_dummy_photo_overlay).getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Import from the toolbar replaces the camera photo with one from the gallery.
        toolbar.getMenu().performIdentifierAction(R.id.pdf_action_toolbar_import, 0);
        byte[] imported = pickFromGallery(activity);
        pickDate(activity, 2021, 2, 14);
        pickTime(activity, 9, 41);
        writeNote(activity, "Valentine");
        // 14 February 2021 fell on a Sunday.
        assertEquals("Sunday", text(activity.getWindow().getDecorView(), R.id.pdf_label_day));
        assertEquals("14. February 2021", text(activity.getWindow().getDecorView(), R.id.pdf_label_date));
        assertEquals("09:41", text(activity.getWindow().getDecorView(), R.id.pdf_label_time));
        assertEquals("Valentine", text(activity.getWindow().getDecorView(), R.id.pdf_overview_comment));

        click(activity, R.id.pdf_fab);
        assertEquals("Entry successfully saved", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.current(activity) instanceof TimelineFragment);
        PhotoEntry saved = album().get(0);
        assertEquals(new LocalDateTime(2021, 2, 14, 9, 41), saved.getDateTime());
        assertEquals("Valentine", saved.getDescription());
        // The saved file holds exactly the imported bytes, and no TMP_ file is left in the album
        // root after the save.
        assertArrayEquals(imported, Files.readAllBytes(saved.getFile().toPath()));
        assertEquals(0, AlbumRepository.getInstance().getRootDir().listFiles((dir, name) -> name.startsWith("TMP_")).length);
        View card = card(activity, 0);
        assertEquals("14. February 2021", text(card, R.id.timeline_card_tv_date));
        assertEquals("Valentine", text(card, R.id.timeline_card_tv_description));
    }

    @Test
    public void backWithChangesOffersSaveOrDiscard() throws Exception {
        HomescreenActivity activity = AppDriver.start();

        openNewEntryWithCameraPhoto(activity);
        // A new entry with a photo counts as unsaved, so back asks first; the negative button
        // discards it and the positive button saves it.
        back(activity);
        AlertDialog unsaved = latestAlert();
        assertEquals("Unsaved changes", alertTitle(unsaved));
        tap(unsaved, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppDriver.current(activity) instanceof TimelineFragment);
        assertTrue(album().isEmpty());

        openNewEntryWithCameraPhoto(activity);
        back(activity);
        tap(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.current(activity) instanceof TimelineFragment);
        assertEquals(1, album().size());
    }

    @Test
    public void doneWithoutPhotoOnlyCloses() throws Exception {
        HomescreenActivity activity = AppDriver.start();

        click(activity, R.id.timeline_fab);
        // Without a photo the floating button only closes the screen, with no dialog and no entry.
        click(activity, R.id.pdf_fab);
        assertTrue(AppDriver.current(activity) instanceof TimelineFragment);
        assertNull(latestAlert());
        assertTrue(album().isEmpty());
    }

    @Test
    public void editUpdatesTheSameRecord() throws Exception {
        HomescreenActivity activity = startWithEntries();
        PhotoEntry original = album().get(2);

        // The edit icon on the third card opens the stored entry.
        click(card(activity, 2).findViewById(R.id.timeline_card_iv_edit));
        writeNote(activity, "Changed");
        pickTime(activity, 21, 15);
        click(activity, R.id.pdf_fab);

        List<PhotoEntry> entries = album();
        assertEquals(3, entries.size());
        // The edit keeps the record's id and photo file and the entry count of three; only the
        // note and the time change, and the date stays 1 March 2021.
        assertEquals(original.getId(), entries.get(2).getId());
        assertEquals(original.getFile(), entries.get(2).getFile());
        assertEquals("Changed", entries.get(2).getDescription());
        assertEquals(new LocalDateTime(2021, 3, 1, 21, 15), entries.get(2).getDateTime());
        assertEquals("21:15", text(card(activity, 2), R.id.timeline_card_tv_time));
    }

    @Test
    public void aFailedSaveIsShownAndCanBeRepeated() throws Exception {
        HomescreenActivity activity = AppDriver.start();
        openNewEntryWithCameraPhoto(activity);

        // With external storage unmounted the save fails: a toast explains it, the detail screen
        // stays open and the progress overlay is hidden again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(activity, R.id.pdf_fab);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The external storage is currently not available"));
        assertTrue(AppDriver.current(activity) instanceof PhotoDetailFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_container).getVisibility());

        AppDriver.grantPermissions();
        // The retry after grantPermissions is expected to save the same entry, which is still on
        // screen.
        click(activity, R.id.pdf_fab);
        assertEquals("Entry successfully saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, album().size());
    }

    @Test
    public void aPickedPhotoThatCannotBeCopiedIsShownAndNotKept() throws Exception {
        HomescreenActivity activity = AppDriver.start();
        click(activity, R.id.timeline_fab);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.pdf_action_toolbar_import, 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/43");
        // A stream that throws on its first read makes copying the picked photo fail, and the
        // exception's message is shown as a toast.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("The photo could not be read");
            }
        });
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppDriver.settle();
        assertEquals("The photo could not be read", ShadowToast.getTextOfLatestToast());

        // Since the failed photo was not kept, the floating button only closes and the album stays
        // empty.
        click(activity, R.id.pdf_fab);
        assertTrue(AppDriver.current(activity) instanceof TimelineFragment);
        assertTrue(album().isEmpty());
    }

    @Test
    public void anEntryLeftForAnotherScreenSurvivesARotation() throws Exception {
        AppDriver.grantPermissions();
        ActivityController<HomescreenActivity> controller = (ActivityController<HomescreenActivity>) AppDriver.launch();
        click(controller.get(), R.id.timeline_fab);
        // The unsaved entry is left for the calendar, so it sits on the back stack when the
        // activity is recreated.
        navigate(controller.get(), R.id.nav_calendar);

        controller.recreate();
        AppDriver.settle();
        // After recreate, controller.get returns the new activity, and back must bring the detail
        // screen back from the restored stack.
        back(controller.get());
        assertTrue(AppDriver.current(controller.get()) instanceof PhotoDetailFragment);
    }
}

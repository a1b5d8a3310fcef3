/*
 * Checks the timeline screen end to end under Robolectric: each test starts the home screen
 * through AppDriver, mostly with a three-entry album, and drives it with helpers inherited from
 * AppTestCase. Cards are looked up by list position, so index 0 is always the newest entry and
 * index 2 the oldest. Results are read from views, the action bar, started intents, toasts and
 * AlbumRepository.
 */
package it.blub.daily.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.backup.model.PhotoEntry;
import app.model.PhotoDetailFragment;
import app.timeline.TimelineFragment;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.homescreen.HomescreenActivity;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the timeline and the actions on its entries. */
public class TimelineTest extends AppTestCase {

    @Test
    public void listsEntriesNewestFirstAndShowsEmptyViewForEmptyAlbum() throws Exception {
        // The empty-album case runs first and is torn down before the filled start, so neither
        // activity sees the other's state.
        HomescreenActivity empty = AppDriver.start();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.timeline_empty_view).getVisibility());
        empty.finish();
        AppDriver.reset();

        HomescreenActivity activity = startWithEntries();
        // With entries present the empty view must be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.timeline_empty_view).getVisibility());
        // The entries are dated 1, 2 and 3 March 2021, so card 0 being Wednesday the 3rd proves
        // the list runs newest first.
        View newest = card(activity, 0);
        assertEquals("Wednesday", text(newest, R.id.timeline_card_tv_day));
        assertEquals("03. March 2021", text(newest, R.id.timeline_card_tv_date));
        assertEquals("19:30", text(newest, R.id.timeline_card_tv_time));
        assertEquals("Third day", text(newest, R.id.timeline_card_tv_description));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.timeline_card_tv_description).getVisibility());
        View middle = card(activity, 1);
        assertEquals("Tuesday", text(middle, R.id.timeline_card_tv_day));
        // An entry without a note hides its description view (GONE) instead of showing empty text.
        assertEquals(View.GONE, middle.findViewById(R.id.timeline_card_tv_description).getVisibility());
        View oldest = card(activity, 2);
        assertEquals("Monday", text(oldest, R.id.timeline_card_tv_day));
        assertEquals("01. March 2021", text(oldest, R.id.timeline_card_tv_date));
        assertEquals("08:05", text(oldest, R.id.timeline_card_tv_time));
        assertEquals("First day", text(oldest, R.id.timeline_card_tv_description));
    }

    @Test
    public void photoGoesFullScreenAndTapOrBackReturns() throws Exception {
        HomescreenActivity activity = startWithEntries();
        View overview = activity.findViewById(R.id.timeline_layout_overview);
        View fullscreen = activity.findViewById(R.id.timeline_iv_fullscreen);

        // Opening a photo hides the overview and the action bar together; closing must restore
        // both.
        click(card(activity, 1).findViewById(R.id.timeline_card_iv_photo));
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertEquals(View.INVISIBLE, overview.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        tap(fullscreen);
        assertEquals(View.VISIBLE, overview.getVisibility());
        assertEquals(View.INVISIBLE, fullscreen.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());

        // Reopened so that back, not a tap, is what closes it; back must return to the overview
        // and not leave TimelineFragment.
        click(card(activity, 1).findViewById(R.id.timeline_card_iv_photo));
        back(activity);
        assertEquals(View.VISIBLE, overview.getVisibility());
        assertTrue(AppDriver.current(activity) instanceof TimelineFragment);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void shareHandsPhotoAndNoteToTheChooser() throws Exception {
        HomescreenActivity activity = startWithEntries();
        // Entry 0 of the repository is the same entry as card 0, which the note "Third day"
        // confirms below.
        PhotoEntry entry = AlbumRepository.getInstance().loadAlbum("Album1", false).getEntries().get(0);

        click(card(activity, 0).findViewById(R.id.timeline_card_iv_share));
        // Share wraps an ACTION_SEND intent in a chooser, so the payload is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Third day", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo goes out as a content URI of the app's own provider; reading it back through
        // the resolver and matching the file byte for byte shows it resolves to that entry's file.
        assertEquals("it.blub.daily.provider", photo.getAuthority());
        try (InputStream shared = activity.getContentResolver().openInputStream(photo)) {
            assertTrue(Arrays.equals(Files.readAllBytes(entry.getFile().toPath()), shared.readAllBytes()));
        }
    }

    @Test
    public void editOpensPhotoDetailOnTheEntry() throws Exception {
        HomescreenActivity activity = startWithEntries();

        // Card 2 is the oldest entry, 1 March 08:05 "First day", and those values must reach the
        // detail screen.
        click(card(activity, 2).findViewById(R.id.timeline_card_iv_edit));
        assertTrue(AppDriver.current(activity) instanceof PhotoDetailFragment);
        assertEquals("Photo detail", activity.getSupportActionBar().getTitle());
        // The detail labels live in the fragment now on screen, so they are found from the
        // window's decor view.
        assertEquals("01. March 2021", text(activity.getWindow().getDecorView(), R.id.pdf_label_date));
        assertEquals("08:05", text(activity.getWindow().getDecorView(), R.id.pdf_label_time));
        assertEquals("First day", text(activity.getWindow().getDecorView(), R.id.pdf_overview_comment));
    }

    @Test
    public void deleteAfterYesRemovesFileAndRecord() throws Exception {
        HomescreenActivity activity = startWithEntries();
        PhotoEntry entry = AlbumRepository.getInstance().loadAlbum("Album1", false).getEntries().get(0);

        click(card(activity, 0).findViewById(R.id.timeline_card_iv_delete));
        // Delete only asks first; nothing is removed until the positive button is pressed.
        AlertDialog confirm = latestAlert();
        assertEquals("Delete entry", alertTitle(confirm));
        tap(confirm, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Entry successfully deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.getFile().exists());
        // Three entries minus the deleted one leaves 2, so the record is gone from the repository
        // as well as the file.
        assertEquals(2, AlbumRepository.getInstance().loadAlbum("Album1", false).getEntries().size());
        // The former middle entry, Tuesday, moves up to card 0.
        assertEquals("Tuesday", text(card(activity, 0), R.id.timeline_card_tv_day));
    }

    @Test
    public void theNewEntryButtonWaitsForTheAlbumAfterARotation() throws Exception {
        // The worker is held before recreate, so the rotated activity is still waiting for its
        // album when the button is pressed.
        AppDriver.grantPermissions();
        ActivityController<HomescreenActivity> controller = (ActivityController<HomescreenActivity>) AppDriver.launch();
        CountDownLatch load = AppDriver.holdWorker();
        controller.recreate();

        try {
            controller.get().findViewById(R.id.timeline_fab).performClick();
        } finally {
            load.countDown();
        }
        AppDriver.settle();
        // The early click must not have navigated; once the album has loaded, the same button
        // opens the detail screen.
        assertTrue(AppDriver.current(controller.get()) instanceof TimelineFragment);
        click(controller.get(), R.id.timeline_fab);
        assertTrue(AppDriver.current(controller.get()) instanceof PhotoDetailFragment);
    }
}

/*
 * Drives the gallery screen over three entries from startWithEntries: the oldest, with the note
 * First day; one on 2 March 2021 without a note; and Third day on 3 March 2021. The pager holds
 * them oldest at index 0 and opens on the newest; a positive swipe moves to the next lower index.
 * Tests cover tapping to hide the menu, the text toggle, sharing, editing, deleting down to an
 * empty album, and a delete while storage is unmounted.
 */
package it.blub.daily.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.backup.model.PhotoEntry;
import app.model.PhotoDetailFragment;
import app.timeline.TimelineFragment;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.main.homescreen.HomescreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the gallery. */
public class GalleryTest extends AppTestCase {

    private static HomescreenActivity openGallery() throws Exception {
        HomescreenActivity activity = startWithEntries();
        navigate(activity, R.id.nav_gallery);
        return activity;
    }

    /**
     * Entry the gallery presenter holds as shown, read from its state rather than from the views.
     */
    private static PhotoEntry shown(HomescreenActivity activity) {
        return ((GalleryFragment) AppDriver.current(activity)).getPresenter().getState().getEntry();
    }

    /**
     * Text of the view when visible, otherwise null, so one assertion checks visibility and text
     * together.
     */
    private static String visibleText(HomescreenActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void pagerShowsThePhotosWithMenuAndTextToggles() throws Exception {
        HomescreenActivity activity = openGallery();
        assertEquals("Gallery", activity.getSupportActionBar().getTitle());
        ViewPager pager = activity.findViewById(R.id.gallery_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Third day", shown(activity).getDescription());
        assertEquals("03. March 2021", visibleText(activity, R.id.gallery_tv_date));
        assertEquals(null, visibleText(activity, R.id.gallery_tv_description));

        View menu = activity.findViewById(R.id.gallery_menu_layout);
        // Tapping the photo hides the menu; a second tap shows it again.
        tap(activity.findViewById(R.id.gallery_root));
        assertEquals(View.INVISIBLE, menu.getVisibility());
        tap(activity.findViewById(R.id.gallery_root));
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The text toggle cycles through three states: date only at start, then date and note ("No
        // description" when the entry has none), then neither, then date only again.
        click(activity, R.id.gallery_menu_text_toggle);
        assertEquals("03. March 2021", visibleText(activity, R.id.gallery_tv_date));
        assertEquals("Third day", visibleText(activity, R.id.gallery_tv_description));
        swipe(pager, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("02. March 2021", visibleText(activity, R.id.gallery_tv_date));
        assertEquals("No description", visibleText(activity, R.id.gallery_tv_description));
        click(activity, R.id.gallery_menu_text_toggle);
        assertEquals(null, visibleText(activity, R.id.gallery_tv_date));
        assertEquals(null, visibleText(activity, R.id.gallery_tv_description));
        click(activity, R.id.gallery_menu_text_toggle);
        assertEquals("02. March 2021", visibleText(activity, R.id.gallery_tv_date));
        assertEquals(null, visibleText(activity, R.id.gallery_tv_description));
    }

    @Test
    public void shareAndEditTakeTheShownEntry() throws Exception {
        HomescreenActivity activity = openGallery();

        click(activity, R.id.gallery_menu_share);
        // Sharing starts a chooser. The send intent inside its EXTRA_INTENT carries the note as
        // text and a stream Uri from the app's provider authority.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Third day", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("it.blub.daily.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Edit opens the detail screen with the shown entry's note filled in.
        click(activity, R.id.gallery_menu_edit);
        assertTrue(AppDriver.current(activity) instanceof PhotoDetailFragment);
        assertEquals("Third day", text(activity.getWindow().getDecorView(), R.id.pdf_overview_comment));
    }

    /**
     * Deletes the shown entry through the confirmation dialog and checks the success toast.
     */
    private static void delete(HomescreenActivity activity) {
        click(activity, R.id.gallery_menu_delete);
        assertEquals("Delete entry", alertTitle(latestAlert()));
        tap(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Entry successfully deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteShowsThePreviousEntryKeepsOrderAndFirstAndClosesWhenEmpty() throws Exception {
        HomescreenActivity activity = openGallery();
        ViewPager pager = activity.findViewById(R.id.gallery_vp);
        // From the newest entry, one swipe reaches the middle entry, which has no note.
        swipe(pager, 1);
        assertEquals(null, shown(activity).getDescription());

        delete(activity);
        // After the delete the pager shows the entry that was before it, at index 0, and the two
        // left keep their order.
        assertEquals("First day", shown(activity).getDescription());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        swipe(pager, -1);
        assertEquals("Third day", shown(activity).getDescription());

        // Deleting First day, now at index 0 with nothing before it, falls back to the remaining
        // Third day.
        swipe(pager, 1);
        delete(activity);
        assertEquals("Third day", shown(activity).getDescription());

        // Deleting the last entry leaves the gallery for the timeline.
        delete(activity);
        assertTrue(AppDriver.current(activity) instanceof TimelineFragment);
    }

    @Test
    public void emptyAlbumShowsTheEmptyView() throws Exception {
        HomescreenActivity activity = AppDriver.start();
        navigate(activity, R.id.nav_gallery);
        // With no entries the empty view is visible and the pager is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_empty_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gallery_vp).getVisibility());
    }

    @Test
    public void aDeleteWithoutStorageIsShownAndKeepsTheEntry() throws Exception {
        HomescreenActivity activity = openGallery();
        // Unmounting external storage after the gallery has loaded makes the confirmed delete
        // fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        click(activity, R.id.gallery_menu_delete);
        tap(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // The failure shows as a toast, and the shown entry and the pager count stay as before.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The external storage is currently not available"));
        assertEquals("Third day", shown(activity).getDescription());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.gallery_vp)).getAdapter().getCount());
    }
}

/*
 * Drives the photo detail screen from the timeline cards. It checks when leaving asks about
 * unsaved changes, and how back, done and taps return from comment mode and large-photo mode to
 * the overview. The last test calls PhotoDetailPresenter directly to check how setDate and setTime
 * merge into the stored date.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import app.timeline.TimelineFragment;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.main.homescreen.HomescreenActivity;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;

/** The rules the photo detail screen rests on. */
public class PhotoDetailPresenterTest extends AppTestCase {

    /**
     * Opens the card's entry and, when a note is given, types it in the comment overlay and
     * confirms with the fab. The fab only returns to the overview, so the back key that follows is
     * what tries to leave the screen.
     */
    private static void edit(HomescreenActivity activity, int position, String note) {
        click(card(activity, position).findViewById(R.id.timeline_card_iv_edit));
        if (note != null) {
            click(activity, R.id.pdf_overview_comment);
            ((EditText) activity.findViewById(R.id.pdf_comment_overlay)).setText(note);
            click(activity, R.id.pdf_fab);
        }
        back(activity);
    }

    @Test
    public void blankNoteEqualsNoTagAndOnlyARealChangeAsksBeforeLeaving() throws Exception {
        HomescreenActivity activity = startWithEntries();

        // Position 1 is the middle of the three entries, the one with no note, so a note of only
        // spaces counts as no change.
        edit(activity, 1, "   ");
        assertNull(latestAlert());
        assertTrue(AppDriver.current(activity) instanceof TimelineFragment);

        edit(activity, 2, null);
        assertNull(latestAlert());
        assertTrue(AppDriver.current(activity) instanceof TimelineFragment);

        // A real new note on an entry that already has one: back is held with an alert and the
        // screen stays.
        edit(activity, 2, "Other");
        assertEquals("Unsaved changes", alertTitle(latestAlert()));
        assertTrue(AppDriver.current(activity) instanceof PhotoDetailFragment);
    }

    @Test
    public void backAndDoneLeaveCommentAndImageModeForTheOverview() throws Exception {
        HomescreenActivity activity = startWithEntries();
        click(card(activity, 1).findViewById(R.id.timeline_card_iv_edit));
        View overview = activity.findViewById(R.id.pdf_overview_area);
        View photo = activity.findViewById(R.id.pdf_large_photo_overlay);

        click(activity, R.id.pdf_overview_comment);
        assertEquals(View.INVISIBLE, overview.getVisibility());
        back(activity);
        assertEquals(View.VISIBLE, overview.getVisibility());

        click(activity, R.id.pdf_overview_comment);
        click(activity, R.id.pdf_fab);
        assertEquals(View.VISIBLE, overview.getVisibility());

        click(activity, R.id.pdf_main_iv);
        assertEquals(View.VISIBLE, photo.getVisibility());
        back(activity);
        assertEquals(View.VISIBLE, overview.getVisibility());
        assertEquals(View.INVISIBLE, photo.getVisibility());

        click(activity, R.id.pdf_main_iv);
        // A single tap on the large photo closes it; tap waits out the double-tap timeout so it
        // counts as one tap.
        tap(photo);
        assertEquals(View.VISIBLE, overview.getVisibility());
        assertTrue(AppDriver.current(activity) instanceof PhotoDetailFragment);
    }

    @Test
    public void setDateKeepsTheTimeAndSetTimeDropsTheSeconds() {
        PhotoDetailPresenter presenter = new PhotoDetailPresenter(new PhotoDetailState("Album1", new LocalDateTime(2021, 1, 31, 14, 37, 52, 120)));

        presenter.setDate(new LocalDate(2021, 4, 30));
        // The day moves from 31 January to 30 April while 14:37:52.120 stays; 29 February 2020
        // shows that a leap day is accepted.
        assertEquals(new LocalDateTime(2021, 4, 30, 14, 37, 52, 120), presenter.getState().getDate());
        presenter.setDate(new LocalDate(2020, 2, 29));
        assertEquals(new LocalDateTime(2020, 2, 29, 14, 37, 52, 120), presenter.getState().getDate());

        presenter.setTime(new LocalTime(9, 5));
        assertEquals(new LocalDateTime(2020, 2, 29, 9, 5), presenter.getState().getDate());
    }
}

/*
 * Checks the settings menu: each row opens its screen and returns to the menu on back, and the
 * changelog and privacy rows show their HTML pages. The customize switches change how timeline
 * cards show dates and times. An unknown stored date format falls back to Default, and a missing
 * page shows a fallback text.
 */
package app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.backup.model.AppMetadata;
import app.base.HtmlDialog;
import app.ui.menu.MenuFragment;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.backupRestore.backup.BackupView;
import it.blub.daily.backupRestore.restore.RestoreFragment;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.homescreen.HomescreenActivity;
import it.blub.daily.reminder.ReminderFragment;
import it.blub.daily.util.common.DateFormats;

import org.junit.Test;

/** Jobs 10 and 11: the settings menu and the customize screen. */
public class SettingsTest extends AppTestCase {

    private static HomescreenActivity openSettings() throws Exception {
        HomescreenActivity activity = AppDriver.start();
        navigate(activity, R.id.nav_settings);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        return activity;
    }

    /**
     * Takes the last HtmlDialog that is showing, reads the HTML its WebView was given through
     * Robolectric's shadow, and closes it with OK; get() throws if none is showing.
     */
    private static String page(HomescreenActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HtmlDialog && ((HtmlDialog) f).getDialog().isShowing()).reduce((a, b) -> b).get();
        WebView view = dialog.getDialog().findViewById(R.id.wv_DialogWv);
        String data = shadowOf(view).getLastLoadDataWithBaseURL().data;
        click(dialog.getDialog().findViewById(R.id.ok_DialogWv));
        return data;
    }

    /**
     * Clicks a menu row and keeps the fragment and title it shows. It then checks that the back
     * key returns to MenuFragment, so the next row can be clicked.
     */
    private static Fragment openRow(HomescreenActivity activity, int row, String title) {
        click(activity, row);
        Fragment screen = AppDriver.current(activity);
        assertEquals(title, String.valueOf(activity.getSupportActionBar().getTitle()));
        back(activity);
        assertTrue(AppDriver.current(activity) instanceof MenuFragment);
        return screen;
    }

    @Test
    public void eachRowOpensItsScreenOrPage() throws Exception {
        HomescreenActivity activity = openSettings();
        // After start-up a page dialog is showing, so it is read and closed before the rows are
        // clicked.
        page(activity);

        // "null" is what String.valueOf gives for a null title: the customize and reminder screens
        // set none.
        assertTrue(openRow(activity, R.id.btn_customize, "null") instanceof SettingsFragment);
        assertTrue(openRow(activity, R.id.btn_reminder, "null") instanceof ReminderFragment);
        assertTrue(openRow(activity, R.id.btn_backup, "Create Backup") instanceof BackupView);
        assertTrue(openRow(activity, R.id.btn_restore, "Restore") instanceof RestoreFragment);

        click(activity, R.id.btn_show_changelog);
        assertTrue(page(activity).contains("What's new"));
        click(activity, R.id.btn_show_privacy_policy);
        assertTrue(page(activity).contains("Nothing is sent anywhere, except a backup file"));
    }

    @Test
    public void twelveHourTimeAndUsDateChangeTheTimeline() throws Exception {
        HomescreenActivity activity = startWithEntries();
        navigate(activity, R.id.nav_settings);
        click(activity, R.id.btn_customize);

        SwitchCompat twentyFour = activity.findViewById(R.id.switch_24h_format);
        assertTrue(twentyFour.isChecked());
        // Clicking the row toggles the switch, so the 24-hour format starts on and is turned off
        // here.
        click(activity, R.id.btn_24h_format);
        assertFalse(twentyFour.isChecked());
        click(activity, R.id.btn_date_format);
        Spinner formats = activity.findViewById(R.id.spinner_date_format);
        assertTrue(((String) formats.getItemAtPosition(1)).startsWith("US ("));
        formats.setSelection(1);
        AppDriver.settle();

        AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();
        assertFalse(metadata.isUse24HourTime());
        assertEquals("US", metadata.getDateFormat());
        navigate(activity, R.id.nav_timeline);
        View card = card(activity, 0);
        // Card 0 is the newest entry, 3 March 2021 at 19:30, now written in US order and as 07:30
        // PM.
        assertEquals("March 03, 2021", text(card, R.id.timeline_card_tv_date));
        assertEquals("07:30 PM", text(card, R.id.timeline_card_tv_time));
    }

    @Test
    public void unknownDateFormatFallsBackToDefaultAndMissingPageShowsFallbackText() throws Exception {
        HomescreenActivity activity = AppDriver.start();
        page(activity);
        AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();
        // Every value except the date format is written back unchanged; "Lunar" names no known
        // option.
        AlbumRepository.getInstance().updateMetadataFromState(metadata.getVersion(), metadata.getFirstUse(), metadata.getFirstUpgradeDone(), metadata.getReminderSettings(), "Lunar", true);
        assertEquals("Default", DateFormats.getSelectedOption().getLabel());

        // An asset that does not exist, so the dialog loads the fallback text in place of its
        // content.
        HtmlDialog.newInstance("missing.html").show(activity.getSupportFragmentManager(), null);
        AppDriver.settle();
        assertEquals("Failed to load content", page(activity));
    }
}

/*
 * Runs the app's start through AppDriver under Robolectric. The first test checks that the first
 * start creates the album, its folder and database, then opens the timeline with a changelog that
 * later starts don't show again. The second test leaves no real dialog to the system: it feeds
 * denied results straight into the activity's permission callback and follows the app's answers,
 * first Try again, then the app's settings screen.
 */
package it.blub.daily.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.base.HtmlDialog;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.main.homescreen.HomescreenActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the start with its permission check, the album set-up and the changelog. */
public class StartTest extends AppTestCase {

    @Test
    public void firstStartCreatesAlbumAndShowsTimelineWithChangelog() throws Exception {
        // The checks below read the repository and the external files directory as soon as start
        // returns, so album set-up must be finished by then.
        HomescreenActivity activity = AppDriver.start();

        assertTrue(AlbumRepository.getInstance().getAlbumNames().contains("Album1"));
        // Each album is a directory with the album's name under the app's external files
        // directory.
        assertTrue(new File(AppDriver.app().getExternalFilesDir(null), "Album1").isDirectory());
        assertNotNull(AlbumRepository.getInstance().getMetadata());
        assertTrue(new File(AppDriver.app().getExternalFilesDir(null), "DailyPhoto.db").exists());

        assertEquals("Timeline", activity.getSupportActionBar().getTitle());
        assertTrue(AppDriver.current(activity) instanceof app.timeline.TimelineFragment);
        // The changelog is found by type among the activity's fragments; get() throws when there
        // is none, which fails the test.
        HtmlDialog changelog = (HtmlDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HtmlDialog).findFirst().get();
        WebView page = changelog.getDialog().findViewById(R.id.wv_DialogWv);
        // The shadow WebView records the last loadDataWithBaseURL call, and its data is the HTML
        // the dialog shows.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("What's new"));

        // The changelog is shown once; a second start of the same version shows none.
        activity.finish();
        // The first activity is finished and the driver reset before starting again, so a
        // changelog missing below comes from state kept between starts, not from the old
        // activity's fragments.
        AppDriver.reset();
        HomescreenActivity again = AppDriver.start();
        assertTrue(again.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof HtmlDialog));
    }

    @Test
    public void deniedPermissionAsksAgainOrSendsToSettings() throws Exception {
        HomescreenActivity activity = (HomescreenActivity) AppDriver.launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per permission: both permissions the request is expected to carry, camera and
        // storage, are denied.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Denied once: the system would still ask, so the app offers Try again.
        for (String permission : request.requestedPermissions) {
            // A rationale of true means the system would still show its prompt, which the activity
            // answers with a Try again dialog.
            shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AlertDialog dialog = latestAlert();
        assertEquals("Permission denied", alertTitle(dialog));
        assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Try again asks once more, so the new request is read and its request code is used for
        // the second denial.
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        request = shadowOf(activity).getLastRequestedPermission();

        // Finally denied: Ok leads to the app's settings screen.
        shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // With the rationale false for both permissions, the same denial now counts as final.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        dialog = latestAlert();
        assertEquals("Permission denied", alertTitle(dialog));
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        // Ok starts the app-details settings screen and finishes the activity, as both checks
        // require.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives the homescreen through its drawer, its feedback item, its pro purchase and its back
 * button. The start helper dismisses the changelog so that later dialog checks only see new
 * dialogs. The drawer helper steps the drawer's slide animation by hand and is needed after every
 * open or close before its state is read. The pick helper chains opening the drawer, choosing an
 * item and checking the resulting screen, title and checked item. Product ids and the pro state
 * come from the SelectedItems singleton and from the activity's onPurchaseCompleted callback.
 */
package it.blub.daily.main.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.timeline.TimelineFragment;
import app.ui.menu.MenuFragment;
import app.ui.timeline.StatisticsFragment;

import it.blub.daily.AppDriver;
import it.blub.daily.AppTestCase;
import it.blub.daily.R;
import it.blub.daily.calendar.CalendarFragment;
import it.blub.daily.gallery.GalleryFragment;
import it.blub.daily.util.common.SelectedItems;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 to 17: the drawer, the pro purchase and leaving the app. */
public class HomescreenTest extends AppTestCase {

    /**
     * A start that also closes the changelog with its OK view, so latestAlert and the drawer are
     * no longer covered by it.
     */
    private static HomescreenActivity start() throws Exception {
        HomescreenActivity activity = AppDriver.start();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_DialogWv));
        return activity;
    }

    /** The frames in which the drawer slides in or out. */
    private static DrawerLayout drawer(HomescreenActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The slide is run by hand: 30 frames of 20 ms each is 600 ms of main-looper time, and
        // computeScroll moves the drawer's scroller one step per frame.
        for (int frame = 0; frame < 30; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Once the frames are done, settle runs whatever work is still pending before the drawer's
        // state is read.
        AppDriver.settle();
        return drawer;
    }

    /** Taps the menu icon of the toolbar. */
    private static DrawerLayout openDrawer(HomescreenActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the navigation icon that opens the
        // drawer is such a child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
        DrawerLayout drawer = drawer(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    /**
     * Chains opening the drawer, choosing the item and waiting for the close, then checks the
     * fragment type, the action bar title and the item checked in the navigation view.
     */
    private static void pick(HomescreenActivity activity, int item, Class<?> screen, String title) {
        DrawerLayout drawer = openDrawer(activity);
        navigate(activity, item);
        // The drawer's closing slide must also be run before isDrawerOpen can report false.
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
        assertTrue(screen.isInstance(AppDriver.current(activity)));
        assertEquals(title, activity.getSupportActionBar().getTitle());
        assertEquals(item, ((NavigationView) activity.findViewById(R.id.navigation_view)).getCheckedItem().getItemId());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        HomescreenActivity activity = start();
        // On a fresh start the timeline item is already checked.
        assertEquals(R.id.nav_timeline, ((NavigationView) activity.findViewById(R.id.navigation_view)).getCheckedItem().getItemId());

        pick(activity, R.id.nav_calendar, CalendarFragment.class, "Calendar");
        pick(activity, R.id.nav_gallery, GalleryFragment.class, "Gallery");
        pick(activity, R.id.nav_statistics, StatisticsFragment.class, "Statistics");
        pick(activity, R.id.nav_settings, MenuFragment.class, "Settings");
        Object settings = AppDriver.current(activity);
        // Picking Settings while it is already shown must keep the same fragment instance, which
        // the identity check compares.
        pick(activity, R.id.nav_settings, MenuFragment.class, "Settings");
        assertTrue(settings == AppDriver.current(activity));

        // Back to the timeline leaves only the first screen on the back stack.
        pick(activity, R.id.nav_timeline, TimelineFragment.class, "Timeline");
        // Returning to the timeline leaves one back stack entry, so the back press asks to exit
        // instead of popping a screen.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        back(activity);
        assertEquals("Exit DailyPhoto", alertTitle(latestAlert()));
    }

    @Test
    public void feedbackWritesAMailOrSaysThereIsNoMailApp() throws Exception {
        HomescreenActivity activity = start();

        // No activity handles mailto yet, so the app shows a toast instead of starting one.
        navigate(activity, R.id.nav_feedback);
        assertEquals("No E-Mail client found", ShadowToast.getTextOfLatestToast());

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        // The fake mail app and its SENDTO/mailto filter are registered with the shadow package
        // manager, so resolving the feedback intent now finds a handler.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        navigate(activity, R.id.nav_feedback);
        // The started intent is the feedback mail: SENDTO to an empty mailto address with the
        // subject set.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:", sent.getDataString());
        assertEquals("DailyPhoto Feedback", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void buyingEndsUnpaidAndOnlyAReportedPurchaseMakesTheAppPro() throws Exception {
        // launch is used so the controller can pause and resume the activity later; the changelog
        // is not dismissed in this test.
        ActivityController<HomescreenActivity> controller = (ActivityController<HomescreenActivity>) AppDriver.launch();
        HomescreenActivity activity = controller.get();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        assertTrue(navigation.getMenu().findItem(R.id.nav_buy_pro).isVisible());
        // Before pro, the buy item is visible and the ad container holds one view.
        assertEquals(1, ads.getChildCount());

        navigate(activity, R.id.nav_buy_pro);
        PurchaseDialogFragment purchase = (PurchaseDialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PurchaseDialogFragment).findFirst().get();
        assertEquals("Current price: 1,99 € (non-recurring)", text(purchase.getView(), R.id.tv_price));
        // Confirming the dialog alone reports no purchase: nothing is selected, the buy item stays
        // and the single ad is still shown.
        click(purchase.getView().findViewById(R.id.dialog_confirm_pro_ok));
        assertFalse(SelectedItems.getInstance().isAnyTypeSelected());
        assertTrue(navigation.getMenu().findItem(R.id.nav_buy_pro).isVisible());
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());

        // Only a reported purchase of the pro product id hides the buy item and empties and hides
        // the ad container.
        activity.onPurchaseCompleted("dailyphoto_pro");
        assertFalse(navigation.getMenu().findItem(R.id.nav_buy_pro).isVisible());
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
        // Moving to another screen keeps the ads hidden.
        navigate(activity, R.id.nav_settings);
        assertEquals(View.GONE, ads.getVisibility());

        // The checks expect the resumed activity to show the buy item and one ad again.
        controller.pause().resume();
        AppDriver.settle();
        assertTrue(navigation.getMenu().findItem(R.id.nav_buy_pro).isVisible());
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void eitherProductCountsAsPro() {
        SelectedItems selection = SelectedItems.getInstance();
        // An unknown product id doesn't count as pro, while the monthly id does.
        selection.select("some_other_product");
        assertFalse(selection.isAnyTypeSelected());
        selection.select("dailyphoto_pro_monthly");
        assertTrue(selection.isAnyTypeSelected());
        // The selection is cleared so the last check proves the one-time product counts on its
        // own.
        selection.clearSelection();
        selection.select("dailyphoto_pro");
        assertTrue(selection.isAnyTypeSelected());
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksBeforeExiting() throws Exception {
        HomescreenActivity activity = start();

        openDrawer(activity);
        // With the drawer open, the first back press only closes it, and no exit dialog appears.
        back(activity);
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
        assertNull(latestAlert());

        back(activity);
        AlertDialog exit = latestAlert();
        assertEquals("Exit DailyPhoto", alertTitle(exit));
        assertEquals("Do you really want to exit DailyPhoto?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the activity running; the positive one, after another back
        // press, finishes it.
        tap(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        back(activity);
        tap(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIsIgnoredWhileTheProgressOverlayShows() throws Exception {
        HomescreenActivity activity = start();
        navigate(activity, R.id.nav_settings);
        click(activity, R.id.btn_backup);
        AppDriver.serviceHost();
        // btn_create is looked up in the view of the fragment that is current after btn_backup,
        // and clicking it brings up the progress overlay.
        click(AppDriver.current(activity).getView().findViewById(R.id.btn_create));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar_container).getVisibility());

        // While the overlay shows, back must neither change the screen nor open the exit dialog.
        back(activity);
        assertTrue(AppDriver.current(activity) instanceof MenuFragment);
        assertNull(latestAlert());
    }
}

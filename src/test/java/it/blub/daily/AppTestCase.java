package it.blub.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import it.blub.daily.main.homescreen.HomescreenActivity;

import java.time.Duration;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests that run the app. A device starts each run with a fresh process; Robolectric
 * keeps classes between tests, so the app's singletons are dropped after each one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    @After
    public void newProcess() {
        AppDriver.reset();
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Three entries on different days, the middle one without a note, made after a first start;
     * then the app starts again.
     */
    protected static HomescreenActivity startWithEntries() throws Exception {
        AppDriver.start().finish();
        AppDriver.addEntry(new LocalDateTime(2021, 3, 1, 8, 5), "First day");
        AppDriver.addEntry(new LocalDateTime(2021, 3, 2, 12, 0), null);
        AppDriver.addEntry(new LocalDateTime(2021, 3, 3, 19, 30), "Third day");
        AppDriver.reset();
        return AppDriver.start();
    }

    /** Taps a view as a finger would and lets the app run. */
    protected static void click(View view) {
        view.performClick();
        AppDriver.settle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Picks an item of the navigation drawer. */
    protected static void navigate(Activity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        AppDriver.settle();
    }

    /** The back key. */
    protected static void back(Activity activity) {
        activity.onBackPressed();
        AppDriver.settle();
    }

    /** A real tap: touch down and up, then the wait in which a double tap could still follow. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        AppDriver.settle();
    }

    /** A finger drawn across a pager: -1 to the left (next page), 1 to the right. */
    protected static void swipe(View pager, int direction) {
        long now = SystemClock.uptimeMillis();
        float start = direction < 0 ? pager.getWidth() - 10 : 10;
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, start + direction * step * pager.getWidth() / 12f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, start + direction * 10 * pager.getWidth() / 12f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The frames the screen draws end the settling scroll; Robolectric draws none.
        for (int frame = 0; frame < 3; frame++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        AppDriver.settle();
    }

    /** The card of the timeline at this position, scrolled into view. */
    protected static View card(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.timeline_recycler_view);
        list.scrollToPosition(position);
        AppDriver.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static String alertTitle(AlertDialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    /** Taps a button of the dialog shown and lets the app run. */
    protected static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppDriver.settle();
    }
}

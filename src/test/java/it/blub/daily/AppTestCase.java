package it.blub.daily;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

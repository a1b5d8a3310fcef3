/*
 * Base activity that asks for the permissions a subclass lists in getRequiredPermissions and calls
 * onPermissionsGranted when none are missing. requestMissingPermissions checks each permission and
 * requests only the missing ones, and the answer comes back through onRequestPermissionsResult.
 * Any denial leads to a non-cancelable dialog that retries the request, opens the app's system
 * settings page, or finishes the activity. With no denials, the check runs again.
 */
package it.blub.daily.util.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

public abstract class PermissionActivity extends AppCompatActivity {

    /**
     * Set while a system permission request is open, so requestMissingPermissions does not start a
     * second one. It is cleared when a non-empty result arrives.
     */
    private boolean permissionRequestPending = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result, which Android delivers when the request is interrupted, returns early
        // and leaves permissionRequestPending set.
        if (permissions.length == 0) {
            return;
        }

        permissionRequestPending = false;

        Set<String> actuallyNeed = new HashSet<>();

        if (permissions.length > 0 && grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                // grantResults[i] is the outcome for permissions[i]. Only denied entries are
                // collected.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    actuallyNeed.add(permissions[i]);
                }
            }
        }

        // Denied permissions for which the system will no longer show a request dialog
        Set<String> notAskAgain = new HashSet<>();

        for(String perm : actuallyNeed) {
            // shouldShowRequestPermissionRationale returns false for a permission denied with
            // "don't ask again", so such permissions go into notAskAgain.
            boolean show = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
            if (!show) {
                notAskAgain.add(perm);
            }
        }

        // When every denied permission can still be requested, the dialog offers to retry or quit.
        if (!actuallyNeed.isEmpty() && notAskAgain.isEmpty()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle("Permission denied");
            dialogBuilder.setMessage(String.format("Without the permission(s) to %s, this app is unable to perform required actions and can not be used. Are you sure you want to deny this permission(s)?", TextUtils.join(" and ", actuallyNeed)));

            dialogBuilder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestMissingPermissions();
                }
            });

            dialogBuilder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            AlertDialog dia = dialogBuilder.create();
            dia.show();
        } else if (!actuallyNeed.isEmpty()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle("Permission denied");
            dialogBuilder.setMessage(String.format("Without the permission(s) to %s, this app is unable to perform required actions and can not be used. You seem to have finally denied this/these permission(s). Please resolve this issue in the app settings screen under the \"Permissions\" option and restart the app manually.", TextUtils.join(" and ", notAskAgain)));

            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The settings page opens in a new, cleared task and this activity finishes,
                    // so the app must be started again after the permissions change.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                }
            });

            dialogBuilder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            AlertDialog dia = dialogBuilder.create();
            dia.show();
        } else {
            // With no denials the check repeats, and it calls onPermissionsGranted when nothing is
            // missing.
            requestMissingPermissions();
        }
    }

    protected void requestMissingPermissions() {
        String[] required = getRequiredPermissions();
        Set<String> missing = new HashSet<>();

        for(String perm : required) {
            boolean result = ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                missing.add(perm);
            }
        }

        if (missing.isEmpty()) {
            onPermissionsGranted();
        } else {
            if (!permissionRequestPending) {
                permissionRequestPending = true;
                // All missing permissions go in one request with request code 1, and the answer is
                // delivered to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 1);
            }
        }
    }

    protected abstract String[] getRequiredPermissions();

    protected abstract void onPermissionsGranted();
}

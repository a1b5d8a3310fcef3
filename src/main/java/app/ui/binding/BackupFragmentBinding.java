/*
 * Builds or wraps the backup_fragment view tree and looks up its eight required child views,
 * keeping them as typed final fields next to the RelativeLayout root. inflate creates the tree
 * without attaching it, adds it to the parent if asked, and passes it to bind. bind resolves each
 * child by ID in a fixed order and either returns a complete binding or throws on the first ID
 * that is absent, so no field can end up null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.blub.daily.R;

public final class BackupFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnCreate;

  @NonNull
  public final LinearLayout buttonFilename;

  @NonNull
  public final LinearLayout buttonFolder;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvFilename;

  @NonNull
  public final TextView tvFolder;

  @NonNull
  public final View dividerBottom;

  private BackupFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnCreate, @NonNull LinearLayout buttonFilename,
      @NonNull LinearLayout buttonFolder, @NonNull TextView tvError, @NonNull TextView tvFilename,
      @NonNull TextView tvFolder, @NonNull View dividerBottom) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnCreate = btnCreate;
    this.buttonFilename = buttonFilename;
    this.buttonFolder = buttonFolder;
    this.tvError = tvError;
    this.tvFilename = tvFilename;
    this.tvFolder = tvFolder;
    this.dividerBottom = dividerBottom;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that bind gets the layout's own root and not the
    // parent; the parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.backup_fragment, parent, false);
    if (attachToParent) {
      // When attachToParent is true the caller must pass a non-null parent, since addView is
      // called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID of the latest lookup, so after a break it names the view that was not found.
    int id;
    // Each break leaves this labeled block early and goes straight to the error path below; the
    // block returns only when all eight lookups succeed.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_create;
      TextView btnCreate = rootView.findViewById(id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.button_filename;
      LinearLayout buttonFilename = rootView.findViewById(id);
      if (buttonFilename == null) {
        break missingId;
      }

      id = R.id.button_folder;
      LinearLayout buttonFolder = rootView.findViewById(id);
      if (buttonFolder == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = rootView.findViewById(id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_filename;
      TextView tvFilename = rootView.findViewById(id);
      if (tvFilename == null) {
        break missingId;
      }

      id = R.id.tv_folder;
      TextView tvFolder = rootView.findViewById(id);
      if (tvFolder == null) {
        break missingId;
      }

      id = R.id.v_divider_bottom;
      View dividerBottom = rootView.findViewById(id);
      if (dividerBottom == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new BackupFragmentBinding((RelativeLayout) rootView, btnCancel, btnCreate,
          buttonFilename, buttonFolder, tvError, tvFilename, tvFolder, dividerBottom);
    }
    // Turns the numeric ID into its full resource name, in the package:type/entry form, so the
    // message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

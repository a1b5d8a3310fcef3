/*
 * Binds the restore_fragment layout, a RelativeLayout root, to its cancel and restore buttons,
 * source-file button and text, error text, and bottom divider. inflate inflates the tree without
 * attaching, optionally adds it to parent, then calls bind, which finds all six views or throws a
 * NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.blub.daily.R;

@SuppressWarnings("unused")
public final class RestoreFragmentBinding {
  private final RelativeLayout rootView;

  public final TextView cancelButton;

  public final TextView restoreButton;

  public final LinearLayout sourceFileButton;

  public final TextView errorText;

  public final TextView sourceFileText;

  public final View bottomDivider;

  private RestoreFragmentBinding(RelativeLayout rootView, TextView cancelButton,
      TextView restoreButton, LinearLayout sourceFileButton,
      TextView errorText, TextView sourceFileText, View bottomDivider) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.restoreButton = restoreButton;
    this.sourceFileButton = sourceFileButton;
    this.errorText = errorText;
    this.sourceFileText = sourceFileText;
    this.bottomDivider = bottomDivider;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static RestoreFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the return value as the layout root, which bind must cast
    // to RelativeLayout; parent, when given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.restore_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RestoreFragmentBinding bind(View rootView) {
    int id;
    // Lookups run in a fixed order and each records its ID first; a null result breaks to the
    // error path with id on that view, e.g. tv_error when the three button lookups succeed but the
    // error text is absent.
    missingId: {
      id = R.id.btn_cancel;
      TextView cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_restore;
      TextView restoreButton = rootView.findViewById(id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.button_source_file;
      LinearLayout sourceFileButton = rootView.findViewById(id);
      if (sourceFileButton == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView errorText = rootView.findViewById(id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.tv_source_file;
      TextView sourceFileText = rootView.findViewById(id);
      if (sourceFileText == null) {
        break missingId;
      }

      id = R.id.v_divider_bottom;
      View bottomDivider = rootView.findViewById(id);
      if (bottomDivider == null) {
        break missingId;
      }

      return new RestoreFragmentBinding((RelativeLayout) rootView, cancelButton, restoreButton,
          sourceFileButton, errorText, sourceFileText, bottomDivider);
    }
    // The exception text joins a fixed prefix with the name returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

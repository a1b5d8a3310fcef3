/*
 * Builds or wraps the dialog_fragment_single_edit_text tree: a RelativeLayout root with cancel and
 * OK buttons, a text input, a header and a bottom divider. inflate creates the tree unattached,
 * adds it to the parent if asked, and passes it to bind. bind resolves the five views by ID in
 * order and throws on the first one missing, so a returned binding never holds a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.blub.daily.R;

/**
 * A view binding over the layout file <code>R.layout.dialog_fragment_single_edit_text</code>.
 */
public final class DialogSingleEditTextBinding {
  private final @NonNull RelativeLayout rootView;

  public final @NonNull TextView btnCancel;

  public final @NonNull TextView btnOk;

  public final @NonNull EditText etInput;

  public final @NonNull TextView tvHeader;

  public final @NonNull View dividerBottom;

  private DialogSingleEditTextBinding(@NonNull final RelativeLayout rootView,
      @NonNull final TextView btnCancel, @NonNull final TextView btnOk,
      @NonNull final EditText etInput, @NonNull final TextView tvHeader,
      @NonNull final View dividerBottom) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.etInput = etInput;
    this.tvHeader = tvHeader;
    this.dividerBottom = dividerBottom;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSingleEditTextBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated unattached so the view given to bind is this layout's own root.
    final View root = inflater.inflate(R.layout.dialog_fragment_single_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSingleEditTextBinding bind(@NonNull final View rootView) {
    // Records the ID being looked up, so after a break the error path knows which view failed.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      TextView btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      // The input is looked up as EditText, so this ID must belong to an EditText or a subclass of
      // it.
      id = R.id.et_input;
      EditText etInput = rootView.findViewById(id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.v_divider_bottom;
      View dividerBottom = rootView.findViewById(id);
      if (dividerBottom == null) {
        break missingId;
      }

      // Runs only when every lookup found its view; the cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new DialogSingleEditTextBinding((RelativeLayout) rootView, btnCancel, btnOk, etInput,
          tvHeader, dividerBottom);
    }
    // Converts the failing ID into its resource name so the NullPointerException names the absent
    // view.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Builds or wraps the dialog_fragment_ok tree: a RelativeLayout root with cancel and OK buttons, a
 * header, a body text and a bottom divider. inflate creates the tree unattached, adds it to the
 * parent when asked, then calls bind. bind looks up the five children by ID in a fixed order and
 * returns a binding only when all are present; otherwise it throws, naming the first absent ID.
 * The btn_cancel, tv_header and v_divider_bottom IDs are also looked up by other bindings in this
 * package.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.blub.daily.R;

/**
 * A view binding over the layout file <code>R.layout.dialog_fragment_ok</code>.
 */
public final class DialogFragmentOkBinding {
    private final @NonNull
    RelativeLayout rootView;

    public final @NonNull
    TextView btnCancel;

    public final @NonNull
    TextView btnOk;

    public final @NonNull
    TextView tvHeader;

    public final @NonNull
    TextView tvText;

    public final @NonNull
    View dividerBottom;

    private DialogFragmentOkBinding(final @NonNull RelativeLayout rootView,
                                    final @NonNull TextView btnCancel, final @NonNull TextView btnOk,
                                    final @NonNull TextView tvHeader, final @NonNull TextView tvText,
                                    final @NonNull View dividerBottom) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.tvHeader = tvHeader;
        this.tvText = tvText;
        this.dividerBottom = dividerBottom;
    }

    public @NonNull
    RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFragmentOkBinding inflate(@NonNull final LayoutInflater inflater,
                                                  @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false makes inflate return the layout root itself, which bind then expects to be
        // a RelativeLayout.
        final View root = inflater.inflate(R.layout.dialog_fragment_ok, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true would throw here, so callers must pair them.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFragmentOkBinding bind(@NonNull final View rootView) {
        int id;
        // id is updated before each lookup, so a break carries the failing ID out to the error
        // path.
        missingId:
        {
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

            id = R.id.tv_header;
            TextView tvHeader = rootView.findViewById(id);
            if (tvHeader == null) {
                break missingId;
            }

            id = R.id.tv_text;
            TextView tvText = rootView.findViewById(id);
            if (tvText == null) {
                break missingId;
            }

            // The divider is kept as a plain View, so any view type with this ID is accepted.
            id = R.id.v_divider_bottom;
            View dividerBottom = rootView.findViewById(id);
            if (dividerBottom == null) {
                break missingId;
            }

            // Reached only when all five lookups succeed; a root that is not a RelativeLayout
            // throws ClassCastException.
            return new DialogFragmentOkBinding((RelativeLayout) rootView, btnCancel, btnOk, tvHeader,
                    tvText, dividerBottom);
        }
        // Resolves the failed ID into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

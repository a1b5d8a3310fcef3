/*
 * Builds or wraps the dialog_confirm_pro tree, a FrameLayout root holding cancel and OK buttons
 * and a price text. inflate creates the tree unattached, adds it to the parent when asked, and
 * hands it to bind. bind finds the three children by ID in order and either returns a binding with
 * every field set or throws naming the first ID that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.blub.daily.R;

/**
 * A view binding over the layout file <code>R.layout.dialog_confirm_pro</code>.
 */
public final class DialogConfirmProBinding {
    private final @NonNull
    FrameLayout rootView;

    public final @NonNull
    TextView btnCancel;

    public final @NonNull
    TextView btnOk;

    public final @NonNull
    TextView tvPrice;

    private DialogConfirmProBinding(final @NonNull FrameLayout rootView,
                                    final @NonNull TextView btnCancel, final @NonNull TextView btnOk,
                                    final @NonNull TextView tvPrice) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.tvPrice = tvPrice;
    }

    public @NonNull
    FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogConfirmProBinding inflate(@NonNull final LayoutInflater inflater,
                                                  @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated with false so bind receives this layout's root rather than the parent.
        final View root = inflater.inflate(R.layout.dialog_confirm_pro, parent, false);
        if (attachToParent) {
            // Called on parent, so attachToParent being true needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogConfirmProBinding bind(@NonNull final View rootView) {
        int id;
        // Every break exits this labeled block with id still holding the ID that failed, skipping
        // the return.
        missingId:
        {
            id = R.id.dialog_confirm_pro_cancel;
            TextView btnCancel = rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.dialog_confirm_pro_ok;
            TextView btnOk = rootView.findViewById(id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.tv_price;
            TextView tvPrice = rootView.findViewById(id);
            if (tvPrice == null) {
                break missingId;
            }

            // Runs only when all three views were found; the cast throws ClassCastException if the
            // root is not a FrameLayout.
            return new DialogConfirmProBinding((FrameLayout) rootView, btnCancel, btnOk, tvPrice);
        }
        // Turns the failing numeric ID into a readable resource name, so the NullPointerException
        // names the view that is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Builds or wraps one filepicker_entry row: a RelativeLayout root holding an icon and a file name.
 * inflate creates the row unattached, adds it to the parent when asked, and passes it to bind.
 * bind looks up the two children by ID and throws if either is absent; the root needs no lookup
 * and fills two fields at once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.blub.daily.R;

/**
 * A view binding over the layout file <code>R.layout.filepicker_entry</code>.
 */
public final class FilepickerEntryBinding {
    private final @NonNull
    RelativeLayout rootView;

    public final @NonNull
    ImageView ivIcon;

    public final @NonNull
    TextView tvFilename;

    // the root layout itself, exposed as a public view
    public final @NonNull
    RelativeLayout entryLayout;

    private FilepickerEntryBinding(final @NonNull RelativeLayout rootView,
                                   final @NonNull ImageView ivIcon, final @NonNull TextView tvFilename,
                                   final @NonNull RelativeLayout entryLayout) {
        this.rootView = rootView;
        this.ivIcon = ivIcon;
        this.tvFilename = tvFilename;
        this.entryLayout = entryLayout;
    }

    public @NonNull
    RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FilepickerEntryBinding inflate(@NonNull final LayoutInflater inflater,
                                                 @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated unattached so bind gets the row's own root, which it casts to RelativeLayout.
        final View root = inflater.inflate(R.layout.filepicker_entry, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FilepickerEntryBinding bind(@NonNull final View rootView) {
        int id;
        // id carries the ID of the failing lookup out of this block on a break.
        missingId:
        {
            id = R.id.iv_icon;
            ImageView ivIcon = rootView.findViewById(id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.tv_filename;
            TextView tvFilename = rootView.findViewById(id);
            if (tvFilename == null) {
                break missingId;
            }

            // The root is cast once and passed as both rootView and entryLayout, so getRoot() and
            // entryLayout return the same object; a root that is not a RelativeLayout throws
            // ClassCastException here.
            RelativeLayout entryLayout = (RelativeLayout) rootView;
            return new FilepickerEntryBinding(entryLayout, ivIcon, tvFilename, entryLayout);
        }
        // Resolves the missing ID to its resource name so the error says which child view was not
        // found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

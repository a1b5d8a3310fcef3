/*
 * Builds or wraps the filepicker_fragment tree: a FrameLayout root with a floating action button,
 * a RecyclerView list, a selection area and header, location and selection texts with their
 * prefixes. inflate creates the tree unattached, adds it to the parent when asked, and hands it to
 * bind. bind finds all eight children by ID in a fixed order; the first one missing stops the
 * process with a NullPointerException that names it, so a returned binding has every field set.
 * Because findViewById searches the whole tree, a child need not be a direct child of the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.blub.daily.R;

/**
 * A view binding over the layout file <code>R.layout.filepicker_fragment</code>.
 */
public final class FilepickerFragmentBinding {
    private final @NonNull
    FrameLayout rootView;

    /**
     * Typed as the Material FloatingActionButton, so the view with ID fab must be of that class or
     * a subclass.
     */
    public final @NonNull
    FloatingActionButton fab;

    /**
     * The list view; bind does not set an adapter or layout manager on it.
     */
    public final @NonNull
    RecyclerView recyclerView;

    public final @NonNull
    LinearLayout selectionArea;

    public final @NonNull
    TextView tvHeader;

    public final @NonNull
    TextView tvLocation;

    public final @NonNull
    TextView tvLocationPrefix;

    public final @NonNull
    TextView tvSelection;

    public final @NonNull
    TextView tvSelectionPrefix;

    private FilepickerFragmentBinding(final @NonNull FrameLayout rootView,
                                      final @NonNull FloatingActionButton fab,
                                      final @NonNull RecyclerView recyclerView,
                                      final @NonNull LinearLayout selectionArea, final @NonNull TextView tvHeader,
                                      final @NonNull TextView tvLocation, final @NonNull TextView tvLocationPrefix,
                                      final @NonNull TextView tvSelection,
                                      final @NonNull TextView tvSelectionPrefix) {
        this.rootView = rootView;
        this.fab = fab;
        this.recyclerView = recyclerView;
        this.selectionArea = selectionArea;
        this.tvHeader = tvHeader;
        this.tvLocation = tvLocation;
        this.tvLocationPrefix = tvLocationPrefix;
        this.tvSelection = tvSelection;
        this.tvSelectionPrefix = tvSelectionPrefix;
    }

    public @NonNull
    FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FilepickerFragmentBinding inflate(@NonNull final LayoutInflater inflater,
                                                    @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false returns the layout root itself, which bind later casts to FrameLayout.
        final View root = inflater.inflate(R.layout.filepicker_fragment, parent, false);
        if (attachToParent) {
            // attachToParent set to true with a null parent throws here, so callers must pass a
            // parent in that case.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FilepickerFragmentBinding bind(@NonNull final View rootView) {
        int id;
        // id is set before each lookup, so a break carries the ID that failed past the return to
        // the error path.
        missingId:
        {
            // Lookups run in a fixed order; if several views are missing, only the first one in
            // this order is reported.
            id = R.id.fab;
            FloatingActionButton fab = rootView.findViewById(id);
            if (fab == null) {
                break missingId;
            }

            // Like the other lookups, a view with this ID but of another class would throw
            // ClassCastException from the generic findViewById, not the missing-view error.
            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.selection_area;
            LinearLayout selectionArea = rootView.findViewById(id);
            if (selectionArea == null) {
                break missingId;
            }

            id = R.id.tv_header;
            TextView tvHeader = rootView.findViewById(id);
            if (tvHeader == null) {
                break missingId;
            }

            id = R.id.tv_location;
            TextView tvLocation = rootView.findViewById(id);
            if (tvLocation == null) {
                break missingId;
            }

            id = R.id.tv_location_prefix;
            TextView tvLocationPrefix = rootView.findViewById(id);
            if (tvLocationPrefix == null) {
                break missingId;
            }

            id = R.id.tv_selection;
            TextView tvSelection = rootView.findViewById(id);
            if (tvSelection == null) {
                break missingId;
            }

            id = R.id.tv_selection_prefix;
            TextView tvSelectionPrefix = rootView.findViewById(id);
            if (tvSelectionPrefix == null) {
                break missingId;
            }

            // Reached only after all eight lookups succeed; the root cast throws
            // ClassCastException if the layout root is not a FrameLayout.
            return new FilepickerFragmentBinding((FrameLayout) rootView, fab, recyclerView,
                    selectionArea, tvHeader, tvLocation, tvLocationPrefix, tvSelection,
                    tvSelectionPrefix);
        }
        // Converts the failing numeric ID into its package:type/entry resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // Fails fast with NullPointerException instead of returning a binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

package it.blub.daily.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.binding.GalleryEntryBinding;
import app.backup.model.PhotoEntry;

import it.blub.daily.util.common.GlideHelper;

/**
 * A page-sized fragment displaying the image of a single gallery entry.
 */
public class GalleryEntryFragment extends Fragment {

    private PhotoEntry entry;

    /**
     * Cleared in onDestroyView; it is only valid between onCreateView and onDestroyView.
     */
    private GalleryEntryBinding binding;

    /**
     * Creates a new {@link GalleryEntryFragment} instance from the given entry object.
     *
     * @param entry the gallery entry to display in the fragment
     *
     * @return A fully initialized {@link GalleryEntryFragment} instance
     */
    public static GalleryEntryFragment newInstance(PhotoEntry entry) {
        GalleryEntryFragment fragment = new GalleryEntryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The entry is stored under the same key that onCreate and onSaveInstanceState use; all
        // three must stay in sync.
        args.putSerializable("GalleryEntryFragmentContent", entry);
        return fragment;
    }

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Arguments win over saved state; the saved copy is read only when no arguments bundle
            // exists.
            entry = (PhotoEntry) arguments.getSerializable("GalleryEntryFragmentContent");
        } else if (savedInstanceState != null) {
            entry = (PhotoEntry) savedInstanceState.getSerializable("GalleryEntryFragmentContent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GalleryEntryBinding.inflate(inflater, null, false);
        // entry is null if neither bundle held it, and getFile would then throw.
        GlideHelper.loadImage(binding.image, entry.getFile());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding releases the view while the fragment itself may be kept by the
        // pager.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("GalleryEntryFragmentContent", entry);
    }
}

/*
 * Wraps the gallery_entry layout, whose root must be a FrameLayout holding an ImageViewTouch with
 * ID gallery_entry_iv. inflate builds the view tree and hands it to bind, which looks the image up
 * once and keeps the reference so callers need no further findViewById searches.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import it.blub.daily.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

@SuppressWarnings("unused")
public final class GalleryEntryBinding {
  private final FrameLayout rootView;

  public final ImageViewTouch image;

  private GalleryEntryBinding(FrameLayout rootView, ImageViewTouch image) {
    this.rootView = rootView;
    this.image = image;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static GalleryEntryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater take layout parameters from
    // the parent without adding the view, and the returned view stays the layout root; attaching
    // happens just below.
    View root = inflater.inflate(R.layout.gallery_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GalleryEntryBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.gallery_entry_iv;
      ImageViewTouch image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      return new GalleryEntryBinding((FrameLayout) rootView, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

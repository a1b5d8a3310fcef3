/*
 * Binds the photo_detail_fragment layout, a FrameLayout root, to twelve child views: the comment
 * EditText, two photo overlays (one a zoomable ImageViewTouch), the floating action button, the
 * date and time headers and labels, the main image, and the overview area with its comment.
 * inflate produces the tree and delegates to bind, which searches for each view by ID in a fixed
 * order and either builds a binding with every field set or throws naming the first absent ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.blub.daily.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Fields are public final and assigned once in the private constructor, so a binding holds the
 * views found at bind time; a view swapped into the tree later is not reflected.
 */
@SuppressWarnings("unused")
public final class PhotoDetailFragmentBinding {
  private final FrameLayout rootView;

  public final EditText commentOverlay;

  public final ImageView dummyPhotoOverlay;

  public final FloatingActionButton fab;

  public final LinearLayout headerDate;

  public final FrameLayout headerTime;

  public final TextView labelDate;

  public final TextView labelDay;

  public final TextView labelTime;

  public final ImageViewTouch largePhotoOverlay;

  public final ImageView mainImage;

  public final LinearLayout overviewArea;

  public final TextView overviewComment;

  private PhotoDetailFragmentBinding(FrameLayout rootView,
      EditText commentOverlay, ImageView dummyPhotoOverlay,
      FloatingActionButton fab, LinearLayout headerDate,
      FrameLayout headerTime, TextView labelDate, TextView labelDay,
      TextView labelTime, ImageViewTouch largePhotoOverlay,
      ImageView mainImage, LinearLayout overviewArea,
      TextView overviewComment) {
    this.rootView = rootView;
    this.commentOverlay = commentOverlay;
    this.dummyPhotoOverlay = dummyPhotoOverlay;
    this.fab = fab;
    this.headerDate = headerDate;
    this.headerTime = headerTime;
    this.labelDate = labelDate;
    this.labelDay = labelDay;
    this.labelTime = labelTime;
    this.largePhotoOverlay = largePhotoOverlay;
    this.mainImage = mainImage;
    this.overviewArea = overviewArea;
    this.overviewComment = overviewComment;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static PhotoDetailFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching so the inflater returns the layout's own root; with true
    // it would return parent, which bind would then cast and search instead.
    View root = inflater.inflate(R.layout.photo_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhotoDetailFragmentBinding bind(View rootView) {
    int id;
    // The failure path depends on id being assigned before each findViewById: when a lookup
    // returns null, the break jumps past the return with id still on that view. For example, if
    // pdf_fab is absent, the comment and dummy overlay lookups succeed, id becomes pdf_fab, and
    // the exception names it.
    missingId: {
      id = R.id.pdf_comment_overlay;
      EditText commentOverlay = rootView.findViewById(id);
      if (commentOverlay == null) {
        break missingId;
      }

      id = R.id.pdf_dummy_photo_overlay;
      ImageView dummyPhotoOverlay = rootView.findViewById(id);
      if (dummyPhotoOverlay == null) {
        break missingId;
      }

      id = R.id.pdf_fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.pdf_header_date;
      LinearLayout headerDate = rootView.findViewById(id);
      if (headerDate == null) {
        break missingId;
      }

      id = R.id.pdf_header_time;
      FrameLayout headerTime = rootView.findViewById(id);
      if (headerTime == null) {
        break missingId;
      }

      id = R.id.pdf_label_date;
      TextView labelDate = rootView.findViewById(id);
      if (labelDate == null) {
        break missingId;
      }

      id = R.id.pdf_label_day;
      TextView labelDay = rootView.findViewById(id);
      if (labelDay == null) {
        break missingId;
      }

      id = R.id.pdf_label_time;
      TextView labelTime = rootView.findViewById(id);
      if (labelTime == null) {
        break missingId;
      }

      id = R.id.pdf_large_photo_overlay;
      // findViewById's generic result is cast to the declared local type, so a plain ImageView
      // under this ID fails with ClassCastException rather than returning null.
      ImageViewTouch largePhotoOverlay = rootView.findViewById(id);
      if (largePhotoOverlay == null) {
        break missingId;
      }

      id = R.id.pdf_main_iv;
      ImageView mainImage = rootView.findViewById(id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.pdf_overview_area;
      LinearLayout overviewArea = rootView.findViewById(id);
      if (overviewArea == null) {
        break missingId;
      }

      id = R.id.pdf_overview_comment;
      TextView overviewComment = rootView.findViewById(id);
      if (overviewComment == null) {
        break missingId;
      }

      return new PhotoDetailFragmentBinding((FrameLayout) rootView, commentOverlay,
          dummyPhotoOverlay, fab, headerDate, headerTime, labelDate, labelDay, labelTime,
          largePhotoOverlay, mainImage, overviewArea, overviewComment);
    }
    // Only reached after a break; the message is built from the resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

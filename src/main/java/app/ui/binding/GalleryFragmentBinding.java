/*
 * Holds direct references to ten named views of the gallery_fragment layout: the empty-state text,
 * the menu row with its delete, edit, share and text-toggle icons, the GalleryFrameLayout, the
 * date and description texts and the CalendarViewPager. inflate creates the tree and calls bind,
 * and bind resolves every view before constructing the instance, so a returned binding never holds
 * a null field. The root is cast to FrameLayout, so the layout's top element must be one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.blub.daily.R;
import it.blub.daily.calendar.CalendarViewPager;
import it.blub.daily.gallery.GalleryFrameLayout;

/**
 * Instances come only from bind, through the private constructor; all fields are final and set
 * once.
 */
@SuppressWarnings("unused")
public final class GalleryFragmentBinding {
  private final FrameLayout rootView;

  public final TextView emptyView;

  public final ImageView menuDelete;

  public final ImageView menuEdit;

  public final LinearLayout menuLayout;

  public final ImageView menuShare;

  public final ImageView menuTextToggle;

  public final GalleryFrameLayout galleryRoot;

  public final TextView dateText;

  public final TextView descriptionText;

  public final CalendarViewPager viewPager;

  private GalleryFragmentBinding(FrameLayout rootView, TextView emptyView,
      ImageView menuDelete, ImageView menuEdit,
      LinearLayout menuLayout, ImageView menuShare,
      ImageView menuTextToggle, GalleryFrameLayout galleryRoot,
      TextView dateText, TextView descriptionText,
      CalendarViewPager viewPager) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.menuDelete = menuDelete;
    this.menuEdit = menuEdit;
    this.menuLayout = menuLayout;
    this.menuShare = menuShare;
    this.menuTextToggle = menuTextToggle;
    this.galleryRoot = galleryRoot;
    this.dateText = dateText;
    this.descriptionText = descriptionText;
    this.viewPager = viewPager;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, since addView is called on
   * it directly.
   */
  public static GalleryFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gallery_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GalleryFragmentBinding bind(View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this block leaves id
    // naming the first view that was not found, and the later lookups are skipped. For example, if
    // gallery_menu_edit is absent, the empty-view and delete lookups succeed, id then holds
    // gallery_menu_edit and the error names it.
    missingId: {
      id = R.id.gallery_empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.gallery_menu_delete;
      ImageView menuDelete = rootView.findViewById(id);
      if (menuDelete == null) {
        break missingId;
      }

      id = R.id.gallery_menu_edit;
      ImageView menuEdit = rootView.findViewById(id);
      if (menuEdit == null) {
        break missingId;
      }

      id = R.id.gallery_menu_layout;
      LinearLayout menuLayout = rootView.findViewById(id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.gallery_menu_share;
      ImageView menuShare = rootView.findViewById(id);
      if (menuShare == null) {
        break missingId;
      }

      id = R.id.gallery_menu_text_toggle;
      ImageView menuTextToggle = rootView.findViewById(id);
      if (menuTextToggle == null) {
        break missingId;
      }

      id = R.id.gallery_root;
      GalleryFrameLayout galleryRoot = rootView.findViewById(id);
      if (galleryRoot == null) {
        break missingId;
      }

      id = R.id.gallery_tv_date;
      TextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.gallery_tv_description;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.gallery_vp;
      CalendarViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; a root that is not a FrameLayout fails here
      // with ClassCastException.
      return new GalleryFragmentBinding((FrameLayout) rootView, emptyView, menuDelete, menuEdit,
          menuLayout, menuShare, menuTextToggle, galleryRoot, dateText, descriptionText, viewPager);
    }
    // getResourceName turns the numeric ID into its package:type/name form so the exception
    // message shows a readable ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

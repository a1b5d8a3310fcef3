/*
 * Binds the homescreen_activity layout, whose root is a LinearLayout, to its seven named children:
 * the ad container, drawer, fragment container, navigation view, progress bar container and text,
 * and toolbar. Unlike the fragment bindings, it offers a one-argument inflate for callers that
 * have no parent; both inflate paths end in bind, which resolves all seven views or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import it.blub.daily.R;

@SuppressWarnings("unused")
public final class HomescreenActivityBinding {
  private final LinearLayout rootView;

  public final FrameLayout adContainer;

  public final DrawerLayout drawerLayout;

  public final FrameLayout fragmentContainer;

  public final NavigationView navigationView;

  public final RelativeLayout progressbarContainer;

  public final TextView progressbarText;

  public final Toolbar toolbar;

  private HomescreenActivityBinding(LinearLayout rootView,
      FrameLayout adContainer, DrawerLayout drawerLayout,
      FrameLayout fragmentContainer, NavigationView navigationView,
      RelativeLayout progressbarContainer, TextView progressbarText,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.navigationView = navigationView;
    this.progressbarContainer = progressbarContainer;
    this.progressbarText = progressbarText;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and false, so the tree is inflated without parent layout parameters and
   * addView is never reached.
   */
  public static HomescreenActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static HomescreenActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; with attachToParent true the parent must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.homescreen_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HomescreenActivityBinding bind(View rootView) {
    int id;
    // The labeled block gives failure a single exit: every lookup writes its ID to id first, so a
    // break leaves id holding the first missing view, checked in the order ad_container,
    // drawer_layout, fragment_container, navigation_view, progressbar_container, progressbar_text,
    // toolbar.
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = rootView.findViewById(id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = rootView.findViewById(id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.progressbar_container;
      RelativeLayout progressbarContainer = rootView.findViewById(id);
      if (progressbarContainer == null) {
        break missingId;
      }

      id = R.id.progressbar_text;
      TextView progressbarText = rootView.findViewById(id);
      if (progressbarText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; otherwise ClassCastException is
      // thrown after all lookups have succeeded.
      return new HomescreenActivityBinding((LinearLayout) rootView, adContainer, drawerLayout,
          fragmentContainer, navigationView, progressbarContainer, progressbarText, toolbar);
    }
    // Converts the failing numeric ID into its resource name for the message; the exception type
    // is NullPointerException, not a resource exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

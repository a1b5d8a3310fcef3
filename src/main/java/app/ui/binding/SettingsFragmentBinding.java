/*
 * Binds the settings_fragment layout, whose root is a ScrollView, to six RelativeLayout buttons
 * (backup, customize, reminder, restore, changelog, privacy policy) and the six matching ImageView
 * icons. inflate builds the tree and calls bind; bind checks all six buttons first and then all
 * six icons, so a missing button is reported even if an icon is also missing. The returned binding
 * always has every field non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import it.blub.daily.R;

/**
 * Fields are assigned once in the private constructor, which only bind calls; the ScrollView root
 * stays private and is exposed through getRoot.
 */
@SuppressWarnings("unused")
public final class SettingsFragmentBinding {
  private final ScrollView rootView;

  public final RelativeLayout backupButton;

  public final RelativeLayout customizeButton;

  public final RelativeLayout reminderButton;

  public final RelativeLayout restoreButton;

  public final RelativeLayout showChangelogButton;

  public final RelativeLayout showPrivacyPolicyButton;

  public final ImageView backupIcon;

  public final ImageView customizeIcon;

  public final ImageView reminderIcon;

  public final ImageView restoreIcon;

  public final ImageView showChangelogIcon;

  public final ImageView showPrivacyPolicyIcon;

  private SettingsFragmentBinding(ScrollView rootView,
      RelativeLayout backupButton, RelativeLayout customizeButton,
      RelativeLayout reminderButton, RelativeLayout restoreButton,
      RelativeLayout showChangelogButton,
      RelativeLayout showPrivacyPolicyButton, ImageView backupIcon,
      ImageView customizeIcon, ImageView reminderIcon,
      ImageView restoreIcon, ImageView showChangelogIcon,
      ImageView showPrivacyPolicyIcon) {
    this.rootView = rootView;
    this.backupButton = backupButton;
    this.customizeButton = customizeButton;
    this.reminderButton = reminderButton;
    this.restoreButton = restoreButton;
    this.showChangelogButton = showChangelogButton;
    this.showPrivacyPolicyButton = showPrivacyPolicyButton;
    this.backupIcon = backupIcon;
    this.customizeIcon = customizeIcon;
    this.reminderIcon = reminderIcon;
    this.restoreIcon = restoreIcon;
    this.showChangelogIcon = showChangelogIcon;
    this.showPrivacyPolicyIcon = showPrivacyPolicyIcon;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static SettingsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent gives the inflated root its layout parameters without attaching it; attachToParent
    // true requires a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsFragmentBinding bind(View rootView) {
    int id;
    // Every lookup first writes its ID to id, so when one returns null the break leaves id naming
    // that view and the remaining lookups never run. Example: if icon_customize is absent, the six
    // button lookups and icon_backup succeed, id then holds icon_customize, and the exception
    // names it.
    missingId: {
      id = R.id.btn_backup;
      RelativeLayout backupButton = rootView.findViewById(id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.btn_customize;
      RelativeLayout customizeButton = rootView.findViewById(id);
      if (customizeButton == null) {
        break missingId;
      }

      id = R.id.btn_reminder;
      RelativeLayout reminderButton = rootView.findViewById(id);
      if (reminderButton == null) {
        break missingId;
      }

      // btn_restore is the same ID that RestoreFragmentBinding uses for its restore TextView; here
      // it must be a RelativeLayout, and the search is limited to this root.
      id = R.id.btn_restore;
      RelativeLayout restoreButton = rootView.findViewById(id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.btn_show_changelog;
      RelativeLayout showChangelogButton = rootView.findViewById(id);
      if (showChangelogButton == null) {
        break missingId;
      }

      id = R.id.btn_show_privacy_policy;
      RelativeLayout showPrivacyPolicyButton = rootView.findViewById(id);
      if (showPrivacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.icon_backup;
      ImageView backupIcon = rootView.findViewById(id);
      if (backupIcon == null) {
        break missingId;
      }

      id = R.id.icon_customize;
      ImageView customizeIcon = rootView.findViewById(id);
      if (customizeIcon == null) {
        break missingId;
      }

      id = R.id.icon_reminder;
      ImageView reminderIcon = rootView.findViewById(id);
      if (reminderIcon == null) {
        break missingId;
      }

      id = R.id.icon_restore;
      ImageView restoreIcon = rootView.findViewById(id);
      if (restoreIcon == null) {
        break missingId;
      }

      id = R.id.icon_show_changelog;
      ImageView showChangelogIcon = rootView.findViewById(id);
      if (showChangelogIcon == null) {
        break missingId;
      }

      id = R.id.icon_show_privacy_policy;
      ImageView showPrivacyPolicyIcon = rootView.findViewById(id);
      if (showPrivacyPolicyIcon == null) {
        break missingId;
      }

      // Requires the layout root to be a ScrollView; a different root type throws
      // ClassCastException even though all twelve views were found.
      return new SettingsFragmentBinding((ScrollView) rootView, backupButton, customizeButton,
          reminderButton, restoreButton, showChangelogButton, showPrivacyPolicyButton, backupIcon,
          customizeIcon, reminderIcon, restoreIcon, showChangelogIcon, showPrivacyPolicyIcon);
    }
    // getResourceName converts the failing ID into a readable name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

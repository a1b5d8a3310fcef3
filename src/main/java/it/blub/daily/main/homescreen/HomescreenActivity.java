/*
 * Main screen that shows every top-level page in one fragment container, with a navigation drawer,
 * a toolbar, an ad banner and a progress overlay. At startup onStart checks permissions,
 * onPermissionsGranted adds a headless InitFragment that loads data, and its onResult callback
 * removes that fragment and shows the timeline. Page changes go through showFragment, openFragment
 * or removeFragment, which act only while fragmentsResumed is true and finish with syncNavigation.
 * The activity binds to a running backup/restore service while visible, and billing callbacks
 * switch ads and the store menu.
 */
package it.blub.daily.main.homescreen;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.navigation.NavigationView;

import app.backup.model.PhotoEntry;
import app.ui.binding.HomescreenActivityBinding;
import app.model.PhotoDetailFragment;
import app.monetization.AdManager;
import app.monetization.BillingManager;
import app.ui.menu.MenuFragment;
import app.ui.timeline.StatisticsFragment;
import app.timeline.TimelineFragment;
import app.base.HtmlDialog;
import app.ui.dialogs.MessageDialogFragment;

import it.blub.daily.R;
import it.blub.daily.backupRestore.BackupRestoreService;
import it.blub.daily.backupRestore.backup.BackupView;
import it.blub.daily.backupRestore.restore.RestoreFragment;
import it.blub.daily.calendar.CalendarFragment;
import it.blub.daily.gallery.GalleryFragment;
import it.blub.daily.main.DailyPhoto;
import it.blub.daily.util.common.PermissionActivity;
import it.blub.daily.util.common.SelectedItems;

import java.io.File;

import org.joda.time.LocalDateTime;

public class HomescreenActivity extends PermissionActivity implements NavigationView.OnNavigationItemSelectedListener, ExitDialogFragment.ExitListener, InitFragment.InitListener, BillingManager.BillingListener, PurchaseDialogFragment.PurchaseListener, ServiceConnection, MessageDialogFragment.ResultListener
{
	/**
	 * Returned by getRequiredPermissions; once they are granted, onPermissionsGranted starts the
	 * data load.
	 */
	private final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
	private HomescreenActivityBinding binding;
	/**
	 * True while the toolbar shows the back arrow, so onOptionsItemSelected treats the home button
	 * as back instead of opening the drawer. Only syncNavigation sets it.
	 */
	private boolean navIconIsBack = false;
	private ExitDialogFragment exitDialog;
	private BillingManager billingManager;
	/**
	 * Guards every fragment transaction. It is cleared in onSaveInstanceState, because commits
	 * after state is saved throw, and set again in onCreate and onResumeFragments. Callers get
	 * false when their change was skipped.
	 */
	private boolean fragmentsResumed;
	/**
	 * Lets refreshProMenu avoid showing the ad banner over fullscreen content.
	 */
	private boolean fullscreen = false;
	/**
	 * Non-null only between onServiceConnected and onPause or onServiceDisconnected.
	 */
	private BackupRestoreService backupService = null;

	private void refreshProMenu()
	{
		// Any selected purchase type counts as pro: ads are disabled, the banner is hidden and the
		// store group leaves the drawer. Otherwise ads come back, and the banner is shown unless
		// fullscreen is on.
		if (SelectedItems.getInstance().isAnyTypeSelected())
		{
			// Pro enabled:
			AdManager.getInstance().disableAds();
			binding.adContainer.setVisibility(View.GONE);
			AdManager.getInstance().showBannerAd(binding.adContainer, this);
			binding.navigationView.getMenu().setGroupVisible(R.id.menu_group3_store, false);
		}
		else
		{
			// Pro disabled:
			AdManager.getInstance().enableAds();
			if (!fullscreen)
			{
				binding.adContainer.setVisibility(View.VISIBLE);
			}
			AdManager.getInstance().showBannerAd(binding.adContainer, this);
			binding.navigationView.getMenu().setGroupVisible(R.id.menu_group3_store, true);
		}
	}

	private void sendFeedback()
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "DailyPhoto Feedback");
		// resolveActivity returns null when no app handles mailto; calling startActivity then
		// would throw ActivityNotFoundException.
		if (intent.resolveActivity(getPackageManager()) != null)
		{
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, "No E-Mail client found", Toast.LENGTH_LONG).show();
		}
	}

	private void dismissExitDialog()
	{
		if (exitDialog != null)
		{
			exitDialog.dismiss();
			exitDialog = null;
		}
	}

	private void initContent(boolean showWelcome)
	{
		// After recreation, for example a rotation, the restored fragment is kept, so the timeline
		// is added only on a first start.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null)
		{
			// Fragment is null so no fragment was already opened -> open timeline:
			showFragment(TimelineFragment.newInstance("Album1", null));
		}

		if (isServiceRunning(BackupRestoreService.class, this))
		{
			// if backup/restore service is running eventually show messages and reconnect:
			Intent intent = new Intent(this, BackupRestoreService.class);
			// A backup or restore left running from earlier is rebound so it reaches this activity
			// through onServiceConnected. The progress overlay is not hidden on this branch.
			bindService(intent, this, Context.BIND_ABOVE_CLIENT);
		}
		else
		{
			// if nothing is running normal behavior:
			hideProgress();

			if (showWelcome)
			{
				// Display changelog:
				showChangelog();
			}
		}
	}

	/**
	 * Compares class names against the system's list of running services. It is package-private so
	 * InitFragment can call it from its background task.
	 */
	static boolean isServiceRunning(Class<? extends Service> serviceClass, Context context)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for as many entries as the system returns, so a small limit can't
		// cut off the target service.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	private void showPurchaseDialog(SkuDetails skuDetails)
	{
		PurchaseDialogFragment dialog = PurchaseDialogFragment.newInstance(skuDetails);
		dialog.show(getSupportFragmentManager(), null);
	}

	private void showExitDialog()
	{
		// Dismissing first means at most one exit dialog is tracked and open at a time.
		dismissExitDialog();
		exitDialog = new ExitDialogFragment();
		exitDialog.show(getSupportFragmentManager(), null);
	}

	private void restartApp()
	{
		Context context = getBaseContext();
		Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent is null when the package has no launcher activity, and then nothing
		// happens.
		if (i != null)
		{
			// CLEAR_TOP with NEW_TASK starts the launcher activity fresh after finishAffinity
			// closes every activity in this task.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			finishAffinity();
			startActivity(i);
		}
	}

	private void syncNavigation()
	{
		// The type of the fragment now in the container decides the checked drawer item, the
		// toolbar title and the nav icon. Only PhotoDetailFragment gets a back arrow, and unknown
		// types clear both the title and the check.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		boolean enableBack = false;
		if (fragment instanceof TimelineFragment)
		{
			binding.navigationView.setCheckedItem(R.id.nav_timeline);
			getSupportActionBar().setTitle("Timeline");

			// Pop fragment backstack to top of timeline:
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Collapsing to one entry means a later back press from the timeline reaches the exit
			// dialog check in onBackPressed.
			if (fragmentManager.getBackStackEntryCount() > 1)
			{
				// The given entry is popped inclusively, so everything from index 1 up is
				// removed and only entry 0 is left. Example: 3 entries leave 1.
				fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		else if (fragment instanceof CalendarFragment)
		{
			binding.navigationView.setCheckedItem(R.id.nav_calendar);
			getSupportActionBar().setTitle("Calendar");
		}
		else if (fragment instanceof PhotoDetailFragment)
		{
			binding.navigationView.setCheckedItem(R.id.nav_none);
			getSupportActionBar().setTitle("Photo detail");
			enableBack = true;
		}
		else if (fragment instanceof GalleryFragment)
		{
			binding.navigationView.setCheckedItem(R.id.nav_gallery);
			getSupportActionBar().setTitle("Gallery");
		}
		else if (fragment instanceof StatisticsFragment)
		{
			binding.navigationView.setCheckedItem(R.id.nav_statistics);
			getSupportActionBar().setTitle("Statistics");
		}
		else if (fragment instanceof MenuFragment)
		{
			// Settings:
			binding.navigationView.setCheckedItem(R.id.nav_settings);
			getSupportActionBar().setTitle("Settings");
		}
		else if (fragment instanceof BackupView)
		{
			// Create Backup / Restore:
			binding.navigationView.setCheckedItem(R.id.nav_settings);
			getSupportActionBar().setTitle("Create Backup");
		}
		else if (fragment instanceof RestoreFragment)
		{
			// Create Backup / Restore:
			binding.navigationView.setCheckedItem(R.id.nav_settings);
			getSupportActionBar().setTitle("Restore");
		}
		else
		{
			binding.navigationView.setCheckedItem(R.id.nav_none);
			getSupportActionBar().setTitle(null);
		}

		// The icon is set on the toolbar directly, replacing the home-as-up indicator set in
		// onCreate.
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (enableBack)
		{
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
			navIconIsBack = true;
		}
		else
		{
			toolbar.setNavigationIcon(R.drawable.ic_menu);
			navIconIsBack = false;
		}
	}

	public boolean openFragment(Fragment fragment, boolean isTransient)
	{
		// Adds on top of the current fragment instead of replacing it. Only transient fragments go
		// on the back stack; a non-transient one stays until removeFragment. Nothing happens, and
		// false is returned, once state has been saved.
		if (fragmentsResumed)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			exitFullscreen();
			hideProgress();
			if (isTransient)
			{
				fragmentManager.beginTransaction().addToBackStack(null).add(R.id.fragment_container, fragment).commit();
			}
			else
			{
				fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
			}
			// Runs the commit now so that syncNavigation sees the new fragment in the container.
			fragmentManager.executePendingTransactions();
			syncNavigation();
			return true;
		}

		return false;
	}

	public boolean removeFragment(Fragment fragment)
	{
		if (fragmentsResumed)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The removal isn't on the back stack, so back can't bring the fragment back.
			fragmentManager.beginTransaction().remove(fragment).commit();
			fragmentManager.executePendingTransactions();
			syncNavigation();
			return true;
		}

		return false;
	}

	public void enterFullscreen()
	{
		// Hides the action bar and the ad banner and switches to sticky immersive mode, where a
		// swipe brings the system bars back briefly and they hide again on their own.
		fullscreen = true;

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar.isShowing())
		{
			actionBar.hide();
		}

		if (binding.adContainer.getVisibility() != View.GONE)
		{
			binding.adContainer.setVisibility(View.GONE);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Lay the content out under the system bars so it doesn't resize when they hide and show:
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public void hideProgress()
	{
		binding.progressbarText.setText(null);
		binding.progressbarContainer.setVisibility(View.GONE);
	}

	public void exitFullscreen()
	{
		fullscreen = false;

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keeps the three layout flags from enterFullscreen so the content doesn't jump, and drops
		// FULLSCREEN and IMMERSIVE_STICKY, which brings the system bars back.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		ActionBar actionBar = this.getSupportActionBar();
		if (!actionBar.isShowing())
		{
			actionBar.show();
		}

		// The ad container stays hidden for pro, as refreshProMenu left it.
		if (binding.adContainer.getVisibility() != View.VISIBLE && !SelectedItems.getInstance().isAnyTypeSelected())
		{
			binding.adContainer.setVisibility(View.VISIBLE);
		}
	}

	public void openAlbumGallery(final PhotoEntry entry)
	{
		GalleryFragment galleryFragment = GalleryFragment.newInstance("Album1", entry);
		showFragment(galleryFragment);
	}

	public void openPhotoDetail(String albumName, PhotoEntry selectedItem)
	{
		PhotoDetailFragment photoDetail = PhotoDetailFragment.newInstanceForEntry(albumName, selectedItem);
		showFragment(photoDetail);
	}

	public void openPhotoDetailAt(String albumName, LocalDateTime date)
	{
		PhotoDetailFragment photoDetail = PhotoDetailFragment.newInstanceForDate(albumName, date);
		showFragment(photoDetail);
	}

	public void startBackup(final File file)
	{
		Intent intent = new Intent(this, BackupRestoreService.class);

		// The mode and the target file go to the service as intent extras.
		intent.putExtra("BackupMode", "Backup");
		intent.putExtra("ExtraBackupRestoreFile", file);
		// Starting as well as binding keeps the service running after onPause unbinds.
		// BIND_ABOVE_CLIENT ranks the service as more important than this activity.
		startService(intent);

		bindService(intent, this, Context.BIND_ABOVE_CLIENT);

		// The overlay this shows also blocks back presses and toolbar actions until it is hidden.
		showMessage("Launching backup manager");
	}

	public void startRestore(final File file)
	{
		Intent intent = new Intent(this, BackupRestoreService.class);

		intent.putExtra("BackupMode", "Restore");
		intent.putExtra("ExtraBackupRestoreFile", file);
		startService(intent);

		bindService(intent, this, Context.BIND_ABOVE_CLIENT);

		showMessage("Launching backup manager");
	}

	public boolean showFragment(Fragment fragment)
	{
		if (fragmentsResumed)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			exitFullscreen();
			hideProgress();
			// Replaces the current page and records it on the back stack, so back returns to the
			// previous page.
			fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
			fragmentManager.executePendingTransactions();
			syncNavigation();
			return true;
		}

		return false;
	}

	public void launchPurchase()
	{
		// showPurchaseDialog is the callback that receives the queried product details.
		billingManager.queryProductDetails(this::showPurchaseDialog, null);
	}

	public void showChangelog()
	{
		HtmlDialog dialog = HtmlDialog.newInstance("changelog.html");
		dialog.show(getSupportFragmentManager(), null);
	}

	public boolean showResultMessage(String title, String text, Integer code)
	{
		MessageDialogFragment dialog = MessageDialogFragment.newInstanceWithRequestCode(title, text, true, code);
		// Added non-transiently through openFragment, so it stays off the back stack, and nothing
		// is shown (false is returned) once state is saved.
		return openFragment(dialog, false);
	}

	public void showPrivacy()
	{
		HtmlDialog dialog = HtmlDialog.newInstance("privacy.html");
		dialog.show(getSupportFragmentManager(), null);
	}

	public void showProgress()
	{
		// Keeps any earlier text, unlike showMessage.
		binding.progressbarContainer.setVisibility(View.VISIBLE);
	}

	public void showMessage(String msg)
	{
		binding.progressbarText.setText(msg);
		binding.progressbarContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		exitFullscreen();
		// Tapping the page already shown does nothing except close the drawer.
		if (!binding.navigationView.getMenu().findItem(item.getItemId()).isChecked())
		{
			// Non checked item pressed:
			switch (item.getItemId())
			{
				case R.id.nav_timeline:
					showFragment(TimelineFragment.newInstance("Album1", null));
					break;

				case R.id.nav_calendar:
					showFragment(CalendarFragment.newInstance("Album1", null));
					break;

				case R.id.nav_gallery:
					showFragment(GalleryFragment.newInstance("Album1", null));
					break;

				case R.id.nav_feedback:
					sendFeedback();
					break;

				case R.id.nav_statistics:
					showFragment(StatisticsFragment.newInstance("Album1"));
					break;

				case R.id.nav_buy_pro:
					launchPurchase();
					break;

				case R.id.nav_settings:
					showFragment(new MenuFragment());
					break;

				default:
					Toast.makeText(this, "Not implemented yet", Toast.LENGTH_LONG).show();
					break;
			}
		}

		// close drawer when item is tapped
		binding.drawerLayout.closeDrawers();
		// Returning false keeps the check that syncNavigation set, instead of letting the view
		// check the tapped item.
		return false;
	}

	@Override
	public boolean onResult(boolean showWelcome)
	{
		// Callback from initFragment when data is loaded:
		if (fragmentsResumed)
		{
			// Remove init fragment (so it is started again next time):
			InitFragment initFragment = (InitFragment) getSupportFragmentManager().findFragmentByTag("HomescreenActivityInitFragment");
			if (initFragment != null)
			{
				// commitNow removes it at once, so the next start with an empty container finds no
				// InitFragment and runs the permission check and the load again.
				getSupportFragmentManager().beginTransaction().remove(initFragment).commitNow();
			}

			// If fragments are resumed proceed:
			initContent(showWelcome);
			return true;
		}

		return false;
	}

	@Override
	public void onPurchaseFailed(String skuType)
	{
		// Dropping the failed type turns pro off if no other type is still selected.
		SelectedItems.getInstance().deselect(skuType);
		refreshProMenu();
	}

	@Override
	public void onResult(int code)
	{
		// Restart requested:
		if (code == 16602)
		{
			restartApp();
		}
	}

	@Override
	public void onBuyConfirmed()
	{
		billingManager.launchPurchaseFlow();
	}

	@Override
	public void onNoPurchases()
	{
		// No owned purchases were found, so pro is cleared.
		SelectedItems.getInstance().clearSelection();
		refreshProMenu();
	}

	@Override
	public void onExitConfirmed()
	{
		finish();
	}

	@Override
	public void onPurchaseCompleted(String sku)
	{
		SelectedItems.getInstance().select(sku);
		refreshProMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back does nothing while the progress overlay is visible.
		if (binding.progressbarContainer.getVisibility() == View.VISIBLE)
		{
			return;
		}

		if (binding.drawerLayout.isDrawerOpen(GravityCompat.START))
		{
			binding.drawerLayout.closeDrawers();
		}
		else
		{
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			boolean handled = false;
			if (fragment instanceof BackPressListener)
			{
				BackPressListener listener = (BackPressListener) fragment;
				handled = listener.onBackPressed();
			}

			if (!handled)
			{
				// Exit fullscreen mode and go back:
				exitFullscreen();
				// One entry means the first page is showing. If this is also the task's root,
				// popping it would empty the container, so the user is asked before exiting.
				if (getSupportFragmentManager().getBackStackEntryCount() == 1 && isTaskRoot())
				{
					showExitDialog();
				}
				else
				{
					super.onBackPressed();
				}
			}

			// Runs after any back handling so the title and icon match the page that is now
			// showing.
			syncNavigation();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		binding = HomescreenActivityBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Set here as well as in onResumeFragments, so showFragment already works when onStart
		// calls initContent.
		fragmentsResumed = true;

		// Enable toolbar:
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Set actionBar:
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle(null);
			// The home button shows the menu icon, and its taps come through
			// onOptionsItemSelected.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
		}

		// Disable icon tinting so the icons' own colors are used:
		binding.navigationView.setItemIconTintList(null);
		binding.navigationView.setNavigationItemSelectedListener(this);

		// Initialize back button logic/appearance:
		getSupportFragmentManager().addOnBackStackChangedListener(() -> syncNavigation());

		// Init purchase library:
		billingManager = new BillingManager(this);
	}

	@Override
	protected void onDestroy()
	{
		billingManager.dispose();
		billingManager = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Toolbar taps are consumed and ignored while the progress overlay is visible.
		if (binding.progressbarContainer.getVisibility() == View.VISIBLE)
		{
			return true;
		}

		// Use a custom back key:
		if (item.getItemId() == android.R.id.home)
		{
			if (navIconIsBack)
			{
				onBackPressed();
			}
			else
			{
				if (binding.progressbarContainer.getVisibility() != View.VISIBLE)
				{
					binding.drawerLayout.openDrawer(GravityCompat.START);
				}
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		dismissExitDialog();

		// Detaches and unbinds while paused and clears backupService, so later checks see no
		// connection.
		if (backupService != null)
		{
			backupService.attachActivity(null);
			unbindService(this);
			backupService = null;
		}

		super.onPause();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		syncNavigation();
		// Checks owned purchases again each time the screen comes back.
		billingManager.restorePurchases();
	}

	@Override
	protected void onResumeFragments()
	{
		fragmentsResumed = true;
		super.onResumeFragments();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Cleared before the state is saved, because fragment commits after this point would throw
		// IllegalStateException.
		fragmentsResumed = false;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		DailyPhoto.log("Service connected");
		// The cast works only for a binder from the same process, where the IBinder is the
		// service's own BackupBinder.
		BackupRestoreService.BackupBinder backupBinder = (BackupRestoreService.BackupBinder) service;

		backupService = backupBinder.getService();
		backupService.attachActivity(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName className)
	{
		DailyPhoto.log("Service disconnected");
		backupService = null;

		unbindService(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// An empty container means no page has been shown yet. Without an InitFragment the
		// permission flow starts; with one still loading, only the overlay is shown while its
		// callback is awaited.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null)
		{
			// no fragment is present so fragments were not loaded yet:
			InitFragment initFragment = (InitFragment) getSupportFragmentManager().findFragmentByTag("HomescreenActivityInitFragment");
			if (initFragment == null)
			{
				// Check if all permissions are granted, then start initFragment:
				requestMissingPermissions();
			}
			else if (!initFragment.isDataLoaded())
			{
				// Still waiting for initFragment to load data:
				showProgress();
			}
		}
		else
		{
			// Load data without showing messages (eg. on screen rotation):
			initContent(false);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected String[] getRequiredPermissions()
	{
		return permissions;
	}

	@Override
	protected void onPermissionsGranted()
	{
		// The overlay stays up until onResult leads to initContent hiding it.
		showProgress();

		InitFragment initFragment = (InitFragment) getSupportFragmentManager().findFragmentByTag("HomescreenActivityInitFragment");
		if (initFragment == null)
		{
			initFragment = new InitFragment();
			// Added without a view under a fixed tag, which onStart and onResult use to find it;
			// commitNow makes it findable at once.
			getSupportFragmentManager().beginTransaction().add(initFragment, "HomescreenActivityInitFragment").commitNow();
		}
	}
}

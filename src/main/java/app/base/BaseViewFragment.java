/*
 * Base fragment that builds its presenter from a Serializable state, keeps that state across
 * recreation and links the presenter to this view for as long as the fragment is started. onCreate
 * reads the state under one shared key, first from the arguments and otherwise from the saved
 * instance bundle. setState writes to the arguments under that key, and onSaveInstanceState writes
 * the presenter's current state there. Because arguments survive recreation, a fragment given
 * state through setState reloads that argument state, and the saved bundle is read only when there
 * are no arguments. The navigation and progress helpers forward to the hosting homescreen
 * activity.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.backup.model.PhotoEntry;

import it.blub.daily.R;
import it.blub.daily.main.DailyPhoto;
import it.blub.daily.main.homescreen.HomescreenActivity;

import java.io.Serializable;

import org.joda.time.LocalDateTime;

public abstract class BaseViewFragment<P extends Presenter, S extends Serializable>
    extends Fragment
    implements
    PresenterFactory<P, S>, ConfirmDeleteDialog.DeleteConfirmListener {
  /**
   * Created in onCreate, so getPresenter returns null before that point.
   */
  private P presenter;

  /**
   * Stays null when neither bundle holds a value, and createPresenter then receives null.
   */
  private S state;
  /**
   * The dialog last opened by showDeleteDialog, kept so that a new one can replace it.
   */
  private ConfirmDeleteDialog deleteDialog;

  /**
   * The cast throws if the host is another activity type, and getActivity gives null while
   * detached, so every helper that uses this needs an attached fragment.
   */
  public HomescreenActivity getHomescreen() {
    return (HomescreenActivity) getActivity();
  }

  public P getPresenter() {
    return presenter;
  }

  public void hideProgress() {
    getHomescreen().hideProgress();
  }

  public void openEntry(PhotoEntry entry) {
    getHomescreen().openAlbumGallery(entry);
  }

  public void openEntryAtDate(String albumName, LocalDateTime selectedDateWithOffset) {
    getHomescreen().openPhotoDetailAt(albumName, selectedDateWithOffset);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    S restoredState = null;
    if (getArguments() != null) {
      restoredState = (S) getArguments().getSerializable("BaseViewFragmentPresenterState");
    } else if (savedInstanceState != null) {
      restoredState = (S) savedInstanceState.getSerializable("BaseViewFragmentPresenterState");
    }
    if (restoredState != null) {
      state = restoredState;
    }
    // Called even when the state is null, so each subclass decides whether a null state is
    // allowed.
    presenter = createPresenter(state);
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // Saves the presenter's state object, so changes made through that object are kept across
    // recreation.
    state.putSerializable("BaseViewFragmentPresenterState", presenter.getState());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Attaching here and detaching in onStop means the presenter only holds a view between start
    // and stop, and attach also runs the presenter's onAttached.
    presenter.attach(this);
  }

  @Override
  public void onStop() {
    presenter.detach();
    super.onStop();
  }

  public void openPhotoDetail(String albumName, PhotoEntry entry) {
    getHomescreen().openPhotoDetail(albumName, entry);
  }

  public void shareEntry(PhotoEntry entry) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    // FileProvider turns the private file into a content URI under this authority, and it throws
    // if the file lies outside the provider's configured paths.
    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DailyPhoto.getAppContext(),
        "it.blub.daily.provider",
        entry.getFile()));
    // Grant permission to receiving activities
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    String description = entry.getDescription();
    if (description != null) {
      shareIntent.putExtra(Intent.EXTRA_TEXT, description);
    }
    startActivity(Intent.createChooser(shareIntent, getString(R.string.dialog_calendar_share_title)));
  }

  public void showDeleteDialog() {
    // Any open dialog is closed first, so at most one is tracked.
    dismissDeleteDialog();

    deleteDialog = new ConfirmDeleteDialog();
    // The child fragment manager makes this fragment the dialog's parent fragment, which the
    // dialog casts to its delete listener.
    deleteDialog.show(getChildFragmentManager(), null);
  }

  private void dismissDeleteDialog() {
    // Delete an existing dialog first
    if (deleteDialog != null) {
      deleteDialog.dismiss();
      deleteDialog = null;
    }
  }

  @Override
  public void onDeleteConfirmed() {
    // No default implementation
  }

  public void showLongMessage(String message) {
    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
  }

  public void showProgress() {
    getHomescreen().showProgress();
  }

  public void showLongToast(String text) {
    Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
  }

  public void setState(S newState) {
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
      setArguments(args);
    }
    // Only the arguments change, and the presenter is not rebuilt until the next onCreate reads
    // this value.
    args.putSerializable("BaseViewFragmentPresenterState", newState);
  }

  public void closeFragment() {
    getHomescreen().exitFullscreen();
    getFragmentManager().popBackStack();
  }
}

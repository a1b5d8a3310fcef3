/*
 * Screen for one photo entry, acting as the view of PhotoDetailPresenter. Clicks, menu items,
 * dialog answers and picker results go to the presenter. The presenter calls the show methods back
 * to switch between the overview, the comment editor and the full image. Camera and gallery access
 * come from AbstractCameraFragment, whose results also go to the presenter. The date, time and
 * unsaved-changes dialogs are child fragments that find this fragment as their parent and call its
 * listener methods. The view binding exists only between onCreateView and onDestroyView.
 */
package app.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.backup.model.PhotoEntry;
import app.ui.binding.PhotoDetailFragmentBinding;

import it.blub.daily.R;
import it.blub.daily.main.homescreen.BackPressListener;
import it.blub.daily.util.common.DateFormats;
import it.blub.daily.util.common.GlideHelper;
import it.blub.daily.util.common.KeyboardUtils;
import it.blub.daily.util.common.WeekdayNames;

import java.io.File;
import java.io.InputStream;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class PhotoDetailFragment extends AbstractCameraFragment implements BackPressListener,
        UnsavedChangesFragment.UnsavedChangesListener,
        TimePickerFragment.OnTimeSelectedListener,
        DatePickerFragment.OnDateSelectedListener {

    private PhotoDetailFragmentBinding binding;
    /**
     * The photo source dialog is kept so that either choice can dismiss it before starting the
     * import or the camera.
     */
    private AlertDialog sourceDialog;
    /**
     * Kept so that a second unsaved-changes prompt replaces the first instead of stacking on it.
     */
    private UnsavedChangesFragment unsavedDialog;

    private void dismissUnsavedDialog() {
        if(unsavedDialog != null) {
            unsavedDialog.dismiss();
            unsavedDialog = null;
        }
    }

    private void onDoneClick(View targetView) {
        onDone();
    }

    private void onCommentClick(View clickedView) {
        openCommentEditor();
    }

    private void onImageClick(View clickedView) {
        handleImageAction();
    }

    private void onImageDetailClick(View clickedView) {
        closeImageDetail();
    }

    private void onTimeClick(View clickedView) {
        openTimePicker();
    }

    private void onDateClick(View clickedView) {
        openDatePicker();
    }

    private void onImportClick(View clickedView) {
        if(sourceDialog != null) {
            sourceDialog.dismiss();
            sourceDialog = null;
        }

        getPresenter().requestImport();
    }

    private void onCameraClick(View clickedView) {
        if(sourceDialog != null) {
            sourceDialog.dismiss();
            sourceDialog = null;
        }

        getPresenter().requestCamera();
    }

    /**
     * Both factories give the fragment its state up front, because createPresenter refuses to
     * build a presenter without one.
     */
    public static PhotoDetailFragment newInstanceForEntry(String albumName, PhotoEntry entry) {
        PhotoDetailFragment ret = new PhotoDetailFragment();
        PhotoDetailState state = new PhotoDetailState(albumName, entry);
        ret.setState(state);

        return ret;
    }

    public static PhotoDetailFragment newInstanceForDate(String albumName, LocalDateTime date) {
        PhotoDetailFragment ret = new PhotoDetailFragment();
        PhotoDetailState state = new PhotoDetailState(albumName, date);
        ret.setState(state);

        return ret;
    }

    @Override
    public void onCameraResult(boolean success) {
        getPresenter().onCameraResult(success);
    }

    @Override
    public void onImageStreamReady(InputStream stream) {
        getPresenter().importImage(stream);
    }

    @Override
    public PhotoDetailPresenter createPresenter(PhotoDetailState state) {
        // A presenter cannot be built without the entry state, so a missing state ends in an
        // exception.
        if(state == null) {
            throw new IllegalStateException("Could not restore presenter!");
        }

        return new PhotoDetailPresenter(state);
    }

    public void startGalleryImport() {
        super.openGallery();
    }

    public void openDatePicker() {
        getPresenter().requestDatePicker();
    }

    public void openTimePicker() {
        getPresenter().requestTimePicker();
    }

    public void openCommentEditor() {
        getPresenter().requestCommentEdit();
    }

    public void closeImageDetail() {
        getPresenter().returnToOverview();
    }

    public void handleImageAction() {
        getPresenter().onImageClicked();
    }

    public void onDone() {
        getPresenter().onDoneClicked();
    }

    @Override
    public void onDiscardChanges() {
        getPresenter().discardChanges();
    }

    public void showEntryText(String note) {
        // The same note feeds both the editor and the overview's comment line, so the two stay in
        // step.
        binding.commentOverlay.setText(note);
        binding.overviewComment.setText(note);
    }

    @Override
    public void onSaveChanges() {
        getPresenter().saveEntry();
    }

    public void showDateTime(LocalDateTime date) {
        binding.labelDay.setText(WeekdayNames.getInstance().getWeekdayName(date));
        // Weekday, date and time each get their own label and formatter. The date format follows
        // the selected option.
        binding.labelDate.setText(DateFormats.getSelectedOption().getTextFormatter().print(date));
        binding.labelTime.setText(DateFormats.getTimeFormatter().print(date));
    }

    public void showDatePickerDialog(LocalDateTime date) {
        DatePickerFragment picker = DatePickerFragment.newInstance(date);
        // The picker is a child fragment, so its getParentFragment is this fragment, which
        // receives onDateSelected.
        picker.show(getChildFragmentManager(), null);
    }

    @Override
    public void onTimeSelected(LocalTime time) {
        getPresenter().setTime(time);
    }

    public void showUnsavedDialog() {
        dismissUnsavedDialog();

        unsavedDialog = new UnsavedChangesFragment();
        unsavedDialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void onDateSelected(LocalDate date) {
        getPresenter().setDate(date);
    }

    public void showCommentMode() {
        // The full image is hidden and released before the editor is shown.
        binding.largePhotoOverlay.setVisibility(View.INVISIBLE);
        GlideHelper.clear(binding.largePhotoOverlay);

        binding.overviewArea.setVisibility(View.INVISIBLE);
        // Placing the cursor after the last character lets the user keep typing at the end of the
        // note.
        binding.commentOverlay.setSelection(binding.commentOverlay.getText().length());
        binding.commentOverlay.setVisibility(View.VISIBLE);
        binding.fab.show();
        binding.commentOverlay.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), binding.commentOverlay);
    }

    public void showImageDetail(File imageTarget) {
        // The full image goes fullscreen with the done button hidden, and the overview image is
        // cleared while the large overlay loads the same file.
        getHomescreen().enterFullscreen();
        binding.fab.hide();

        GlideHelper.clear(binding.mainImage);

        GlideHelper.loadImage(binding.largePhotoOverlay, imageTarget);

        binding.largePhotoOverlay.setVisibility(View.VISIBLE);
        binding.overviewArea.setVisibility(View.INVISIBLE);
        binding.commentOverlay.setVisibility(View.INVISIBLE);
    }

    public void showOverview(File imageTarget) {
        KeyboardUtils.hideKeyboard(getActivity(), binding.commentOverlay);
        getHomescreen().exitFullscreen();

        // Leaving the editor commits its text to the presenter, which stores a blank note as null
        // and shows the result in both note views. The presenter returns to the overview through
        // this method.
        getPresenter().updateNote(binding.commentOverlay.getText().toString());

        binding.largePhotoOverlay.setVisibility(View.INVISIBLE);
        GlideHelper.clear(binding.largePhotoOverlay);
        binding.commentOverlay.setVisibility(View.INVISIBLE);

        binding.overviewArea.setVisibility(View.VISIBLE);
        // With no photo a placeholder is shown and the done button is hidden. importImage uses
        // this, with null, while its copy runs.
        if(imageTarget != null) {
            GlideHelper.loadImage(binding.mainImage, imageTarget);
            binding.dummyPhotoOverlay.setVisibility(View.INVISIBLE);
            binding.fab.show();
        } else {
            binding.dummyPhotoOverlay.setVisibility(View.VISIBLE);
            binding.fab.hide();
        }
    }

    public void showSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The layout is inflated without a parent because the dialog builder adds the view itself.
        View contentView = getLayoutInflater().inflate(R.layout.photo_detail_dialog_source, null);
        builder.setView(contentView);

        contentView.findViewById(R.id.pdf_action_import).setOnClickListener(this::onImportClick);
        contentView.findViewById(R.id.pdf_action_camera).setOnClickListener(this::onCameraClick);

        sourceDialog = builder.create();
        sourceDialog.show();
    }

    public void showTimePickerDialog(LocalDateTime date) {
        TimePickerFragment picker = TimePickerFragment.newInstance(date);
        picker.show(getChildFragmentManager(), null);
    }

    public void startCameraCapture(File imageTarget) {
        // Goes through the base class, which records the target so that the camera result can be
        // matched to it.
        launchCamera(imageTarget);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the presenter used the press to leave a sub view or to ask about
        // unsaved changes.
        return getPresenter().handleBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.appbar_photodetail, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PhotoDetailFragmentBinding.inflate(inflater, container, false);

        // Needed so that onCreateOptionsMenu adds the camera and import actions to the app bar.
        setHasOptionsMenu(true);

        binding.fab.setOnClickListener(this::onDoneClick);
        binding.overviewComment.setOnClickListener(this::onCommentClick);
        binding.mainImage.setOnClickListener(this::onImageClick);
        // The large photo view reports a single tap through its own listener. A tap there returns
        // to the overview.
        binding.largePhotoOverlay.setSingleTapListener(() -> onImageDetailClick(binding.largePhotoOverlay));
        binding.headerTime.setOnClickListener(this::onTimeClick);
        binding.headerDate.setOnClickListener(this::onDateClick);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding lets the view be freed. onSaveInstanceState checks for null because
        // of this.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Handle item selection
        if (itemId == R.id.pdf_action_toolbar_camera) {
            getPresenter().requestCamera();
            return true;
        }

        if (itemId == R.id.pdf_action_toolbar_import) {
            getPresenter().requestImport();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Commits the editor text before the state is saved, so it survives recreation. On the back
        // stack the fragment has no view and so no editor text.
        if (binding != null) {
            getPresenter().updateNote(binding.commentOverlay.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }
}

/*
 * Shows the contents of one folder and lets the user step through folders and pick either a zip
 * file or the current folder, depending on the mode in its state. Row clicks and the confirm
 * button are passed to a FileChooserPresenter, which holds the browsing logic and calls back into
 * the setters here to update header, location, selection and button. On confirm, the chosen file
 * goes to the target fragment through onActivityResult and this fragment removes itself from the
 * home screen. The setters use the layout binding, which exists only between onCreateView and
 * onDestroyView.
 */
package app.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.binding.FilepickerFragmentBinding;
import app.filepicker.FileListAdapter;
import app.filepicker.FileListState;
import app.filepicker.OnFileClickListener;
import app.base.BaseViewFragment;

import it.blub.daily.main.homescreen.BackPressListener;

import java.io.File;

/**
 * This class shows a file chooser interface that allows the user to select a folder or a zip file.
 * The selected folder/file is forwarded via the onActivityResult() intent.
 */
public class FileChooserFragment extends BaseViewFragment<FileChooserPresenter, FileChooserState> implements OnFileClickListener, BackPressListener {

    private FilepickerFragmentBinding binding;

    private FileListAdapter fileAdapter;

    /**
     * Mode, starting folder and title are stored in a new state object, which is the only data
     * this fragment carries; the selection starts empty.
     */
    public static FileChooserFragment newInstance(FileType type, File root, String title) {
        FileChooserFragment fragment = new FileChooserFragment();
        FileChooserState state = new FileChooserState(type, root);
        state.setTitle(title);
        fragment.setState(state);
        return fragment;
    }

    private void onConfirmClicked(View v) {
        confirmSelection();
    }

    public void confirmSelection(){
        getPresenter().onConfirm();
    }

    /**
     * Requires a target fragment, or it throws. The file travels as a serializable extra under the
     * key REQUEST_RESULT, together with the target request code and RESULT_OK; the chooser then
     * closes itself.
     */
    void publishResult(File data) {
        // Return the selected folder/file:
        Fragment targetFragment = getTargetFragment();
        if (targetFragment == null) {
            throw new IllegalStateException("Failed to publish result!");
        }

        Intent intent = new Intent(getContext(), FileChooserFragment.class);
        intent.putExtra("REQUEST_RESULT", data);
        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        getHomescreen().removeFragment(this);
    }

    // Callback from presenter:
    public void showFiles(FileListState files) {
        fileAdapter.setState(files);
    }

    public void setConfirmVisible(boolean confirmVisible) {
        if (confirmVisible) {
            binding.fab.show();
        }
        else {
            binding.fab.hide();
        }
    }

    public void setPromptText(String promptText) {
        binding.tvHeader.setText(promptText);
    }

    public void setFolderInfo(String targetName, String targetFolderPath) {
        binding.tvLocationPrefix.setText(targetName);
        binding.tvLocation.setText(targetFolderPath);
    }

    public void setSelectionVisible(boolean selectionVisible) {
        if (selectionVisible) {
            binding.selectionArea.setVisibility(View.VISIBLE);
        }
        else {
            binding.selectionArea.setVisibility(View.GONE);
        }
    }

    public void setSelectionInfo(String selectionPrefix, String selection) {
        binding.tvSelectionPrefix.setText(selectionPrefix);
        binding.tvSelection.setText(selection);
    }

    @Override
    public void onFileClicked(File file) {
        getPresenter().onFileClicked(file);
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the chooser without sending any result; returning true marks the press as
        // handled.
        getHomescreen().removeFragment(this);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FilepickerFragmentBinding.inflate(inflater, container, false);

        // improve performance if you know that changes in content
        // do not change the layout size of the RecyclerView
        binding.recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        fileAdapter = new FileListAdapter(this);
        // The adapter was given this fragment as listener, so row clicks reach onFileClicked and
        // from there the presenter.
        binding.recyclerView.setAdapter(fileAdapter);

        binding.fab.setOnClickListener(v -> onConfirmClicked(v));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding stops the destroyed view tree from being held; after this the
        // setters would fail on a null binding.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public FileChooserPresenter createPresenter(FileChooserState restorableState) {
        // The presenter works on this state object directly and cannot start without one, so a
        // null state fails at once.
        if (restorableState == null) {
            throw new IllegalArgumentException("Could not restore state!");
        }

        return new FileChooserPresenter(restorableState);
    }
}

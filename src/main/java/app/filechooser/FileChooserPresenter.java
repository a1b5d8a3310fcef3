/*
 * Holds the browsing logic behind FileChooserFragment: it lists the current folder, filters
 * entries by the chooser mode, keeps the selection in the shared FileChooserState and pushes
 * prompt, location, selection and button visibility to the view. The listing and parent flag are
 * rebuilt by loadEntries when the presenter attaches or the folder changes, and updateView runs
 * right after it so the view gets the fresh list. Confirming hands either the selected file or the
 * current folder back to the view for publishing.
 */
package app.filechooser;

import app.filepicker.FileListState;
import app.base.Presenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserPresenter extends Presenter<FileChooserFragment, FileChooserState> {

    // These fields won't be persisted
    private ArrayList<File> entries;
    /**
     * True when the first entry is the parent folder, so sorting leaves index 0 in place.
     */
    private Boolean hasParent;

    // Sort files by:
    // 1. directory
    // 2. case-insensitive name
    private Comparator<File> fileComparator = (f1, f2) -> {
        if (f1.isDirectory() && !f2.isDirectory()) {
            return -1;
        }
        if (!f1.isDirectory() && f2.isDirectory()) {
            return 1;
        }
        // Example: a folder A and files b.zip and a.zip sort as A, a.zip, b.zip.
        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
    };

    FileChooserPresenter(FileChooserState state) {
        super(state);
    }

    private void loadEntries() {
        ArrayList<File> foundEntries = new ArrayList<>();

        // Add entry for parent directory:
        File parent = getState().getRootDirectory().getParentFile();
        // The parent appears as the first row only when it exists, differs from the folder itself
        // and is readable; at the top of the tree getParentFile is null and no parent row appears.
        if (parent != null && !parent.equals(getState().getRootDirectory()) && parent.canRead()) {
            foundEntries.add(parent);
            hasParent = true;
        }
        else {
            hasParent = false;
        }

        File directory = getState().getRootDirectory();
        File[] files = directory.listFiles();
        // listFiles returns null when the folder cannot be listed; then the list holds at most the
        // parent row and nothing is sorted.
        if (files != null) {
            // Add all matching entries:
            switch (getState().getType()) {
                case FILE:
                    for(File file : files) {
                        // Keeps readable folders, so the user can navigate, and readable files
                        // whose name ends in .zip in any letter case, e.g. BACKUP.ZIP.
                        if (file.canRead() && (file.isDirectory() || file.getName().toLowerCase().endsWith(".zip"))) {
                            foundEntries.add(file);
                        }
                    }
                    break;
                case DIRECTORY:
                    for(File file : files) {
                        // Only folders that can be both read and written are offered as targets.
                        if (file.isDirectory() && file.canRead() && file.canWrite()) {
                            foundEntries.add(file);
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown state: " + getState().toString());
            }

            foundEntries.trimToSize();
            // Sorting starts after the parent row so it stays first; with a parent and four
            // children, positions 1 to 4 are sorted.
            Collections.sort(foundEntries.subList(hasParent ? 1 : 0, foundEntries.size()), fileComparator);
        }

        entries = foundEntries;
    }

    /**
     * Returns the row of the selected file, or null when nothing is selected or it is not listed;
     * matching uses File.equals, which compares paths.
     */
    private Integer indexOfFile(List<File> foundEntries, File selectedFile) {
        // Not found:
        if (selectedFile == null) {
            return null;
        }

        for (int i = 0; i < foundEntries.size(); i++) {
            File entry = foundEntries.get(i);
            if (selectedFile.equals(entry)) {
                return i;
            }
        }

        // Not found:
        return null;
    }

    private void updateView() {
        // Update view:
        FileChooserFragment view = getView();
        if (view == null) {
            return;
        }

        switch (getState().getType()) {
            case FILE:
                view.setSelectionVisible(true);
                view.setPromptText("Select a file to restore your data from:");
                view.setFolderInfo("Current folder:", getState().getRootDirectory().getAbsolutePath());
                view.setSelectionInfo("Current selection:", (getState().getSelectedFile() != null ? getState().getSelectedFile().getName() : ""));
                // The selected row index is null when nothing is selected in this folder.
                view.showFiles(new FileListState(entries, hasParent, indexOfFile(entries, getState().getSelectedFile())));

                // Cannot confirm until a file was selected:
                if (getState().getSelectedFile() != null) {
                    view.setConfirmVisible(true);
                }
                else {
                    view.setConfirmVisible(false);
                }
                break;
            case DIRECTORY:
                view.setPromptText("Select target directory");
                view.setFolderInfo("Current selection:", getState().getRootDirectory().getAbsolutePath());
                view.showFiles(new FileListState(entries, hasParent, indexOfFile(entries, getState().getSelectedFile())));

                // In this mode the current folder itself is the answer, so confirm is shown
                // whenever a folder is set.
                if (getState().getRootDirectory() != null) {
                    view.setConfirmVisible(true);
                }
                else {
                    view.setConfirmVisible(false);
                }
                break;
            default:
                throw new IllegalStateException("Unknown state: " + getState().toString());
        }
    }

    @Override
    protected void onAttached() {
        loadEntries();

        updateView();
    }

    void onFileClicked(File file) {
        // Folders, the parent row included, navigate instead of being selected; the old selection
        // is cleared because it belongs to the previous folder.
        if (file.isDirectory()) {
            // Clicking a directory just changes to that directory:
            getState().setRootDirectory(file);
            getState().setSelectedFile(null);
            loadEntries();
            updateView();
            return;
        }

        // Prepare return of selected file:
        switch (getState().getType()) {
            case FILE:
                getState().setSelectedFile(file);
                updateView();
                break;
            case DIRECTORY:
                throw new IllegalStateException("Illegal state: " + getState().toString());
            default:
                throw new IllegalStateException("Unknown state: " + getState().toString());
        }
    }

    void onConfirm() {
        FileChooserFragment view = getView();
        if (view == null) {
            return;
        }

        switch (getState().getType()) {
            case FILE:
                // The confirm button is shown only when a file is selected, so this passes the
                // current selection.
                view.publishResult(getState().getSelectedFile());
                break;

            case DIRECTORY:
                view.publishResult(getState().getRootDirectory());
                break;

            default:
                throw new IllegalStateException("Unknown state: " + getState().toString());
        }
    }
}

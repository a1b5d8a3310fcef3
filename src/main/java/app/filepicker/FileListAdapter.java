/*
 * Shows the files of a FileListState as rows in a RecyclerView, each row a FileViewHolder given
 * the one click listener passed at construction. The adapter keeps no list of its own. setState
 * swaps in a whole new state and redraws every row, and each bind reads the file, the parent flag
 * and the selected index from that state.
 */
package app.filepicker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.FilepickerEntryBinding;

/**
 * Adapter for file list.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {

    private final OnFileClickListener listener;
    private FileListState state;

    public FileListAdapter(OnFileClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A missing state or file list counts as an empty list of 0 rows.
        return state == null || state.getFiles() == null ? 0 : state.getFiles().size();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        if (state.getFiles() == null) {
            return;
        }

        // Only row 0 can be the parent entry, and only when the state shows the parent. A null
        // selected index marks no row.
        if (state.isParentShown() && position == 0) {
            // set parent directory attribute
            holder.bind(state.getFiles().get(position), true, state.getSelectedIndex() != null && state.getSelectedIndex().equals(position));
        } else {
            holder.bind(state.getFiles().get(position), false, state.getSelectedIndex() != null && state.getSelectedIndex().equals(position));
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilepickerEntryBinding binding = FilepickerEntryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new FileViewHolder(binding, listener);
    }

    public void setState(FileListState state) {
        this.state = state;
        notifyDataSetChanged();
    }
}

/*
 * Draws one file row: a folder or file icon chosen from the file itself, the name or ".." for the
 * parent entry, and the selected state on the row layout. The click listener is set once in the
 * constructor, while bind replaces the remembered file, so a recycled row reports the file it
 * shows now.
 */
package app.filepicker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.FilepickerEntryBinding;

import it.blub.daily.R;

import java.io.File;

/**
 * Holder for displaying an entry in the file list.
 */
public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final FilepickerEntryBinding binding;
    private final OnFileClickListener listener;
    private File file;

    public FileViewHolder(FilepickerEntryBinding binding, OnFileClickListener listener) {
        super(binding.getRoot());

        this.binding = binding;
        this.listener = listener;

        itemView.setOnClickListener(this);
    }

    private void updateIcon(File file) {
        if (file.isDirectory()) {
            binding.ivIcon.setImageResource(R.drawable.ic_folder_white);
        } else {
            binding.ivIcon.setImageResource(R.drawable.ic_file_white);
        }
    }

    public void bind(File file, boolean parent, boolean selected) {
        this.file = file;
        updateIcon(file);

        // The parent entry is labelled ".." whatever its real file name is.
        if (parent) {
            binding.tvFilename.setText("..");
        } else {
            binding.tvFilename.setText(file.getName());
        }

        binding.entryLayout.setSelected(selected);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onFileClicked(file);
        }
    }
}

package app.backup.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class BackupFolder implements Serializable {

    private final String name;
    private final File directory;
    private ArrayList<MediaRecord> entries;

    public BackupFolder(final String name, final File directory) {
        this.name=name;
        this.directory=directory;
    }

    /**
     * Creates the list on first access, so callers never get null, even after setEntries(null).
     */
    public ArrayList<MediaRecord> getEntries() {
        if (entries == null){
            entries = new ArrayList<>();
        }
        return entries;
    }

    public File getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public void setEntries(ArrayList<MediaRecord> entries) {
        this.entries = entries;
    }
}

/*
 * Ties an album name to its directory and holds the album's photo records in a list that is
 * created on first read. PhotoEntry copies the name and resolves each record's file inside this
 * directory.
 */
package app.backup.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Album implements Serializable {

    private final String name;
    private final File directory;
    private ArrayList<PhotoEntry> entries;

    public Album(final String name, final File directory) {
        this.name=name;
        this.directory=directory;
    }

    /**
     * Creates the list on first access, so callers never get null, even after setEntries(null).
     */
    public ArrayList<PhotoEntry> getEntries() {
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

    /**
     * Keeps the given list itself, not a copy, so later changes by the caller show through
     * getEntries.
     */
    public void setEntries(ArrayList<PhotoEntry> entries) {
        this.entries = entries;
    }
}

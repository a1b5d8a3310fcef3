/*
 * Keeps albums as directories under rootDir and photo records in a PhotoDatabase, and does the
 * file work behind AlbumRepository. Each operation apart from the two getters first calls
 * FileUtils.checkStorageMounted and makes sure the root exists. Photo files are named after their
 * database id, and temporary files share a TMP_ prefix that cleanTempFiles removes.
 */
package it.blub.daily.data.albums;

import android.content.Context;

import app.backup.model.Album;
import app.backup.model.PhotoEntry;

import it.blub.daily.util.common.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AlbumStorage {

    private final PhotoDatabase database;
    private final File rootDir;

    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS");

    AlbumStorage(File rootDir, Context context) {
        this.rootDir = rootDir;
        this.database = new PhotoDatabase(rootDir, context.getApplicationContext());
    }

    /**
     * Throws the unchecked NoSuchElementException, which AlbumRepository.loadAlbum catches to
     * offer album creation.
     */
    private File requireExistingFile( File file) throws StorageNotAvailableException, IOException {
        ensureRootDir();

        if (!file.exists()) {
            throw new NoSuchElementException(String.format("The file %s could not be found on the main storage directory.",
                    file.getAbsolutePath()));
        }
        return file;
    }

    /**
     * Creates the root on demand; IOException if mkdirs fails.
     */
    private void ensureRootDir() throws StorageNotAvailableException, IOException {

        FileUtils.checkStorageMounted();

        if (!rootDir.exists()) {
            if (!rootDir.mkdirs())
                throw new IOException("Fatal error: Failed to create daily photo root directory");
        }
    }

    /**
     * The album directory must already exist. The record is inserted first to get its id, the file
     * is copied under a name built from that id, and the record is updated with that name; e.g. id
     * 42 becomes DailyPhoto_42.jpg. The source is deleted only after both steps succeed.
     */
    PhotoEntry addPhoto(Album folder, File sourceFile, LocalDateTime time, String title, String description, boolean deleteSource) throws StorageNotAvailableException, IOException {

        ensureRootDir();

        // New photos always get order 1.
        Integer order = 1;

        if (sourceFile != null && !sourceFile.exists()){
            throw new FileNotFoundException(String.format("File %s could not be located",sourceFile.getAbsolutePath()));
        }

        //make sure the album directory exists
        File albumDir = new File(this.rootDir, folder.getName());
        requireExistingFile(albumDir);

        //Persist to database to save the Id and get the new id
        PhotoEntry record = database.insertEntry(folder, time, order, title, description, sourceFile != null ? sourceFile.getName() : null);
        //generte target file name based on the id(for uniqueness) and write to database to save the new name
        String destFileName = String.format("DailyPhoto_%s.jpg", record.getId());
        File destFile = new File(albumDir,destFileName);
        FileUtils.copyFile(sourceFile, destFile);
        record = database.updateEntry(folder, record, null, order, title, description, destFile.getName());

        //delete source file when selected
        if (sourceFile != null && deleteSource)
            sourceFile.delete();

        return record;

    }

    /**
     * May create an album with the provided name
     *
     * @param name album name
     */
    Album createAlbum(String name) throws DuplicateContentException, StorageNotAvailableException, IOException {
        ensureRootDir();

        // A blank name becomes "Unnamed album"; mkdir suffices because ensureRootDir made the
        // root.
        if (name.trim().isEmpty())
            name = "Unnamed album";

        File albumDir = new File(this.rootDir, name);

        if (albumDir.exists())
            throw new DuplicateContentException(String.format("Album %s already exists.", name));

        if (!albumDir.mkdir())
            throw new IOException(String.format("Failed to create directory for album %s", name));

        return new Album(name, albumDir);
    }

    /**
     * Only builds a path in the root; no file is created. The name is TMP_ plus the current time
     * to the millisecond, so two calls in the same millisecond get the same path.
     */
    File createTempFile() throws StorageNotAvailableException, IOException {
        ensureRootDir();

        LocalDateTime now = new LocalDateTime();
        String fileStampFormatted = String.format("%s%s.jpg", "TMP_", formatter.print(now));
        return new File(this.rootDir, fileStampFormatted);
    }

    /**
     * With silent set, a storage failure ends the cleanup quietly instead of throwing. Only direct
     * children of the root whose names start with TMP_ are removed.
     */
    void cleanTempFiles(boolean silent) {

        try {
            ensureRootDir();
        } catch (StorageNotAvailableException | IOException e ) {
            if (!silent)
                throw new RuntimeException(e);
            return;
        }

        if (this.rootDir == null || !this.rootDir.isDirectory())
            return;

        for (var photo : this.rootDir.listFiles()) {
            if (photo.getName().startsWith("TMP_"))
                photo.delete();
        }

    }

    /**
     * The file is deleted before the record, so a failed file delete throws and leaves the record
     * in place.
     */
    void deletePhoto(PhotoEntry record) throws StorageNotAvailableException, IOException {
        ensureRootDir();
        requireExistingFile(record.getFile());
        if (!record.getFile().delete())
            throw new IOException(String.format("File %s could not be deleted", record.getFile().getAbsolutePath()));
        this.database.deleteEntry(record);
    }

    PhotoDatabase getDatabase() {
        return this.database;
    }

    File getRoot() {
        return this.rootDir;
    }

    Album loadAlbum(String name) throws StorageNotAvailableException, IOException {
        ensureRootDir();

        File dir = new File(this.rootDir, name);
        requireExistingFile(dir);

        Album album = new Album(name, dir);

        // Records whose file is missing stay in the database but are left out of the returned
        // album.
        var dbEntries = this.database.listEntries(album);

        //skip entries whose file cannot be found on the storage
        ArrayList<PhotoEntry> dirEntries = new ArrayList<>(dbEntries.size());
        for (PhotoEntry entry : dbEntries) {
            if (entry.getFile() != null && entry.getFile().exists())
                dirEntries.add(entry);
        }
        album.setEntries(dirEntries);
        return album;

    }

    Set<String> listAlbumNames() throws StorageNotAvailableException, IOException {
        ensureRootDir();
        // TreeSet keeps the names sorted; every subdirectory of the root counts as an album.
        Set<String> albums = new TreeSet<>();
        for (File dir : this.rootDir.listFiles()) {
            if (!dir.isDirectory())
                continue;
            albums.add(dir.getName());
        }
        return albums;
    }


    PhotoEntry updatePhoto(Album folder, PhotoEntry entry, File updatedFile, LocalDateTime time, Integer order, String title, String description) throws StorageNotAvailableException, IOException {
        ensureRootDir();

        requireExistingFile(entry.getFile());

        // A new file replaces the old one at the same path, so the stored file name stays valid
        // and null is passed for it.
        if (updatedFile != null && !updatedFile.equals(entry.getFile())) {
            entry.getFile().delete();
            FileUtils.copyFile(updatedFile, entry.getFile());
        }

        return this.database.updateEntry(folder, entry, time, order, title, description, null);
    }
}

/*
 * Shared facade over AlbumStorage that serialises every call on one static lock and caches the
 * last loaded album, the set of album names and the app metadata. Writes go to storage and then
 * mark the matching cache stale, so the next read reloads it; nothing is cleared eagerly.
 * Restoring a backup drops the shared instance, so the next getInstance builds fresh storage and
 * empty caches.
 */
package it.blub.daily.data.albums;

import androidx.annotation.Nullable;

import app.backup.model.Album;
import app.backup.model.AppMetadata;
import app.backup.model.PhotoEntry;
import app.daily.core.data.model.ReminderSettings;

import it.blub.daily.main.DailyPhoto;
import it.blub.daily.util.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Handles the storage and retrieval of data in the app's storage directory.
 */
public class AlbumRepository {

    /**
     * Reset to null by restoreFromBackup to force a full rebuild.
     */
    private static volatile AlbumRepository instance;
    private volatile AlbumStorage storage;
    /**
     * Holds a single album; loading another name replaces it.
     */
    private volatile CachedValue<Album> albumCache;
    private volatile CachedValue<Set<String>> albumNamesCache;
    private volatile CachedValue<AppMetadata> metadataCache;
    /**
     * Static, so getInstance and the members of an old and a replacement instance all wait on the
     * same lock.
     */
    private static final Object LOCK = new Object();

    private AlbumRepository(AlbumStorage storage) {
        synchronized (LOCK) {
            this.storage = storage;
        }
    }

    /**
     * Matches file names case-insensitively against getDatabaseName and looks only at the direct
     * children of dir; returns null when none matches.
     */
    private File findDatabaseFile(File dir) {
        synchronized (LOCK) {
            for (File file : dir.listFiles()) {
                if (file.getName().toLowerCase().equals(this.getDatabaseName().toLowerCase()))
                    return file;
            }
            return null;
        }
    }

    /**
     * Returns the shared instance, creating it on first use
     */
    public static AlbumRepository getInstance() {

        synchronized (AlbumRepository.LOCK) {
            if (instance == null) {
                instance = new AlbumRepository(new AlbumStorage(DailyPhoto.getExternalStorageDir(), DailyPhoto.getAppContext()));
            }
            return instance;
        }
    }


    /**
     * Marks the one cached album stale, whichever album the photo went into.
     */
    public void addPhoto(Album folder, File sourceFile, LocalDateTime time, String title, String description, boolean deleteSource) throws StorageNotAvailableException, IOException {
        synchronized (LOCK) {
            this.storage.addPhoto(folder, sourceFile, time, title, description, deleteSource);
            if (this.albumCache != null) {
                this.albumCache.stale = true;
            }
        }
    }

    /**
     * Only the album names change here; the album cache is left alone.
     */
    public void createAlbum(String name) throws DuplicateContentException, StorageNotAvailableException, IOException {

       synchronized (LOCK) {

           this.storage.createAlbum(name);

           //force cache update
           if (this.albumNamesCache != null)
               this.albumNamesCache.stale = true;
       }
    }

    /**
     * Clean files with temp prefix.
     */
    public void clearTempFiles() {
        synchronized (LOCK) {
            this.storage.cleanTempFiles(true);
        }
    }

    public void deletePhoto(PhotoEntry record) throws StorageNotAvailableException, IOException {
        synchronized (LOCK) {

            this.storage.deletePhoto(record);

            //force cache update
            if (this.albumCache != null)
                this.albumCache.stale = true;
        }
    }

    public File getDatabaseFile() {
        synchronized (LOCK) {
            return this.storage.getDatabase().getDatabaseFile();
        }
    }

    public String getDatabaseName() {
        synchronized (LOCK) {
            return "DailyPhoto.db";
        }
    }

    public File getRootDir() {
        synchronized (LOCK) {
            return this.storage.getRoot();
        }
    }

    /**
     * A cached album is reused only when present, not stale and of the same name, so alternating
     * between two names reloads from storage each time. A missing album surfaces as the
     * NoSuchElementException from storage, rethrown unless createIfNotExists is set.
     */
    public Album loadAlbum(String name, boolean createIfNotExists) throws StorageNotAvailableException, IOException {

        synchronized (LOCK) {
            if (this.albumCache == null || this.albumCache.stale || !this.albumCache.value.getName().equals(name)) {
                try {
                    this.albumCache = CachedValue.wrap(this.storage.loadAlbum(name));
                } catch (NoSuchElementException e) {
                    if (!createIfNotExists)
                        throw e;
                    // A newly created album is returned without being cached, so the next call
                    // loads it from storage. The album names go stale as with createAlbum.
                    if (this.albumNamesCache != null)
                        this.albumNamesCache.stale = true;
                    try {
                        return storage.createAlbum(name);
                    } catch (DuplicateContentException ex) {
                        throw new RuntimeException(e);
                    }
                }
            }
            // Callers share this Album object until the cache is replaced.
            return this.albumCache.value;
        }
    }

    public Set<String> getAlbumNames() throws StorageNotAvailableException, IOException {

        synchronized (LOCK) {
            // The same Set object is returned on every call until a write marks it stale.
            if (this.albumNamesCache == null || this.albumNamesCache.stale) {
                this.albumNamesCache = CachedValue.wrap(this.storage.listAlbumNames());
            }
            return this.albumNamesCache.value;
        }
    }

    /**
     * May be used to load the metadata: when database is not found return null
     */
    @Nullable
    public AppMetadata getMetadata() {
        synchronized (LOCK) {

            // A null read leaves the cache as it was, so this returns the previous metadata if any
            // was cached, or null when none ever was.
            if (this.metadataCache == null || this.metadataCache.stale) {
                var metadata = this.storage.getDatabase().readMetadata();
                if (metadata != null)
                    this.metadataCache = CachedValue.wrap(metadata);
            }
            return this.metadataCache != null ? this.metadataCache.value : null;
        }
    }

    /**
     * May be used to require the metadata: throws when no metadata is found
     */
    public AppMetadata requireMetadata() {
        synchronized (LOCK) {

            // Unlike getMetadata, a null read throws IllegalStateException instead of falling back
            // to a cached value.
            if (this.metadataCache == null || this.metadataCache.stale) {
                var metadata = this.storage.getDatabase().readMetadata();
                if (metadata == null)
                    throw new IllegalStateException("Metadata should not be null");
                this.metadataCache = CachedValue.wrap(metadata);
            }
            return this.metadataCache.value;
        }
    }

    public File createTempFile() throws StorageNotAvailableException, IOException {
        synchronized (LOCK) {
            return this.storage.createTempFile();
        }
    }

    /**
     * Expects folder to hold the database file at its top level and one subdirectory per album.
     * After restoring the database and deleting its copy, every directory in the root other than
     * folder itself is deleted, then the children of each album subdirectory are moved into a
     * same-named directory under the root.
     */
    public void restoreFromBackup(File folder) throws IOException {
        synchronized (LOCK) {

            File dbFile = findDatabaseFile(folder);
            if (dbFile == null)
                throw new IllegalArgumentException("Database file not found!");

            //replace db
            this.storage.getDatabase().restoreDatabase(dbFile);
            //delete db from directories
            dbFile.delete();

            //delete existing albums
            for (File album : this.storage.getRoot().listFiles()) {
                // folder may sit inside the root, and deleting it here would lose the backup
                // before its import.
                if (!album.isDirectory() || album.equals(folder))
                    continue;
                FileUtils.deleteRecursively(album);

            }

            //import albums
            for (File album : folder.listFiles()) {

                if (!album.isDirectory())
                    continue;

                File dir = new File(this.storage.getRoot(), album.getName());
                if (!dir.exists())
                    dir.mkdirs();

                for (File photo : album.listFiles()) {
                    FileUtils.moveFile(photo, new File(dir, photo.getName()));
                }
            }

            //force reload
            AlbumRepository.instance = null;
        }
    }


    @Nullable
    public PhotoEntry updatePhoto(Album folder, PhotoEntry entry, File updatedFile, LocalDateTime date, Integer order, String title, String description) throws StorageNotAvailableException, IOException {
        synchronized (LOCK) {
            // The album cache is marked stale after the storage update, and a null result is
            // returned as it is.
            var result = this.storage.updatePhoto(folder, entry, updatedFile, date, order, title, description);

            //force cache update
            if (this.albumCache != null)
                this.albumCache.stale = true;

            return result;
        }
    }

    /**
     * Version, first-use time and upgrade flag are copied from the current metadata; only reminder
     * and display settings take new values.
     */
    public AppMetadata updateMetadata(AppMetadata metadata, boolean reminderActive, @Nullable LocalTime reminderTime, @Nullable String reminderMessage, String dateFormat, Boolean use24HourTime) {
        synchronized (LOCK) {
            return this.saveMetadata(metadata.getVersion(), metadata.getFirstUse(), metadata.getFirstUpgradeDone(), reminderActive, reminderTime, reminderMessage, dateFormat, use24HourTime);
        }
    }

    public AppMetadata updateMetadataFromState(Integer version, LocalDateTime firstUse, Boolean firstUpgradeDone, ReminderSettings reminderSettings, String dateFormat, Boolean use24HourTime) {
        synchronized (LOCK) {
            // Unpacks the reminder settings into the separate arguments of saveMetadata.
            return this.saveMetadata(version, firstUse, firstUpgradeDone, reminderSettings.isEnabled(), reminderSettings.getTime(), reminderSettings.getMessage(), dateFormat, use24HourTime);
        }
    }

    /**
     * All metadata writes end here; the cache is marked stale only after the database update
     * returns.
     */
    public AppMetadata saveMetadata(Integer version, LocalDateTime firstUse, Boolean firstUpgradeDone, Boolean reminderActive, @Nullable LocalTime reminderTime, @Nullable String reminderMessage, String dateFormat, Boolean use24HourTime) {
        synchronized (LOCK) {

            var result = this.storage.getDatabase().updateMetadata(version, firstUse, firstUpgradeDone, reminderActive, reminderTime, reminderMessage, dateFormat, use24HourTime);

            //force cache update
            if (this.metadataCache != null)
                this.metadataCache.stale = true;

            return  result;
        }
    }

    /**
     * Mutable holder pairing a value with a stale flag that writers set and readers check under
     * LOCK.
     */
    private static class CachedValue<T> {

        T value;
        boolean stale;

        private CachedValue(T value) {
            this.value = value;
            this.stale = false;
        }

        protected static <T> CachedValue<T> wrap(T value) {
            return new CachedValue<T>(value);
        }

    }

}

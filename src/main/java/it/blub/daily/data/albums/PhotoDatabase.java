/*
 * Stores photo entries, grouped by album name, in an AlbumMetadata table, and app settings as a
 * single AppMetadata row, in an SQLite file named DailyPhoto.db that lives in a caller-chosen
 * directory. DatabaseDirContext redirects the helper's file lookups to that directory. Most
 * methods take the shared static lock, open the database, run one query or write, and close it
 * again, so each call starts from a fresh connection. Date-times and reminder times are kept as
 * text in two fixed formatter patterns and parsed back on read. restoreDatabase replaces the live
 * file with a backup copy and keeps the old file until the copy has succeeded.
 */
package it.blub.daily.data.albums;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.backup.model.Album;
import app.backup.model.AppMetadata;
import app.backup.model.PhotoEntry;
import app.daily.core.data.model.ReminderSettings;

import it.blub.daily.util.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

class PhotoDatabase extends SQLiteOpenHelper {

  /**
   * Every field is fixed-width and ordered from most to least significant, so with four-digit
   * years the text sorts the same way as the time it encodes, which the Timestamp DESC ordering in
   * listEntries relies on.
   */
  private static final DateTimeFormatter timestampFormat = DateTimeFormat.forPattern("yyyyMMdd-HH:mm:ss:SSS");
  /**
   * Reminder times keep only hours and minutes, so any seconds in a LocalTime are lost on a save
   * and read cycle.
   */
  private static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");
  /**
   * The lock is static, so it serializes access across all helper instances, even those pointing
   * at different directories.
   */
  private static final Object lock = new Object();

  PhotoDatabase(final File path, final Context appContext) {
    // Schema version 3; the wrapping context makes SQLiteOpenHelper resolve and open DailyPhoto.db
    // inside the given directory instead of the app's default database folder.
    super(new DatabaseDirContext(path, appContext.getApplicationContext()), "DailyPhoto.db", null, 3);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    // A fresh install runs the same three steps that an upgrade from version 1 runs, so both paths
    // end with the same version 3 schema.
    createAlbumMetadataTable(db);
    createAppMetadataTable(db);
    addAppMetadataColumns(db);
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db,
                        final int oldVersion,
                        final int newVersion) {
    synchronized (lock) {
      // Version 1 databases lack the AppMetadata table, and version 2 databases have it without
      // the DateFormat and Use24HourFormat columns; no case matches an oldVersion of 3 or higher,
      // so nothing is changed then.
      switch (oldVersion) {
        case 1:
          createAppMetadataTable(db);
          // Falls through to also add the newer columns.
        case 2:
          // Rows already in AppMetadata receive the column default, so Use24HourFormat reads back
          // as 1 (true) and DateFormat as null.
          addAppMetadataColumns(db);
          break;
      }
    }
  }

  File getDatabaseFile() {
    // Opens the database only to learn its path, which DatabaseDirContext.getDatabasePath places
    // inside the configured directory.
    return new File(getReadableDatabase().getPath());
  }

  List<PhotoEntry> listEntries(final Album album) {
    synchronized (lock) {
      final ArrayList<PhotoEntry> entries = new ArrayList<>();

      final SQLiteDatabase db = getReadableDatabase();
      Cursor c = null;
      try {
        final String[] projection = {
            "Id",
            "Timestamp",
            "AdditionalOrdering",
            "Title",
            "Description",
            "Filename",
        };
        final String selection = String.format("%s=?",
                "Album");
        // Entries are matched by album name only, so two Album objects with the same name share
        // one list.
        final String[] selectionArgs = {album.getName()};
        // Newest entries come first; entries with identical timestamps are ordered by
        // AdditionalOrdering ascending, e.g. orderings 1 and 2 at the same instant list 1 then 2.
        final String sortOrder = String.format("%s %s, %s %s",
                "Timestamp", "DESC",
                "AdditionalOrdering", "ASC");
        c = db.query(
            "AlbumMetadata",
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder);
        if (c != null && c.moveToFirst()) {
          do {
            final long id = c.getLong(c.getColumnIndex("Id"));
            // parseLocalDateTime throws if the stored text does not match timestampFormat, which
            // stops the whole listing.
            final LocalDateTime timestamp = timestampFormat.parseLocalDateTime(
                    c.getString(c.getColumnIndex("Timestamp")));
            final int ordering = c.getInt(c.getColumnIndex("AdditionalOrdering"));
            final String title = c.getString(c.getColumnIndex("Title"));
            final String description = c.getString(c.getColumnIndex("Description"));
            final String filename = c.getString(c.getColumnIndex("Filename"));
            entries.add(new PhotoEntry(
                    album, id, timestamp, ordering, title, description, filename));
          } while (c.moveToNext());
        }
      }
      finally {
        if (c != null) {
          c.close();
        }
        // Closing here means the next call through getReadableDatabase opens a new connection.
        db.close();
      }

      // An album with no rows returns an empty list, never null.
      entries.trimToSize();

      return entries;
    }
  }

  PhotoEntry insertEntry(final Album album,
                          final LocalDateTime timestamp,
                          final Integer ordering,
                          final String title,
                          final String description,
                          final String filename) {
    synchronized (lock) {
      ContentValues values = new ContentValues();
      values.put("Album", album.getName());
      values.put("Timestamp", timestampFormat.print(timestamp));
      if (ordering == null) {
        // Ordering defaults to 1.
        values.put("AdditionalOrdering", 1);
      }
      else {
        values.put("AdditionalOrdering", ordering);
      }
      values.put("Title", title);
      values.put("Description", description);
      values.put("Filename", filename);
      final SQLiteDatabase db = getWritableDatabase();
      final long newEntryId = db.insert("AlbumMetadata", null, values);
      db.close();

      // The ordering is read back from values so that a null argument yields the stored default of
      // 1 in the returned entry.
      return new PhotoEntry(album, newEntryId, timestamp, values.getAsInteger("AdditionalOrdering"), title, description, filename);
    }
  }

  PhotoEntry updateEntry(final Album album,
                          final PhotoEntry entryToUpdate,
                          final LocalDateTime timestamp,
                          final Integer ordering,
                          final String title,
                          final String description,
                          final String filename) {
    // reloadEntry also throws IllegalArgumentException when the album name differs from the
    // entry's album name.
    synchronized (lock) {
      // Make sure the entry exists before updating it.
      if (reloadEntry(album, entryToUpdate) == null) {
        // Row existence is checked by id, after reloadEntry has confirmed that the album name
        // matches the entry's album name.
        throw new NoSuchElementException("Failed to update a non existing photo entry within the database");
      }

      ContentValues values = new ContentValues();
      // Null timestamp, ordering or filename leave the stored value unchanged, while title and
      // description are always written, so passing null clears them.
      if (timestamp != null) {
        values.put("Timestamp", timestampFormat.print(timestamp));
      }
      if (ordering != null) {
        values.put("AdditionalOrdering", ordering);
      }
      if (filename != null) {
        values.put("Filename", filename);
      }
      values.put("Title", title);
      values.put("Description", description);
      final SQLiteDatabase db = getWritableDatabase();
      String selection = String.format("%s=?",
              "Id");
      String[] selectionArgs = { String.valueOf(entryToUpdate.getId()) };
      db.update(
              "AlbumMetadata",
              values,
              selection,
              selectionArgs);
      db.close();
    }

    // Re-reads the row so the caller receives the merged stored state, including fields that were
    // left unchanged.
    return reloadEntry(album, entryToUpdate);
  }

  AppMetadata updateMetadata(final Integer version,
                              final LocalDateTime firstUse,
                              final Boolean firstUpgradeDone,
                              final Boolean reminderActive,
                              final LocalTime reminderTimestamp,
                              final String reminderMessage,
                              final String dateFormat,
                              final Boolean use24HourTime) {
    synchronized (lock) {

      final ContentValues values = new ContentValues();
      // Every column is written on each call, so a null argument stores null rather than keeping
      // the previous value.
      values.put("AppVersion", version);
      values.put("FirstUse", timestampFormat.print(firstUse));
      values.put("VersionOneUpgradeDone", firstUpgradeDone);
      values.put("ReminderActive", reminderActive);
      values.put("DateFormat", dateFormat);
      values.put("Use24HourFormat", use24HourTime);
      final String reminderTime = reminderTimestamp != null ? timeFormat.print(reminderTimestamp) : null;
      values.put("ReminderTimestamp", reminderTime);
      values.put("ReminderMessage", reminderMessage);

      // readMetadata takes the same lock; Java monitors are reentrant, so this nested call does
      // not block.
      final AppMetadata previousSettings = readMetadata();

      final SQLiteDatabase db = getWritableDatabase();
      // The table is kept to a single row: the existing row is updated by its id, and a row is
      // inserted only when none exists yet.
      if (previousSettings != null) {
        final String selection = String.format("%s=?",
                "Id");
        final String[] selectionArgs = { String.valueOf(previousSettings.getId()) };
        db.update(
                "AppMetadata",
                values,
                selection,
                selectionArgs);
      }
      else {
        db.insert("AppMetadata", null, values);
      }
      db.close();

      // Reading back confirms that the write landed and turns stored booleans and times back into
      // typed values.
      final AppMetadata updatedSettings = readMetadata();
      if (updatedSettings == null) {
        throw new IllegalStateException("Updating metadata failed!");
      }

      return updatedSettings;
    }
  }

  AppMetadata readMetadata() {
    synchronized (lock) {

      AppMetadata appMetadata = null;

      final SQLiteDatabase db = getReadableDatabase();
      Cursor c = null;
      try {
        final String[] projection = {
                "Id",
                "AppVersion",
                "FirstUse",
                "VersionOneUpgradeDone",
                "ReminderActive",
                "ReminderTimestamp",
                "ReminderMessage",
                "DateFormat",
                "Use24HourFormat",
        };
        c = db.query(
                "AppMetadata",
                projection,
                null,
                null,
                null,
                null,
                null);
        // An empty table leaves appMetadata null, which updateMetadata treats as "insert the first
        // row".
        if (c != null && c.moveToFirst()) {
          final long id = c.getLong(c.getColumnIndex("Id"));
          final int version = c.getInt(c.getColumnIndex("AppVersion"));
          final LocalDateTime firstUse = timestampFormat.parseLocalDateTime(
                  c.getString(c.getColumnIndex("FirstUse")));
          // Booleans are stored as integers; any value above 0 reads as true.
          final boolean upgrade1Done = c.getInt(c.getColumnIndex("VersionOneUpgradeDone")) > 0;
          final boolean reminderActive = c.getInt(c.getColumnIndex("ReminderActive")) > 0;
          final String reminderTimeString = c.getString(c.getColumnIndex("ReminderTimestamp"));
          final LocalTime reminderTime = reminderTimeString != null ?
                  timeFormat.parseLocalTime(reminderTimeString) : null;
          final String reminderMessage = c.getString(c.getColumnIndex("ReminderMessage"));
          final ReminderSettings reminderSettings = new ReminderSettings(reminderActive, reminderTime, reminderMessage);
          final String dateFormatString = c.getString(c.getColumnIndex("DateFormat"));
          final boolean use24HourTime = c.getInt(c.getColumnIndex("Use24HourFormat")) > 0;

          appMetadata = new AppMetadata(
                  id, version, firstUse, upgrade1Done, reminderSettings, dateFormatString, use24HourTime);

          // Finding a second row is treated as a broken invariant rather than picking one.
          if (c.moveToNext()) {
            throw new IllegalStateException("Found multiple metadata entries");
          }
        }
      }
      finally {
        if (c != null) {
          c.close();
        }
        db.close();
      }

      return appMetadata;
    }
  }

  void restoreDatabase(final File backupDatabasePath) throws IOException {
    synchronized (lock) {
      // Opening and then closing makes sure the file exists and that the helper holds no open
      // connection while it is moved.
      getWritableDatabase().close();

      final File liveDatabasePath = getDatabaseFile();
      // The old copy sits next to the live file, in the same directory, under a ".old" suffix.
      final File liveTempDatabasePath = new File(liveDatabasePath.getParent(), "DailyPhoto.db.old");
      FileUtils.moveFile(liveDatabasePath, liveTempDatabasePath);

      try {
        FileUtils.copyFile(backupDatabasePath, liveDatabasePath);
        // The old copy is removed only after the backup has been fully copied into place.
        liveTempDatabasePath.delete();
      }
      catch (IOException e) {
        // On a failed copy, the original file is moved back so the app keeps its previous data,
        // and the error is passed on.
        FileUtils.moveFile(liveTempDatabasePath, liveDatabasePath);
        throw e;
      }
    }
  }

  private void createAlbumMetadataTable(final SQLiteDatabase database) {
    synchronized (lock) {
      // IF NOT EXISTS makes repeated calls harmless.
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
              "AlbumMetadata" + "(" +
              "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
              "Album" + " TEXT NOT NULL ," +
              "Timestamp" + " TEXT NOT NULL, " +
              "AdditionalOrdering" + " INTEGER NOT NULL, " +
              "Title" + " TEXT NULL, " +
              "Description" + " TEXT NULL, " +
              "Filename" + " TEXT NULL " +
              ")"
      );
    }
  }

  private void createAppMetadataTable(final SQLiteDatabase database) {
    synchronized (lock) {
      // This creates only the version 2 columns; addAppMetadataColumns must run afterwards to
      // reach the version 3 schema.
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
              "AppMetadata" + "(" +
              "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
              "AppVersion" + " INTEGER NOT NULL, " +
              "FirstUse" + " TEXT NOT NULL, " +
              "VersionOneUpgradeDone" + " INTEGER NOT NULL, " +
              "ReminderActive" + " INTEGER NOT NULL, " +
              "ReminderTimestamp" + " TEXT NULL, " +
              "ReminderMessage" + " TEXT NULL " +
              ")"
      );
    }
  }

  /**
   * ALTER TABLE ADD COLUMN fails if a column already exists, so this must run exactly once per
   * database, which the onCreate and onUpgrade paths provide.
   */
  private void addAppMetadataColumns(final SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + "AppMetadata"
            + " ADD COLUMN " + "DateFormat" + " TEXT NULL ");
    database.execSQL("ALTER TABLE " + "AppMetadata"
            + " ADD COLUMN " + "Use24HourFormat" + " INTEGER NOT NULL DEFAULT 1 ");
  }

  void deleteEntry(final PhotoEntry existingPhotoToDelete) {
    synchronized (lock) {
      final SQLiteDatabase db = getWritableDatabase();
      String selection = String.format("%s=?",
              "Id");
      String[] selectionArgs = { String.valueOf(existingPhotoToDelete.getId()) };
      // Deletion goes by id alone and does not check the album; an id with no row deletes nothing.
      db.delete("AlbumMetadata", selection, selectionArgs);
      db.close();
    }
  }

  private PhotoEntry reloadEntry(final Album album,
                                  final PhotoEntry oldValue) {
    // This check runs before the lock is taken and throws on any name mismatch, even when the row
    // exists.
    if (!album.getName().equals(oldValue.getAlbumName())) {
      throw new IllegalArgumentException(
              "Album name does not match the corresponding filed in the entry to reload");
    }

    synchronized (lock) {
      final PhotoEntry updatedEntry;

      final SQLiteDatabase db = getReadableDatabase();
      Cursor c = null;
      try {
        final String[] projection = {
                "Id",
                "Timestamp",
                "AdditionalOrdering",
                "Title",
                "Description",
                "Filename",
        };
        final String selection = String.format("%s=?",
                "Id");
        // The lookup uses only the id; the album on the result comes from the argument, not from
        // the row.
        final String[] selectionArgs = {String.valueOf(oldValue.getId())};
        c = db.query(
                "AlbumMetadata",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null);
        if (c != null && c.moveToFirst()) {
          final LocalDateTime timestamp = timestampFormat.parseLocalDateTime(
                  c.getString(c.getColumnIndex("Timestamp")));
          final int ordering = c.getInt(c.getColumnIndex("AdditionalOrdering"));
          final String title = c.getString(c.getColumnIndex("Title"));
          final String description = c.getString(c.getColumnIndex("Description"));
          final String filename = c.getString(c.getColumnIndex("Filename"));
          updatedEntry = new PhotoEntry(
                  album, oldValue.getId(), timestamp, ordering, title, description, filename);
        }
        else {
          // Null tells updateEntry that the entry no longer exists in the database.
          updatedEntry = null;
        }
      }
      finally {
        if (c != null) {
          c.close();
        }
        db.close();
      }

      return updatedEntry;
    }
  }

  /** Context that keeps the database files in the given directory. */
  static class DatabaseDirContext extends ContextWrapper {
    /**
     * Directory that holds the database file, fixed at construction.
     */
    private final File directory;

    public DatabaseDirContext(File path, Context base) {
      super(base);
      this.directory = path;
    }

    @Override
    public boolean deleteDatabase(final String name) {
      // Passes the call unchanged to the wrapped context.
      return super.deleteDatabase(name);
    }

    @Override
    public File getDatabasePath(final String dbName) {
      final File path = new File(directory, dbName);
      // Creates missing parent directories so SQLite can create the file on first open.
      if (!path.getParentFile().exists()) {
        path.getParentFile().mkdirs();
      }
      return path;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(final String name, final int mode, final SQLiteDatabase.CursorFactory factory) {
      // The mode argument is ignored; the file is opened at the redirected path.
      return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(final String name, final int mode, final SQLiteDatabase.CursorFactory factory, final DatabaseErrorHandler errorHandler) {
      // Forwards the error handler, opening by the path string of the redirected file.
      return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
  }
}

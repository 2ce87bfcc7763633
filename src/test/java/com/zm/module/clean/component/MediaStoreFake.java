/*
 * Stands in for the system media store under Robolectric. install creates an in-memory SQLite
 * table and registers this provider for the "media" authority. put writes a real zero-filled file
 * under external storage and adds its row. Provider queries, deletes and updates all reach that
 * one table, narrowed by media_type from the uri's second path segment. install must run before
 * put or rows, because db is set there.
 */
package com.zm.module.clean.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.Robolectric;

/**
 * MediaStore for the tests (Robolectric has none): one SQLite table of files behind the "media"
 * authority, read through the images, video, audio and files uris as the system's is.
 */
public final class MediaStoreFake extends ContentProvider {
  /**
   * These match the media_type numbers that where() filters on.
   */
  public static final int IMAGE = 1, AUDIO = 2, VIDEO = 3, OTHER = 0;
  /**
   * Static, so the static helpers and the provider instance that Robolectric creates share one
   * table; each install replaces it.
   */
  private static SQLiteDatabase db;

  public static void install() {
    // A null path gives an in-memory database, so no rows carry over between tests.
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, date_modified INTEGER,"
        + " media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER, artist TEXT, title TEXT)");
    Robolectric.setupContentProvider(MediaStoreFake.class, "media");
  }

  /** Writes [size] bytes at [path] (under the storage root) and adds its row; [extra] are column/value pairs. */
  public static File put(String path, int size, int mediaType, long modifiedSeconds, Object... extra) throws IOException {
    File f = new File(Environment.getExternalStorageDirectory(), path);
    // Creates nested folders such as Pictures/Screenshots so the stream can open.
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) {
      // The file length equals the _size stored below.
      out.write(new byte[size]);
    }
    ContentValues v = new ContentValues();
    v.put("_data", f.getAbsolutePath());
    v.put("_size", size);
    v.put("date_modified", modifiedSeconds);
    v.put("media_type", mediaType);
    v.put("title", f.getName());
    // Files in one folder share this hash of the lower-cased parent path; the display name is the
    // folder's own name, for example Screenshots.
    v.put("bucket_id", String.valueOf(f.getParent().toLowerCase().hashCode()));
    v.put("bucket_display_name", f.getParentFile().getName());
    // extra is read in key/value pairs with values stored as strings; an odd count throws on the
    // last key.
    for (int i = 0; i < extra.length; i += 2) v.put((String) extra[i], String.valueOf(extra[i + 1]));
    db.insert("files", null, v);
    return f;
  }

  /** The number of rows whose path is [f]'s. */
  public static int rows(File f) {
    try (Cursor c = db.rawQuery("SELECT * FROM files WHERE _data = ?", new String[] {f.getAbsolutePath()})) {
      return c.getCount();
    }
  }

  private static String where(Uri uri, String selection) {
    String type = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "file";
    String media = type.equals("images") ? "media_type = 1" : type.equals("audio") ? "media_type = 2"
        : type.equals("video") ? "media_type = 3" : "1";
    // The caller's selection is parenthesised so that an OR inside it cannot escape the added AND.
    return selection == null ? media : "(" + selection + ") AND " + media;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return db.delete("files", where(uri, selection), args);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // media_type comes from the values, not the uri; the new row id is appended to the uri.
    return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return db.update("files", values, where(uri, selection), args);
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }
}

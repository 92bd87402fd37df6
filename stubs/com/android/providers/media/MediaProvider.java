// Stand-in for the phone's media provider (MediaStore, authority "media"), which Robolectric does not have.
// Rows live in SQLite, the bytes in files under the app's files dir; tests register it with
// Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
  private SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    db = getContext().openOrCreateDatabase("media.db", 0, null);
    db.execSQL("CREATE TABLE IF NOT EXISTS files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT,"
        + " _display_name TEXT, mime_type TEXT, relative_path TEXT, is_notification INTEGER, is_music INTEGER,"
        + " _size INTEGER DEFAULT 0)");
    return true;
  }

  /** The collection a uri names ("audio/media", "downloads" ...); the volume and a row id are left out. */
  private static String collection(Uri uri) {
    List<String> s = uri.getPathSegments();
    int end = s.size();
    if (end > 1 && TextUtils.isDigitsOnly(s.get(end - 1))) end--;
    return TextUtils.join("/", s.subList(1, end));
  }

  private static boolean isItem(Uri uri) {
    return TextUtils.isDigitsOnly(uri.getLastPathSegment());
  }

  /** The caller's selection as given, narrowed to the uri's collection and row. */
  private static String where(Uri uri, String selection) {
    String w = "collection=?" + (isItem(uri) ? " AND _id=?" : "");
    return selection == null ? w : w + " AND (" + selection + ")";
  }

  private static String[] args(Uri uri, String[] selectionArgs) {
    List<String> a = new ArrayList<>();
    a.add(collection(uri));
    if (isItem(uri)) a.add(uri.getLastPathSegment());
    if (selectionArgs != null) a.addAll(Arrays.asList(selectionArgs));
    return a.toArray(new String[0]);
  }

  /** The ids of the rows the uri and the caller's selection name. */
  private List<Long> ids(String where, String[] args) {
    List<Long> ids = new ArrayList<>();
    try (Cursor c = db.query("files", new String[]{"_id"}, where, args, null, null, null)) {
      while (c.moveToNext()) ids.add(c.getLong(0));
    }
    return ids;
  }

  private File file(long id) {
    return new File(getContext().getFilesDir(), "media/" + id);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    ContentValues v = new ContentValues(values);
    v.put("collection", collection(uri));
    long id = db.insert("files", null, v);
    return id < 0 ? null : ContentUris.withAppendedId(uri, id);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    String w = where(uri, selection);
    String[] a = args(uri, selectionArgs);
    // _size follows what has been written to each row's file so far
    for (long id : ids(w, a)) db.execSQL("UPDATE files SET _size=? WHERE _id=?", new Object[]{file(id).length(), id});
    return db.query("files", projection, w, a, null, null, sortOrder);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    String w = where(uri, selection);
    String[] a = args(uri, selectionArgs);
    for (long id : ids(w, a)) file(id).delete();
    return db.delete("files", w, a);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
  }

  @Override
  public String getType(Uri uri) {
    try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
      return isItem(uri) && c.moveToFirst() ? c.getString(0) : null;
    }
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    if (!isItem(uri) || ids(where(uri, null), args(uri, null)).isEmpty()) throw new FileNotFoundException(uri.toString());
    File f = file(ContentUris.parseId(uri));
    f.getParentFile().mkdirs();
    return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
  }
}

/*
 * Stand-in for Android's media provider (authority MediaStore.AUTHORITY), which Robolectric does
 * not have; the example and the tests register it, the app's manifest does not. Rows of every
 * volume's files collection live in one SQLite table, the bytes in the files that _data names
 * (by default the relative path and display name under external storage). A delete request, as
 * MediaStore.createDeleteRequest sends it, answers with a PendingIntent for the consent screen;
 * answerDeleteRequest plays the user on that screen.
 */
package media;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public final class MediaProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;
    /** The URIs that the last delete request asks to delete. */
    private final List<Uri> deleteRequest = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " mime_type TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0, _data TEXT,"
                + " date_added INTEGER, _size INTEGER DEFAULT 0)");
        return true;
    }

    /** content://media/<volume>/file selects by the selection given; .../file/<id> adds the id. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 3) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 3) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(List.of(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        if (!row.containsKey("_data")) {
            row.put("_data", new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path") + row.getAsString("_display_name")).getPath());
        }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    /** Sets the values given, then each row's size from its file. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("files", values, where(uri, selection), whereArgs(uri, selectionArgs));
        try (Cursor cursor = query(uri, new String[]{"_id", "_data"}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                ContentValues size = new ContentValues();
                size.put("_size", new File(cursor.getString(1)).length());
                db.update("files", size, "_id = ?", new String[]{cursor.getString(0)});
            }
        }
        return count;
    }

    /** Deletes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            file = new File(cursor.getString(0));
        }
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** MediaStore.createDeleteRequest: remembers the URIs and answers the consent screen's PendingIntent. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return super.call(method, arg, extras);
        }
        ClipData uris = extras.getParcelable("clip_data");
        deleteRequest.clear();
        for (int index = 0; index < uris.getItemCount(); index++) {
            deleteRequest.add(uris.getItemAt(index).getUri());
        }
        Bundle reply = new Bundle();
        reply.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                new Intent("media.DELETE_REQUEST"), PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    /** The user's answer on the consent screen: allowed, the asked URIs are deleted. Gives the screen's result code. */
    public int answerDeleteRequest(boolean allow) {
        if (allow) {
            for (Uri uri : deleteRequest) {
                delete(uri, null, null);
            }
        }
        deleteRequest.clear();
        return allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }
}

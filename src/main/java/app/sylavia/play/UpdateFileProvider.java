/*
 * Serves the update files of the app's cache, read only, to the system installer that installApk
 * starts: content://app.sylavia.play.updates/<file name>.
 */
package app.sylavia.play;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public final class UpdateFileProvider extends ContentProvider {
    public static final String AUTHORITY = "app.sylavia.play.updates";

    static Uri uriFor(File apk) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(apk.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The last path segment is looked up inside the updates folder of the app's cache.
        File apk = new File(new File(getContext().getCacheDir(), "updates"), uri.getLastPathSegment());
        // Anything that is not an existing file ending in .apk is answered as not found.
        if (!apk.isFile() || !apk.getName().endsWith(".apk")) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries give no cursor; the file is served only through openFile.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, update and delete all throw, so the provider can only hand out files.
        throw new UnsupportedOperationException("Update files are read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update files are read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update files are read only");
    }
}

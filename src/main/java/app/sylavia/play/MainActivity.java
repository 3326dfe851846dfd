/*
 * The app's start. It creates the one GalleryStore and three MainMethodHandler objects, one for
 * each method channel, and keeps the state they share: the time the user last left, the save that
 * waits for the storage permission, the delete that waits for the user's consent and the update
 * install that waits until installs are allowed.
 */
package app.sylavia.play;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import app.creation.BackgroundTask;
import app.creation.GalleryStore;
import app.creation.MainMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class MainActivity extends Activity {
    public final int permissionRequestCode = 1001;
    public final int deleteRequestCode = 1002;

    /** When the user last left the app, taken once by takeUserLeaveAt. */
    public Long lastLeaveTime;
    /** The save call that waits for the storage permission. */
    public MethodCall pendingPermissionCall;
    /** The result of that save call. */
    public MethodChannel.Result pendingPermissionResult;
    /** The update file to install once installs are allowed. */
    public String pendingInstallPath;
    /** The delete that waits for the user's consent: its result, the ids already deleted and those asked for. */
    public MethodChannel.Result pendingDeleteResult;
    public List<String> pendingDeleted;
    public List<String> pendingProtected;

    private GalleryStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = new GalleryStore(this);
        MethodChannel.setMethodCallHandler("app.sylavia.play/window", new MainMethodHandler(this, 0));
        MethodChannel.setMethodCallHandler("app.sylavia.play/gallery", new MainMethodHandler(this, 1));
        MethodChannel.setMethodCallHandler("app.sylavia.play/update", new MainMethodHandler(this, 2));
    }

    public GalleryStore getGalleryStore() {
        return store;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        lastLeaveTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingInstallPath != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls())) {
            File apk = validatedUpdateFile(pendingInstallPath);
            pendingInstallPath = null;
            if (apk != null) {
                installApk(apk);
            }
        }
    }

    public boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether media of other apps may be read: any READ_MEDIA_* from Android 13, before it READ_EXTERNAL_STORAGE. */
    public boolean hasMediaPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return hasPermission(Manifest.permission.READ_MEDIA_IMAGES)
                    || hasPermission(Manifest.permission.READ_MEDIA_VIDEO)
                    || hasPermission(Manifest.permission.READ_MEDIA_AUDIO);
        }
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Media rows named as creations, of every user, each as the store's asset record under "items". */
    public Map<String, Object> queryGalleryItems() {
        Uri files = MediaStore.Files.getContentUri(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.VOLUME_EXTERNAL_PRIMARY : "external");
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.SIZE
        };
        List<Map<String, Object>> items = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(files, projection,
                MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?", new String[]{"sylavia-play_%"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                Matcher matcher = store.assetNamePattern.toPattern().matcher(name);
                String mime = cursor.getString(2);
                Map<String, Object> item = !matcher.matches() ? null : store.buildAssetInfo(matcher.group(1), name,
                        mime == null ? "" : mime, ContentUris.withAppendedId(files, cursor.getLong(0)),
                        cursor.getLong(3) * 1000, cursor.getLong(4));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "ok");
        reply.put("items", items);
        return reply;
    }

    /** The file when path names an existing .apk in the updates folder of the app's cache, else null. */
    public File validatedUpdateFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            File file = new File(path).getCanonicalFile();
            File updates = new File(getCacheDir(), "updates").getCanonicalFile();
            return file.isFile() && file.getName().endsWith(".apk") && updates.equals(file.getParentFile())
                    ? file : null;
        } catch (IOException error) {
            return null;
        }
    }

    /** Starts the system installer with the update file, served by UpdateFileProvider. */
    public void installApk(File apk) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(UpdateFileProvider.uriFor(apk), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != permissionRequestCode || pendingPermissionResult == null) {
            return;
        }
        MethodCall call = pendingPermissionCall;
        MethodChannel.Result result = pendingPermissionResult;
        pendingPermissionCall = null;
        pendingPermissionResult = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new Thread(new BackgroundTask(call, result, this, 0)).start();
        } else {
            result.error("GALLERY_ERROR", "Storage permission denied", null);
        }
    }

    /** Answers the delete that waited for consent: the ids deleted before, and when allowed the ones asked for. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != deleteRequestCode || pendingDeleteResult == null) {
            return;
        }
        MethodChannel.Result result = pendingDeleteResult;
        List<String> answer = new ArrayList<>(pendingDeleted);
        if (resultCode == RESULT_OK) {
            for (String id : pendingProtected) {
                if (!answer.contains(id)) {
                    answer.add(id);
                }
            }
        }
        pendingDeleteResult = null;
        pendingDeleted = null;
        pendingProtected = null;
        result.success(answer);
    }
}

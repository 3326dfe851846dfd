/*
 * Routes each method call by the kind chosen at construction. Kind 0 adds or clears FLAG_SECURE
 * and hands out the activity's last leave time. Kind 1 toggles FLAG_KEEP_SCREEN_ON and starts a
 * BackgroundTask thread for every other gallery call. Any other kind reports the app's version
 * code or starts an update install. All state it reads or writes lives on the shared MainActivity:
 * lastLeaveTime, the pending permission call and result, and the pending install path.
 */
package app.creation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import app.sylavia.play.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Answers method calls from the Dart side. {@link #kind} selects which channel this
 * handler serves: 0 for window security and leave time, 1 for screen and gallery
 * calls, any other value for app version and update installs.
 */
public final class MainMethodHandler implements MethodChannel.MethodCallHandler {
    /**
     * Fixed at construction; every onMethodCall switches on it, so one instance serves a single
     * channel for its whole life.
     */
    public final int kind;
    public final MainActivity activity;

    public MainMethodHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Throws NameNotFoundException only from the versionCode lookup, which sits outside any try,
     * so that failure leaves the method instead of reaching result.
     */
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) throws PackageManager.NameNotFoundException {
        switch (kind) {
            case 0:
                {
                    String method = call.method;
                    if (method.equals("setSecure")) {
                        // The enabled argument decides between adding and clearing the flag;
                        // anything Intrinsics.areEqual does not match against Boolean.TRUE, including a missing
                        // argument, clears it.
                        if (Intrinsics.areEqual(call.argument("enabled"), Boolean.TRUE)) {
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        } else {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        }
                        result.success(null);
                    } else if (method.equals("takeUserLeaveAt")) {
                        // Reading and then nulling makes the leave time one-shot: a second call
                        // returns null until the activity stores a new time.
                        Long leaveAt = activity.lastLeaveTime;
                        activity.lastLeaveTime = null;
                        result.success(leaveAt);
                    } else {
                        result.notImplemented();
                    }
                    return;
                }
            case 1:
                {
                    String method = call.method;
                    if (method.equals("keepScreenOn")) {
                        if (Intrinsics.areEqual(call.argument("enabled"), Boolean.TRUE)) {
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        result.success(null);
                    } else {
                        // Before Android 10, saving without a chosen folder needs the storage permission.
                        if (method.equals("save") && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            GalleryStore store = activity.getGalleryStore();
                            String userId = (String) call.argument("userId");
                            // A missing userId is looked up as the empty string, so getTreeUri
                            // never receives null here.
                            String folderUserId = userId == null ? "" : userId;
                            if (store.getTreeUri(folderUserId) == null
                                    && !activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // The call and its result are kept on the activity and this method
                                // returns without answering, so the reply waits for the permission
                                // outcome.
                                activity.pendingPermissionCall = call;
                                activity.pendingPermissionResult = result;
                                activity.requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        activity.permissionRequestCode);
                                return;
                            }
                        }
                        // Every other gallery method, including save once a folder or permission
                        // exists, runs on a new thread; BackgroundTask kind 0 casts these
                        // arguments back as call, result and activity.
                        new Thread(new BackgroundTask(call, result, activity, 0)).start();
                    }
                    return;
                }
            default:
                {
                    String method = call.method;
                    if (method.equals("versionCode")) {
                        PackageInfo packageInfo =
                                activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                        // getLongVersionCode exists from API 28; older devices give the int
                        // versionCode widened to long, so both paths reply with a Long.
                        Long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode()
                                : (long) packageInfo.versionCode;
                        result.success(versionCode);
                    } else if (method.equals("installApk")) {
                        String path = (String) call.argument("path");
                        try {
                            // A null return means validatedUpdateFile rejected the path, which is
                            // reported as INVALID_APK without throwing.
                            File apk = activity.validatedUpdateFile(path);
                            if (apk == null) {
                                result.error("INVALID_APK", "Update file is unavailable.", null);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    && !activity.getPackageManager().canRequestPackageInstalls()) {
                                // Remember the file so the install can continue once the user allows it.
                                activity.pendingInstallPath = apk.getAbsolutePath();
                                try {
                                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                            Uri.parse("package:" + activity.getPackageName())));
                                    // FALSE means the install has not started because the settings
                                    // screen was opened instead; TRUE below means installApk was
                                    // called.
                                    result.success(Boolean.FALSE);
                                } catch (Exception error) {
                                    // Clears the path so no install stays pending when the
                                    // settings screen could not open; the rethrow lands in the
                                    // outer catch and becomes INSTALL_ERROR.
                                    activity.pendingInstallPath = null;
                                    throw error;
                                }
                            } else {
                                activity.installApk(apk);
                                result.success(Boolean.TRUE);
                            }
                        } catch (Exception error) {
                            String message = error.getMessage();
                            // An exception without a message gets a fixed text, so the error
                            // message sent with INSTALL_ERROR is never null.
                            String errorMessage = message == null ? "Could not open the update installer." : message;
                            result.error("INSTALL_ERROR", errorMessage, null);
                        }
                    } else {
                        result.notImplemented();
                    }
                    return;
                }
        }
    }
}

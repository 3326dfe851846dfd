/*
 * Runs a UI-thread task chosen by kind. Kind 22 opens the app's details settings screen for the
 * activity in first, then answers the result in second; a failure to open it answers
 * GALLERY_ERROR.
 */
package b;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import io.flutter.plugin.common.MethodChannel;

public final class OpenSettingsTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public OpenSettingsTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 22:
                {
                    Activity activity = (Activity) first;
                    MethodChannel.Result result = (MethodChannel.Result) second;
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())));
                        result.success(null);
                    } catch (Exception error) {
                        String message = error.getMessage();
                        result.error("GALLERY_ERROR", message == null ? "Could not open settings" : message, null);
                    }
                    return;
                }
        }
    }
}

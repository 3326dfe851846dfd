/*
 * Runs a UI-thread task chosen by kind. Kind 4 deletes media items that need the user's consent:
 * from Android 11 it asks for it with MediaStore.createDeleteRequest and leaves the result waiting
 * on MainActivity, whose onActivityResult answers; before, it deletes them directly and answers
 * with every id deleted. A failure answers GALLERY_ERROR.
 */
package b6;

import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.sylavia.play.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class DeleteRequestTask implements Runnable {
    public final MainActivity activity;
    /** Pairs of asset id and media URI. */
    public final List<Pair<String, Uri>> items;
    public final MethodChannel.Result result;
    /** Ids deleted before, answered first. */
    public final List<String> deleted;
    public final int kind;

    public DeleteRequestTask(MainActivity activity, List<Pair<String, Uri>> items, MethodChannel.Result result, List<String> deleted, int kind) {
        this.activity = activity;
        this.items = items;
        this.result = result;
        this.deleted = deleted;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                {
                    try {
                        List<String> ids = new ArrayList<>();
                        List<Uri> uris = new ArrayList<>();
                        for (Pair<String, Uri> item : items) {
                            ids.add(item.getFirst());
                            uris.add(item.getSecond());
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            activity.pendingDeleteResult = result;
                            activity.pendingDeleted = deleted;
                            activity.pendingProtected = ids;
                            activity.startIntentSenderForResult(
                                    MediaStore.createDeleteRequest(activity.getContentResolver(), uris)
                                            .getIntentSender(),
                                    activity.deleteRequestCode, null, 0, 0, 0);
                            return;
                        }
                        List<String> answer = new ArrayList<>(deleted);
                        for (int index = 0; index < uris.size(); index++) {
                            if (activity.getContentResolver().delete(uris.get(index), null, null) > 0) {
                                answer.add(ids.get(index));
                            }
                        }
                        result.success(answer);
                    } catch (Exception error) {
                        activity.pendingDeleteResult = null;
                        String message = error.getMessage();
                        result.error("GALLERY_ERROR", message == null ? "Could not delete creations" : message, null);
                    }
                    return;
                }
        }
    }
}

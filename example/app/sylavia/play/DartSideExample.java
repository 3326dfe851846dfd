/*
 * The example: starts MainActivity under Robolectric, plays the Dart side through the app's
 * channels and prints each reply. Run by the README's start command.
 */
package app.sylavia.play;

import static app.sylavia.play.DartSide.GALLERY;
import static app.sylavia.play.DartSide.UPDATE;
import static app.sylavia.play.DartSide.WINDOW;

import android.Manifest;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import media.MediaProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
    /**
     * Prints through Reply.toString, so a byte array shows as its numbers and an error as its code
     * and message.
     */
    private static void print(String what, DartSide.Reply reply) {
        System.out.println(what + " -> " + reply);
    }

    @Test
    public void playTheDartSide() throws Exception {
        // Registers MediaProviderStandIn under MediaStore.AUTHORITY first, so the gallery calls
        // below write to and query it.
        MediaProviderStandIn media = DartSide.registerMediaStore();
        // setup() runs onCreate, which creates the GalleryStore and registers the handlers of the
        // three channels used here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // With READ_MEDIA_IMAGES granted, hasMediaPermission is true, so list may also read
        // matching media rows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        print("window setSecure true", DartSide.call(WINDOW, "setSecure", "enabled", true));
        // userLeaving() calls onUserLeaveHint, which stores the current time in lastLeaveTime for
        // takeUserLeaveAt.
        controller.pause().userLeaving();
        print("window takeUserLeaveAt", DartSide.call(WINDOW, "takeUserLeaveAt"));
        // lastLeaveTime is taken once, so this second call shows the reply after it is gone.
        print("window takeUserLeaveAt again", DartSide.call(WINDOW, "takeUserLeaveAt"));
        controller.resume();
        print("gallery keepScreenOn true", DartSide.call(GALLERY, "keepScreenOn", "enabled", true));

        // The same bytes are saved again below for u1/a1, so the repeat can be compared with the
        // first save.
        byte[] picture = "picture one".getBytes(StandardCharsets.UTF_8);
        // No mimeType is passed here; the label names image/png for it. The reply value is the
        // item's URI string, which read uses below.
        DartSide.Reply first = DartSide.call(GALLERY, "save", "userId", "u1", "jobId", "j1", "assetId", "a1", "bytes", picture);
        print("gallery save u1/a1 image/png", first);
        print("gallery save u1/a2 audio/mpeg", DartSide.call(GALLERY, "save", "userId", "u1", "jobId", "j1",
                "assetId", "a2", "mimeType", "audio/mpeg", "bytes", "sound two".getBytes(StandardCharsets.UTF_8)));
        print("gallery save u2/b1 video/mp4", DartSide.call(GALLERY, "save", "userId", "u2", "jobId", "j9",
                "assetId", "b1", "mimeType", "video/mp4", "bytes", "film".getBytes(StandardCharsets.UTF_8)));
        print("gallery save u1/a1 again", DartSide.call(GALLERY, "save", "userId", "u1", "jobId", "j1", "assetId", "a1", "bytes", picture));
        // Without bytes the save is answered with an error, as is the next one with an empty
        // userId.
        print("gallery save without bytes", DartSide.call(GALLERY, "save", "userId", "u1", "jobId", "j1", "assetId", "a3"));
        print("gallery save with an empty userId", DartSide.call(GALLERY, "save", "userId", "", "jobId", "j1", "assetId", "a3", "bytes", picture));

        DartSide.Reply list = DartSide.call(GALLERY, "list", "userId", "u1");
        // The list reply's value is a map whose "items" entry is a list of maps, one per asset,
        // hence the casts.
        for (Object item : (List<?>) ((Map<?, ?>) list.value).get("items")) {
            Map<?, ?> row = (Map<?, ?>) item;
            System.out.println("gallery list u1 item -> " + row.get("assetId") + " " + row.get("mimeType") + " "
                    + row.get("byteSize") + " bytes " + row.get("uri"));
        }
        DartSide.Reply read = DartSide.call(GALLERY, "read", "uri", first.value);
        System.out.println("gallery read " + first.value + " -> " + new String((byte[]) read.value, StandardCharsets.UTF_8));
        print("gallery location u1", DartSide.call(GALLERY, "location", "userId", "u1"));

        DartSide.Reply delete = new DartSide.Reply();
        // Sent by hand rather than through call, since the reply stays empty until the user
        // answers the consent screen.
        MethodChannel.invokeMethod(GALLERY, new MethodCall("delete", Map.of("userId", "u1", "assetIds", List.of("a2"))), delete);
        // Runs the main queue so the delete request is started; with no reply before consent, this
        // waits out the ten-second limit.
        DartSide.waitFor(delete);
        System.out.println("gallery delete u1 [a2] -> asks the user's consent");
        // answerConsent passes the provider's answer to onActivityResult, which answers the
        // waiting delete with the ids allowed.
        DartSide.answerConsent(activity, media, true);
        print("gallery delete u1 [a2] allowed", DartSide.waitFor(delete));
        print("gallery list u1 after delete", DartSide.call(GALLERY, "list", "userId", "u1"));
        print("gallery openSettings", DartSide.call(GALLERY, "openSettings"));
        // openSettings started the settings intent, whose data is package: followed by the app's
        // package name.
        System.out.println("  started: " + shadowOf(activity).getNextStartedActivity().getData());

        print("update versionCode", DartSide.call(UPDATE, "versionCode"));
        // validatedUpdateFile accepts only an existing .apk directly inside the updates folder of
        // the app's cache, which /tmp/other.apk is not.
        print("update installApk outside the updates folder", DartSide.call(UPDATE, "installApk", "path", "/tmp/other.apk"));
        print("update unknown method", DartSide.call(UPDATE, "reboot"));
    }
}

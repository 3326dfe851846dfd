/*
 * Plays the Dart side of the app under Robolectric: sends a method call through a channel and
 * waits for its reply, running the main thread's queue meanwhile, since gallery calls answer from
 * a worker thread or the UI thread.
 */
package app.sylavia.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.MediaStore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import media.MediaProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public final class DartSide {
    public static final String WINDOW = "app.sylavia.play/window";
    public static final String GALLERY = "app.sylavia.play/gallery";
    public static final String UPDATE = "app.sylavia.play/update";

    /** One call's reply: kind is "success", "error" or "notImplemented", or null while none came. */
    public static final class Reply implements MethodChannel.Result {
        public volatile String kind;
        public Object value;
        public String code;
        public String message;

        @Override
        public void success(Object value) {
            this.value = value;
            kind = "success";
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            if ("error".equals(kind)) {
                return "error " + code + ": " + message;
            }
            return "success".equals(kind)
                    ? "success " + (value instanceof byte[] ? Arrays.toString((byte[]) value) : value) : kind;
        }
    }

    /** Registers the media provider stand-in under MediaStore.AUTHORITY. */
    public static MediaProviderStandIn registerMediaStore() {
        return Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
    }

    /** Sends method with the arguments given as name, value, ... and waits up to ten seconds for its reply. */
    public static Reply call(String channel, String method, Object... arguments) throws InterruptedException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int index = 0; index < arguments.length; index += 2) {
            map.put((String) arguments[index], arguments[index + 1]);
        }
        Reply reply = new Reply();
        MethodChannel.invokeMethod(channel, new MethodCall(method, map), reply);
        return waitFor(reply);
    }

    public static Reply waitFor(Reply reply) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (reply.kind == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The user answers the consent screen that the activity started for its delete request. */
    public static void answerConsent(Activity activity, MediaProviderStandIn media, boolean allow) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, media.answerDeleteRequest(allow), null);
    }
}

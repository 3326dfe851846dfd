/*
 * Stand-in for Flutter's method channels, with the engine's routing kept here: the app sets a
 * handler under a channel name, and the Dart side's calls on that name reach it. A call on a name
 * with no handler is not implemented, and an exception out of a handler becomes an error reply.
 */
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MethodChannel {
    private static final Map<String, MethodCallHandler> handlers = new ConcurrentHashMap<>();

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result) throws Exception;
    }

    public interface Result {
        void success(Object value);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    public static void setMethodCallHandler(String name, MethodCallHandler handler) {
        handlers.put(name, handler);
    }

    public static void invokeMethod(String name, MethodCall call, Result result) {
        MethodCallHandler handler = handlers.get(name);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (Exception error) {
            result.error("error", error.getMessage(), null);
        }
    }
}

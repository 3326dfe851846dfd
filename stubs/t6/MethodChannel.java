/*
 * Stand-in for Flutter's method channels: the app sets a handler under a channel name, and the
 * Dart side's calls on that name reach it. A call on a name with no handler is not implemented,
 * and an exception out of a handler becomes an error reply.
 */
package t6;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MethodChannel {
    private static final Map<String, q_2> handlers = new ConcurrentHashMap<>();

    public static void setMethodCallHandler(String name, q_2 handler) {
        handlers.put(name, handler);
    }

    public static void invokeMethod(String name, p_2 call, r_2 result) {
        q_2 handler = handlers.get(name);
        if (handler == null) {
            result.a();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (Exception error) {
            result.b("error", error.getMessage(), null);
        }
    }
}

/* Stand-in for a renamed library helper: closes a resource after a failure, keeping that failure. */
package a;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class a_2 {
    public static void e(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}

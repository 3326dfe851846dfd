/* Stand-in for a renamed library helper: null-safe equality, handed on to kotlin-stdlib. */
package u7;

import kotlin.jvm.internal.Intrinsics;

public final class h_2 {
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}

/* Stand-in for a renamed library helper: a list view of an array, handed on to kotlin-stdlib. */
package i7;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class j_2 {
    public static <T> List<T> n0(T[] elements) {
        return ArraysKt.asList(elements);
    }
}

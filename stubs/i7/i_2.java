/* Stand-in for renamed library collection helpers, handed on to kotlin-stdlib. */
package i7;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class i_2 {
    /** A list of the elements in iteration order. */
    public static <T> List<T> w0(Iterable<? extends T> elements) {
        return CollectionsKt.toList(elements);
    }

    /** A set of the elements, in first-seen order. */
    public static <T> Set<T> x0(Iterable<? extends T> elements) {
        return CollectionsKt.toSet(elements);
    }
}

/* Stand-in for a renamed library helper: a collection's size, or 10 for other iterables. */
package i7;

import java.util.Collection;

public final class k_2 {
    public static int o0(Iterable<?> elements) {
        return elements instanceof Collection ? ((Collection<?>) elements).size() : 10;
    }
}

/* Stand-in for a renamed library class: the shared empty list. */
package i7;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class q_2 {
    public static final List l = CollectionsKt.emptyList();
}

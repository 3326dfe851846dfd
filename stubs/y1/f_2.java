/* Stand-in for a renamed library class: an entry whose e pairs a key with its state. */
package y1;

import kotlin.Pair;

public final class f_2 {
    public final Pair<Object, q_2> e;

    public f_2(Pair<Object, q_2> e) {
        this.e = e;
    }
}

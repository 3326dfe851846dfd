/* Stand-in for a renamed library class: an entry whose e pairs a key with its state. */
package y1;

import h7.b_2;

public final class f_2 {
    public final b_2<Object, q_2> e;

    public f_2(b_2<Object, q_2> e) {
        this.e = e;
    }
}

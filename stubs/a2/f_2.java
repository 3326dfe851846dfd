/* Stand-in for a renamed library class: a task chosen by kind; kind 19 tells a release listener. */
package a2;

import i1.n_2;

public final class f_2 implements Runnable {
    public final int kind;
    public final Object first;

    public f_2(int kind, Object first) {
        this.kind = kind;
        this.first = first;
    }

    @Override
    public void run() {
        if (kind == 19) {
            ((n_2) first).a();
        }
    }
}

/* Stand-in for a renamed library class: a source whose state (c) holds the tracker. */
package m1;

public final class p0_2 {
    public final n1.d_2 c;

    public p0_2(n1.d_2 state) {
        this.c = state;
    }
}

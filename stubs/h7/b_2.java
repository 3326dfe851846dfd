/* Stand-in for a renamed library class: an immutable pair, first value in l, second in m. */
package h7;

public final class b_2<A, B> {
    public final A l;
    public final B m;

    public b_2(A l, B m) {
        this.l = l;
        this.m = m;
    }
}

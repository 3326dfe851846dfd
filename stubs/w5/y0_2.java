/* Stand-in for a renamed library class: the plain unchangeable list that builders make. */
package w5;

public final class y0_2 extends i0_2 {
    y0_2(Object[] items) {
        super(items);
    }
}

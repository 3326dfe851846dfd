/* Stand-in for a renamed library class: a list builder; f() builds an unchangeable copy. */
package w5;

public final class f0_2 {
    private final Object[] items;

    public f0_2(Object... items) {
        this.items = items;
    }

    public y0_2 f() {
        return new y0_2(items.clone());
    }
}

/* Stand-in for a renamed library class: an unchangeable list. */
package w5;

import java.util.AbstractList;
import java.util.Collection;

public class i0_2 extends AbstractList<Object> {
    private final Object[] items;

    i0_2(Object[] items) {
        this.items = items;
    }

    /** The elements as an unchangeable list; a list that is one already is kept. */
    public static i0_2 j(Collection<?> elements) {
        return elements instanceof i0_2 ? (i0_2) elements : new y0_2(elements.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}

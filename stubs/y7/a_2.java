/* Stand-in for a renamed library class: steps through the integers from first to last. */
package y7;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class a_2 implements Iterator<Integer> {
    private int next;
    private final int last;

    public a_2(int first, int last) {
        this.next = first;
        this.last = last;
    }

    @Override
    public boolean hasNext() {
        return next <= last;
    }

    public int nextInt() {
        if (next > last) {
            throw new NoSuchElementException();
        }
        return next++;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}

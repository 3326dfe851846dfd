/* Stand-in for a renamed library class: the integers from first to last, both included. */
package y7;

public final class b_2 implements Iterable<Integer> {
    private final int first;
    private final int last;

    public b_2(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public a_2 iterator() {
        return new a_2(first, last);
    }
}

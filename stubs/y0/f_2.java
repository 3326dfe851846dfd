/* Stand-in for a renamed library class: an effect of an operation, reached through its info c. */
package y0;

public final class f_2 {
    public final g_2 c;

    public f_2(w0_2 operation) {
        this.c = new g_2(operation);
        operation.effects.add(this);
    }
}

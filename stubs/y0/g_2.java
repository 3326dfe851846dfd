/* Stand-in for a renamed library class: an effect's info, whose a is the operation it belongs to. */
package y0;

public final class g_2 {
    public final Object a;

    public g_2(Object operation) {
        this.a = operation;
    }
}

/* Stand-in for a renamed library class: a host whose t holds the saved states. */
package y1;

public final class n_2 {
    public final t_2 t = new t_2();
}

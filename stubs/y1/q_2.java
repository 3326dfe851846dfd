/* Stand-in for a renamed library class: an entry's state, with its value (c) and controller (d). */
package y1;

public final class q_2 {
    public String c;
    public final s_2 d;

    public q_2(s_2 controller) {
        this.d = controller;
    }
}

/*
 * Stand-in for a renamed library class: a controller over a host (o); G tells that state was
 * saved, and h() runs it once more, counted in runs.
 */
package y1;

public final class s_2 {
    public final n_2 o;
    public boolean G;
    public int runs;

    public s_2(n_2 host) {
        this.o = host;
    }

    public void h() {
        runs++;
    }
}

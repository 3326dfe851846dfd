/* Stand-in for a renamed library class: a target with an id (h) and, maybe, a saved state (B). */
package y1;

public final class e_2 {
    private final int id;
    private final g0_2 savedState;

    public e_2(int id, g0_2 savedState) {
        this.id = id;
        this.savedState = savedState;
    }

    public g0_2 B() {
        return savedState;
    }

    public int h() {
        return id;
    }
}

/* Stand-in for a renamed library helper: fails an argument (g) or a state (k) with the message given. */
package a2;

public final class d_2 {
    public static void g(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void k(String message) {
        throw new IllegalStateException(message);
    }
}

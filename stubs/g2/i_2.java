/* Stand-in for a renamed library helper: fails a requirement with the message given. */
package g2;

public final class i_2 {
    public static void f(String message) {
        throw new IllegalArgumentException(message);
    }
}

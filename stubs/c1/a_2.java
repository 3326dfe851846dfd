/* Stand-in for a renamed library helper: joins three strings. */
package c1;

public final class a_2 {
    public static String l(String first, String second, String third) {
        return first + second + third;
    }
}

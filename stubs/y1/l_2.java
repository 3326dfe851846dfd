/* Stand-in for a renamed library helper: the integers from start up to, not including, end. */
package y1;

import y7.b_2;

public final class l_2 {
    public static b_2 f(int start, int end) {
        return new b_2(start, end - 1);
    }
}

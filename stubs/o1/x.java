/*
 * Stand-in for a renamed library class: the audio tracks' shared release executor (s), the count
 * of releases pending on it (t), and the lock that guards both (r).
 */
package o1;

import java.util.concurrent.ExecutorService;

public final class x {
    public static final Object r = new Object();
    public static ExecutorService s;
    public static int t;
}

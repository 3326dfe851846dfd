/* Stand-in for Flutter's method call: the method name in a, its arguments in b. */
package t6;

import java.util.Map;

public final class p_2 {
    public final String a;
    public final Object b;

    public p_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** The argument under key, or null when there are no arguments or no such key. */
    public Object a(String key) {
        return b == null ? null : ((Map<?, ?>) b).get(key);
    }
}

/* Stand-in for a renamed library helper: a map of the pairs given, in their order. */
package i7;

import java.util.LinkedHashMap;
import java.util.Map;

import h7.b_2;

public final class t_2 {
    @SafeVarargs
    public static <K, V> Map<K, V> f0(b_2<? extends K, ? extends V>... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (b_2<? extends K, ? extends V> pair : pairs) {
            map.put(pair.l, pair.m);
        }
        return map;
    }
}

/* Stand-in for a renamed library class: the saved states a host keeps, by target id. */
package y1;

import java.util.HashMap;
import java.util.Map;

public final class t_2 {
    public final Map<Integer, g0_2> n = new HashMap<>();
}

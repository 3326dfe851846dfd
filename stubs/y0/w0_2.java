/* Stand-in for a renamed library class: an operation that is complete once its effects are. */
package y0;

import java.util.LinkedHashSet;
import java.util.Set;

public class w0_2 {
    public final Set<f_2> effects = new LinkedHashSet<>();
    public boolean complete;

    /** Marks one effect done; the operation completes when none is left. */
    public void c(f_2 effect) {
        effects.remove(effect);
        complete = effects.isEmpty();
    }
}

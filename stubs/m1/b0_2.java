/* Stand-in for a renamed library class: a player with a timeline of period uids. */
package m1;

import java.util.ArrayList;
import java.util.List;

import f1.l0_2;

public class b0_2 implements l0_2 {
    public final List<Object> timeline = new ArrayList<>();
    public Object currentPeriodUid;

    @Override
    public Object a() {
        return currentPeriodUid;
    }

    /** The current timeline: the uids of its periods. */
    public List<Object> j() {
        return timeline;
    }
}

/*
 * Stand-in for a renamed library class: tracks a player's queue of media periods. b is the queue,
 * e the playing period and f the reading one, d the period the player is in, and c the timeline
 * each known period belongs to.
 */
package k;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import c2.e0_2;
import f1.l0_2;
import f1.o0_2;

public final class r_2 {
    public final o0_2 a;
    public ImmutableList<Object> b;
    public Map<e0_2, List<Object>> c = new HashMap<>();
    public e0_2 d;
    public e0_2 e;
    public e0_2 f;

    public r_2(o0_2 period) {
        this.a = period;
    }

    /**
     * The queue's period the player is in now; with an empty queue, the playing period when the
     * player is in it; else null. The player's period uid is kept in period.
     */
    public static e0_2 d(l0_2 player, ImmutableList<Object> queue, e0_2 playing, o0_2 period) {
        period.a = player.a();
        if (period.a == null) {
            return null;
        }
        for (Object id : queue) {
            if (period.a.equals(((e0_2) id).a)) {
                return (e0_2) id;
            }
        }
        return queue.isEmpty() && playing != null && period.a.equals(playing.a) ? playing : null;
    }

    /** Maps the queue's periods, and the playing, reading and current ones, that the timeline holds. */
    public void h(List<Object> timeline) {
        Map<e0_2, List<Object>> timelines = new HashMap<>();
        for (Object id : b) {
            put(timelines, (e0_2) id, timeline);
        }
        put(timelines, e, timeline);
        put(timelines, f, timeline);
        put(timelines, d, timeline);
        c = timelines;
    }

    private static void put(Map<e0_2, List<Object>> timelines, e0_2 id, List<Object> timeline) {
        if (id != null && timeline.contains(id.a)) {
            timelines.put(id, timeline);
        }
    }
}

/*
 * Checks four kinds of BackgroundTask by building each kind's arguments from plain objects,
 * running the task directly on the test thread and asserting on the fields it changes. Kind 1
 * takes a player state and a list builder, kind 2 an AudioTrack, a handler and a listener, kind 3
 * a container view and an effect, and kind 9 an entry, a value and saved state. The tests for
 * kinds 2 and 3 record events in a list so the order of callbacks can be checked. Only the kind 2
 * test sets static fields, those of o1.x, which the task changes beyond the test's own objects.
 */
package app.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import c2.e0_2;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskKindsTest {
    @Test
    public void kind1RefreshesTheTrackerFromTheBuiltList() {
        m1.b0_2 player = new m1.b0_2();
        player.timeline.addAll(List.of("p1", "p2"));
        player.currentPeriodUid = "p2";
        n1.d_2 state = new n1.d_2();
        state.g = player;
        state.d = new k.r_2(new f1.o0_2());
        e0_2 p1 = new e0_2("p1");
        e0_2 p2 = new e0_2("p2");
        // reading carries the uid p2 as well, yet the asserts below expect d to be p2 itself.
        e0_2 reading = new e0_2("p2");

        // Runs kind 1 with the builder holding p1 and p2 and with reading; the asserts expect b to
        // equal the built list, e to be p1, f to be reading, d to be p2 and c's keys to be all
        // three.
        new BackgroundTask(new m1.p0_2(state), ImmutableList.builder().add(p1, p2), reading, 1).run();
        k.r_2 tracker = state.d;
        assertEquals(List.of(p1, p2), tracker.b);
        assertSame(p1, tracker.e);
        assertSame(reading, tracker.f);
        assertSame(p2, tracker.d);
        assertEquals(Set.of(p1, p2, reading), tracker.c.keySet());

        // Second run: an empty builder, a null reading and the uid moved to p1. Only b changes, to
        // empty; e, f, d and c keep what the first run set.
        player.currentPeriodUid = "p1";
        new BackgroundTask(new m1.p0_2(state), ImmutableList.builder(), null, 1).run();
        assertTrue(tracker.b.isEmpty());
        assertSame(p1, tracker.e);
        assertSame(reading, tracker.f);
        assertSame(p2, tracker.d);
        assertEquals(Set.of(p1, p2, reading), tracker.c.keySet());
    }

    /**
     * A 16-bit mono stream track at 44100 Hz with a 4096-byte buffer, whose release can be seen
     * through getState.
     */
    private static AudioTrack track() {
        return new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
    }

    @Test
    public void kind2ReleasesTheTrackAndShutsTheExecutorDownAfterTheLastRelease() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // t starts at 2, so the first release is expected to leave 1 and the second to reach 0.
        o1.x.s = executor;
        o1.x.t = 2;
        List<String> told = new ArrayList<>();
        AudioTrack first = track();
        new BackgroundTask(first, new Handler(Looper.getMainLooper()), (i1.n_2) () -> told.add("released"), 2).run();
        // The listener's call is only checked after the main queue has run, hence the idle before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
        assertEquals(List.of("released"), told);
        assertEquals(1, o1.x.t);
        assertSame(executor, o1.x.s);
        assertFalse(executor.isShutdown());

        // A HandlerThread that has already quit gives a handler whose posts are not delivered, so
        // the listener must not run on this second release.
        HandlerThread ended = new HandlerThread("ended");
        ended.start();
        Handler endedHandler = new Handler(ended.getLooper());
        ended.quit();
        ended.join();
        new BackgroundTask(track(), endedHandler, (i1.n_2) () -> told.add("posted to a dead thread"), 2).run();
        assertEquals(List.of("released"), told);
        // Reaching 0 is expected to shut the executor down and set o1.x.s to null.
        assertEquals(0, o1.x.t);
        assertNull(o1.x.s);
        assertTrue(executor.isShutdown());
    }

    @Test
    public void kind3EndsTheViewTransitionBeforeCompletingTheEffect() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        // Both overrides log into events, so the assert can require endViewTransition to come
        // before the operation's c.
        FrameLayout container = new FrameLayout(context) {
            @Override
            public void endViewTransition(View view) {
                events.add("transition ended");
                super.endViewTransition(view);
            }
        };
        y0.w0_2 operation = new y0.w0_2() {
            @Override
            public void c(y0.f_2 effect) {
                events.add("effect completed");
                super.c(effect);
            }
        };
        y0.f_2 effect = new y0.f_2(operation);
        new BackgroundTask(container, new View(context), effect, 3).run();
        assertEquals(List.of("transition ended", "effect completed"), events);
        assertTrue(operation.complete);
    }

    @Test
    public void otherKindsStoreTheValueAndAnySavedStateBeforeRunningTheController() {
        y1.s_2 controller = new y1.s_2(new y1.n_2());
        y1.q_2 entryState = new y1.q_2(controller);
        // The entry wraps the pair ("entry", entryState); the first run with id 7 and saved state
        // expects c to be "first", saved stored under 7, G set and runs at 1.
        y1.f_2 entry = new y1.f_2(new kotlin.Pair<>("entry", entryState));
        y1.g0_2 saved = new y1.g0_2(new Bundle());

        new BackgroundTask(entry, "first", new y1.e_2(7, saved), 9).run();
        assertEquals("first", entryState.c);
        assertSame(saved, controller.o.t.n.get(7));
        assertTrue(controller.G);
        assertEquals(1, controller.runs);

        // G is reset so the second run, with null saved state under id 8, shows that nothing is
        // stored for 8 and G stays false, while c and runs still change.
        controller.G = false;
        new BackgroundTask(entry, "second", new y1.e_2(8, null), 9).run();
        assertEquals("second", entryState.c);
        assertFalse(controller.o.t.n.containsKey(8));
        assertFalse(controller.G);
        assertEquals(2, controller.runs);
    }
}

/*
 * Checks two behaviours: while MinTracker passes a transition on to its next observer, that
 * observer sees the lower of the old and new stage, and StreamUtils.execute returns SUSPENDED
 * until the store's job completes, then hands the job's value to the callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SuspendAndLifecycleTest {

    @Test
    public void observerSeesTheLowerStageDuringTheTransition() {
        MinTracker tracker = new MinTracker();
        List<LifecycleStage> seen = new ArrayList<>();
        tracker.minimum = LifecycleStage.CREATED;
        tracker.next = (holder, transition) -> seen.add(tracker.minimum);

        tracker.track(new LifecycleHolder() {}, LifecycleTransition.ON_RESUME);
        assertEquals(LifecycleStage.RESUMED, tracker.minimum);
        tracker.track(new LifecycleHolder() {}, LifecycleTransition.ON_STOP);

        // Both entries are CREATED because ON_RESUME raises the minimum only after next runs,
        // while ON_STOP lowers it before next runs.
        assertEquals(List.of(LifecycleStage.CREATED, LifecycleStage.CREATED), seen);
        assertEquals(LifecycleStage.CREATED, tracker.minimum);
    }

    @Test
    public void suspendedCallGoesOnWithTheJobsValue() {
        RootNavigatorStateStore store = new RootNavigatorStateStore();
        List<Object> results = new ArrayList<>();

        assertSame(BaseContinuation.SUSPENDED, StreamUtils.execute(store, results::add));
        assertEquals(List.of(), results);

        store.job.complete("hazır");
        assertEquals(List.of("hazır"), results);
    }
}

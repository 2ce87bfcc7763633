/*
 * Checks that a ThreadSafeHeap of TimedRunnable gives entries back ordered by the third
 * constructor argument, with ties broken by the second, whatever order they were added in.
 */
package kotlinx.coroutines;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import kotlinx.coroutines.internal.ThreadSafeHeap;
import org.junit.Test;

public class TimedRunnableTest {
  @Test
  public void aHeapRunsTheEarliestFirstAndEqualTimesByCount() {
    List<String> ran = new ArrayList<>();
    ThreadSafeHeap<TimedRunnable> heap = new ThreadSafeHeap<>();
    heap.addLast(new TimedRunnable(() -> ran.add("late"), 0, 9));
    heap.addLast(new TimedRunnable(() -> ran.add("second"), 2, 5));
    heap.addLast(new TimedRunnable(() -> ran.add("first"), 1, 5));
    // Drains the heap until removeFirstOrNull returns null, running each entry as it comes out, so
    // ran records the removal order.
    for (TimedRunnable next = heap.removeFirstOrNull(); next != null; next = heap.removeFirstOrNull()) next.run();
    assertEquals(List.of("first", "second", "late"), ran);
  }
}

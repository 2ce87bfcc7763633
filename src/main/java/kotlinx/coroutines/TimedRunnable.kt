/*
 * Wraps a Runnable as a ThreadSafeHeap node ordered by time, with count breaking ties; running it
 * just runs the wrapped task.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package kotlinx.coroutines

import kotlin.jvm.JvmField
import kotlinx.coroutines.internal.ThreadSafeHeap
import kotlinx.coroutines.internal.ThreadSafeHeapNode

/**
 * Runnable ordered by [time], then by [count].
 */
private class TimedRunnable(
    private val run: Runnable,
    private val count: Long = 0,
    @JvmField val time: Long = 0
) : Comparable<TimedRunnable>, Runnable, ThreadSafeHeapNode {

    /**
     * Compares time first and uses count only when times are equal, e.g. times 5 and 5 with counts
     * 1 and 2 give -1; using < and == instead of subtraction keeps large Long gaps correct.
     */
    override fun compareTo(other: TimedRunnable): Int {
        var value = time
        var otherValue = other.time
        if (value == otherValue) {
            value = count
            otherValue = other.count
        }
        return if (value < otherValue) -1 else if (value == otherValue) 0 else 1
    }

    override var heap: ThreadSafeHeap<*>? = null

    override var index: Int = 0

    override fun run() {
        run.run()
    }

    override fun toString(): String = "TimedRunnable(time=$time, run=$run)"
}

/*
 * Orders file entities by longTime, longest first, by swapping the two arguments.
 */
package com.zm.module.clean.component

import data.AllFileEntity

class DurationDescComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as AllFileEntity).longTime, (o1 as AllFileEntity).longTime)
    }
}

package com.zm.module.clean.component

import data.AllFileEntity

/**
 * Comparing date2 to date1 puts the longest first, the same order as DurationDescComparator.
 */
class DurationDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val date1 = (o1 as AllFileEntity).longTime
        val date2 = (o2 as AllFileEntity).longTime
        return compareValues(date2, date1)
    }
}

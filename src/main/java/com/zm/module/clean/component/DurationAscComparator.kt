package com.zm.module.clean.component

import data.AllFileEntity

/**
 * Shorter first, by longTime. date1 and date2 hold durations, not dates.
 */
class DurationAscComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val date1 = (o1 as AllFileEntity).longTime
        val date2 = (o2 as AllFileEntity).longTime
        return compareValues(date1, date2)
    }
}

/*
 * Compares the longTime values of two entities cast to AllFileEntity; any negative, uncomputed
 * value sorts first.
 */
package com.zm.module.clean.component

import data.AllFileEntity

/**
 * Shorter first, by longTime.
 */
class DurationAscComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as AllFileEntity).longTime, (o2 as AllFileEntity).longTime)
    }
}

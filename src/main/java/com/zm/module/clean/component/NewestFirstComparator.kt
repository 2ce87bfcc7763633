/*
 * Sorts items that are AllFileEntity instances by dateModified, larger values first, by swapping
 * the two arguments.
 */
package com.zm.module.clean.component

import data.AllFileEntity

class NewestFirstComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as AllFileEntity).dateModified,
            (o1 as AllFileEntity).dateModified
        )
    }
}

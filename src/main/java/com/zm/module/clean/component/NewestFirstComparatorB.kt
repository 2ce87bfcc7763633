package com.zm.module.clean.component

import data.AllFileEntity

/**
 * Same ordering: dateModified descending, with equal times left in input order.
 */
class NewestFirstComparatorB<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as AllFileEntity).dateModified,
            (o1 as AllFileEntity).dateModified
        )
    }
}

/*
 * Orders file entities by dateModified, oldest first; each argument is cast to AllFileEntity.
 */
package com.zm.module.clean.component

import data.AllFileEntity

class DateModifiedAscComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as AllFileEntity).dateModified, (o2 as AllFileEntity).dateModified)
    }
}

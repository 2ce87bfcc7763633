/*
 * Orders entities by dateModified, oldest first, and fills in longTime from the video file
 * whenever it is negative. Sorting with it therefore also prepares durations for the duration
 * comparators.
 */
package com.zm.module.clean.component

import data.AllFileEntity
import utils.file.FileUtils

class ModifiedDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // This write changes the entity itself, so it lasts beyond the sort.
        if ((o1 as AllFileEntity).longTime < 0) { // 如果获取不到就计算
            o1.longTime = FileUtils.getVideoDuration(o1.path)
        }
        val date1 = o1.dateModified
        if ((o2 as AllFileEntity).longTime < 0) { // 如果获取不到就计算
            o2.longTime = FileUtils.getVideoDuration(o2.path)
        }
        val date2 = o2.dateModified
        return compareValues(date1, date2)
    }
}

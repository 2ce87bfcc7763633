package com.zm.module.clean.util

/** Sums the sizes of a selection of files. */
object FileSizeCalculator {
    fun <T> sumLong(list: Iterable<T>, selector: (T) -> Long): Long = list.sumOf(selector)
}

package com.zm.common.adapter

import android.view.View

/** Hears a tap on a row of a list: the row's item, its view and its position. */
interface OnItemClickListener<T> {
    fun onItemClick(item: T?, view: View, position: Int)
}

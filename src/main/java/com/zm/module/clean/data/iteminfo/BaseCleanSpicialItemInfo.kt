package com.zm.module.clean.data.iteminfo

import com.zm.module.clean.data.info.BaseCleanSpicialInfo

/**
 * A group found by a special clean (a kind of cache, an uninstalled app's leftovers, a type of file):
 * its title, whether it is checked, and the files or folders it holds.
 */
class BaseCleanSpicialItemInfo(var title: String = "", var isChecked: Boolean = true) {
    val items: MutableList<BaseCleanSpicialInfo> = ArrayList()

    /** Bytes of all its entries. */
    val size: Long
        get() = items.sumOf { it.size }

    companion object {
        /** A copy with a list of its own (the entries themselves are shared). */
        @JvmStatic
        fun copy(item: BaseCleanSpicialItemInfo): BaseCleanSpicialItemInfo =
            BaseCleanSpicialItemInfo(item.title, item.isChecked).also { it.items.addAll(item.items) }
    }
}

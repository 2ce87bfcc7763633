package com.zm.module.clean.component.adapter

/** What the junk detail list tells its owner. */
interface GarbageAdapterCallbacks {
    interface SelectionListener {
        /** The size of what is checked now, in bytes. */
        fun onSelectedSizeChanged(totalSelectedSize: Long)
    }
}

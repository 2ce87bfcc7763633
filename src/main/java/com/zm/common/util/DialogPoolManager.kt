/*
 * Keeps one DialogPool per name, made on first request and then shared by every caller of that
 * name.
 */
package com.zm.common.util

/**
 * One dialog pool per name.
 */
object DialogPoolManager {
    private val pools = HashMap<String, DialogPool>()

    fun getPool(name: String): DialogPool = pools.getOrPut(name) { DialogPool() }

    fun clear(name: String) {
        // An unknown name creates no pool, and only the dialogs not yet shown are dropped.
        pools[name]?.clear()
    }
}

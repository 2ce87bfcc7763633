package com.zm.common.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Shows queued dialogs one at a time, the highest priority first; the next one shows when the
 * current one is gone.
 */
class DialogPool {
    class DialogRequest(val dialog: DialogFragment, val tag: String, val fm: FragmentManager, val priority: Int)

    private val queue = ArrayList<DialogRequest>()
    private var showing: DialogRequest? = null
    private val idleWork = ArrayList<() -> Unit>()

    fun show(request: DialogRequest) {
        queue.add(request)
        queue.sortByDescending { it.priority }
        next()
    }

    /** Drops the dialogs not shown yet. */
    fun clear() {
        queue.clear()
    }

    fun isIdle(): Boolean = showing == null && queue.isEmpty()

    private fun next() {
        if (showing != null) return
        val request = queue.firstOrNull()
        if (request == null) {
            val work = ArrayList(idleWork)
            idleWork.clear()
            work.forEach { it() }
            return
        }
        queue.remove(request)
        // a dialog dismissed just before it is asked for again is still added until its removal runs
        if (request.dialog.isAdded) runCatching { request.dialog.parentFragmentManager.executePendingTransactions() }
        if (request.fm.isStateSaved || request.dialog.isAdded) {
            next()
            return
        }
        showing = request
        request.dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && showing === request) {
                showing = null
                next()
            }
        })
        request.dialog.show(request.fm, request.tag)
    }

    companion object {
        /** Runs [block] once the main pool has nothing to show. */
        fun runWhenIdle(block: () -> Unit) {
            val pool = DialogPoolManager.getPool("main")
            if (pool.isIdle()) block() else pool.idleWork.add(block)
        }
    }
}

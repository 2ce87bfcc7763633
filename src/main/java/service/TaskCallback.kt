/*
 * Single-method callback that signals a task has completed.
 */
package service

interface TaskCallback {
    fun onComplete()
}

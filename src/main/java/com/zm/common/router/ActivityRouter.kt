package com.zm.common.router

import com.zm.common.BaseActivity2

/**
 * The router of the fragments inside a [BaseActivity2] (pages opened from outside the main screen).
 */
object ActivityRouter : FragmentRouter() {

    fun attach(activity: BaseActivity2) = attachHost(activity)
}

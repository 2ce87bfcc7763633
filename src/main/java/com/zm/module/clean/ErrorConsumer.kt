package com.zm.module.clean

import io.reactivex.functions.Consumer

private object ErrorConsumer : Consumer<Throwable> {
    /**
     * Only prints the stack trace; the error is not rethrown.
     */
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}

/*
 * Property delegate that keeps its value in a WeakReference; reading gives null once the value is
 * collected or was never set.
 */
package com.zm.common

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class WeakRef<T>(initializer: () -> T?) {
    private var reference = WeakReference(initializer())

    constructor() : this({ null })

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return reference.get()
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }
}

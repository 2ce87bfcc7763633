/*
 * Property delegate that keeps its value in a WeakReference; reading throws once the value is null
 * or collected.
 */
package com.zm.common

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class Weak<T>(initializer: () -> T?) {
    var reference = WeakReference(initializer())
    
    constructor() : this({ null })
    
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return reference.get()!!
    }
    
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }
}

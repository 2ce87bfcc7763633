/*
 * Holds one lazily created Kue, reached by kue or getKue().
 */
package com.zm.common

class Kue {
    companion object {
        @get:JvmName("kue")
        val kue: Kue by lazy { Kue() }
        fun getKue(): Kue {
            return kue
        }
    }
}

package com.jalvono.frame.utils

import java.security.MessageDigest

object HashUtils {
    /** The MD5 of [text] as lower-case hex. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

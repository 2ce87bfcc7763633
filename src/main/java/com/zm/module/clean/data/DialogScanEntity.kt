package com.zm.module.clean.data

/** The server's answer to the background junk check (/check_grabage): pop "1" lets the banner show. */
data class DialogScanEntity(val pop: String? = null)

package com.zm.module.clean.data

/** A row of the virus scan's item list: what was checked and whether it passed. */
data class KillVirusItemEntity(val desc: String, val isOK: Boolean)

package data

/** A server switch: "1" is on. */
data class HuaweiSwitchEntity(val state: String)

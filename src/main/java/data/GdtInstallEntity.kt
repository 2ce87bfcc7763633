package data

/** The install prompt's settings from the server; intervals in seconds. */
data class GdtInstallEntity(
    val interface_status: Int,
    val dialog_style: Int,
    val dialog_uv_day: Int,
    val dialog_uv_number: Int,
    val request_interval: Long,
    val ad_sdk_interval: Long
)

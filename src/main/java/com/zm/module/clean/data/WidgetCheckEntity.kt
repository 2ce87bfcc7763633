package com.zm.module.clean.data

/** The server's widget tip setting (/appwidgt): is_check "1" = ask to add the widget, "2" = don't. */
data class WidgetCheckEntity(val is_check: String? = null)

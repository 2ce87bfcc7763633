package com.zm.clean.data

/** A message shown to the user in the app: its title and text. */
data class NotificationEntity(val title: String, val content: String)

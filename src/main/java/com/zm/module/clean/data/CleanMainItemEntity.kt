package com.zm.module.clean.data

/** A row of the clean tab's tool lists; the tab routes a tap by its title. */
data class CleanMainItemEntity(val title: String?)

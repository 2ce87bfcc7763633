package com.zm.module.task.data

/** The invitation poster: its background and logo pictures and the domain of the invitation page. */
data class ShareQrcodeEntity(val bg_img: String = "", val logo_img: String = "", val domain: String = "")

package com.zm.clean.data

/** A bottom tab: the route it opens and its title. */
data class NavTabEntity(val path: String, val name: String)

package com.zm.module.clean

/**
 * The returned reference is bound to this fragment instance.
 */
private fun CleanFragment.connectionReference() = this::connection

package com.zm.module.clean.data

/** A task of the task centre (/bddTask/getTasks): receive_coin_status 0 = reward not taken, 1 = taken. */
data class TaskEntity(val id: Int = 0, val receive_coin_status: Int = 0, val coin: Int? = null)

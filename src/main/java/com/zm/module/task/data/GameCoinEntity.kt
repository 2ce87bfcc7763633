package com.zm.module.task.data

/** The coins a game step is worth, as the server counts them. */
data class GameCoinEntity(val coin: Int = 0)

package com.zm.module.mine.model

/** One row of a mine-module list: its title, the page it opens (route and params), and what shows on its right. */
class MinelistEntity(
    val title: String?,
    val route: String? = null,
    val params: Map<String, Any?> = emptyMap(),
    var rightText: String? = null,
    var rightImg: String? = null
)

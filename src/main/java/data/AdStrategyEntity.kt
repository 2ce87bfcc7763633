package data

/** The ads to show in a scene, in order. */
data class AdStrategyEntity(val strategy: List<Strategy>, val version: String)

/** One ad of a strategy: its position id, category, show rate (percent) and video rate. */
data class Strategy(val position: String, val category_id: Int, val rate: Int, val videorate: Int = 0)

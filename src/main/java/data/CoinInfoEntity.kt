package data

/** The user's coin balance as the server counts it (/coin/info). */
data class CoinInfoEntity(val coin: Int = 0)

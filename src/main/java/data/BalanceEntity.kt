package data

/** A balance the query-balance service gives: the amount held. */
data class BalanceEntity(val balance: String = "")

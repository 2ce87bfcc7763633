package data

/** The server's app settings: the splash ad delay and the junk threshold. */
data class DefaultConfigEntity(val kaiping: Kaiping, val laji: Int) {
    data class Kaiping(val delay: Int)
}

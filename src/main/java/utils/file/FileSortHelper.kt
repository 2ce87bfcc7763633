package utils.file

/**
 * The orders a file category can be listed in, as MediaStore sort clauses.
 */
object FileSortHelper {
    enum class SortMethod(val orderBy: String) {
        size("_size desc"),
        date("date_modified desc")
    }
}

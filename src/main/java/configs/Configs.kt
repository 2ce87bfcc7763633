package configs

/**
 * Fixed parts of the server's addresses.
 */
object Configs {
    /** A push target containing this is a task web page. */
    const val TASK_H5_PAGE_URL = "/h5/task"
}

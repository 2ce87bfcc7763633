package utils

import java.io.File

/** Deletes files from storage. */
object FileDeleter {
    /** Deletes the file (or the folder with all it holds) at [path]; true when it is gone. */
    @JvmStatic
    fun delete(path: String): Boolean {
        val file = File(path)
        return !file.exists() || file.deleteRecursively()
    }

    /** A size as [number, unit], one decimal from KB up (base 1024): 0 -> ["0", "B"], 1536 -> ["1.5", "KB"]. */
    @JvmStatic
    fun formatSize(size: Long): Array<String> {
        val format = java.text.DecimalFormat("0.0")
        return when {
            size < 1024 -> arrayOf(size.coerceAtLeast(0).toString(), "B")
            size < 1024L * 1024 -> arrayOf(format.format(size / 1024.0), "KB")
            size < 1024L * 1024 * 1024 -> arrayOf(format.format(size / 1024.0 / 1024.0), "MB")
            else -> arrayOf(format.format(size / 1024.0 / 1024.0 / 1024.0), "GB")
        }
    }
}

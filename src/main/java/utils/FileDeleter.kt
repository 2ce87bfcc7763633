package utils

import com.zm.module.clean.presenter.CleanPresenter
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
        val text = CleanPresenter.formatSize(size)
        val unit = text.takeLastWhile { it.isLetter() }
        return arrayOf(text.dropLast(unit.length), unit)
    }
}

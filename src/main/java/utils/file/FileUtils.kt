package utils.file

import android.media.MediaMetadataRetriever
import java.text.DecimalFormat

/** Sizes and media facts of files. */
object FileUtils {
    /** "0B", "512B", "1.50KB", "12.30MB", "1.02GB". */
    @JvmStatic
    fun formatFileSize(size: Long): String {
        val format = DecimalFormat("#0.00")
        return when {
            size < 1024 -> "${size.coerceAtLeast(0)}B"
            size < 1024L * 1024 -> format.format(size / 1024.0) + "KB"
            size < 1024L * 1024 * 1024 -> format.format(size / 1024.0 / 1024.0) + "MB"
            else -> format.format(size / 1024.0 / 1024.0 / 1024.0) + "GB"
        }
    }

    /** Asks the media index to look at the shared storage again, so files deleted by a clean leave the lists. */
    @JvmStatic
    fun refresh() {
        val root = android.os.Environment.getExternalStorageDirectory()
        com.zm.common.BaseApplication.app.sendBroadcast(
            android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(root))
        )
    }

    /** The shared storage's size and free bytes; null when they can't be read. */
    @JvmStatic
    fun getSpaceInfo(): SpaceInfo? = try {
        val stat = android.os.StatFs(android.os.Environment.getExternalStorageDirectory().path)
        SpaceInfo(stat.totalBytes, stat.availableBytes)
    } catch (e: Exception) {
        null
    }

    class SpaceInfo(val total: Long, val available: Long)

    /** The duration in ms of a video file; 0 when it can't be read. */
    @JvmStatic
    fun getVideoDuration(path: String?): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }
}

package utils.file

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.common.BaseApplication
import configs.Constants
import data.AllFileEntity
import utils.DateFormatter
import java.io.File
import java.util.Collections

/**
 * Finds the files of each slimming category: pictures, videos, audio, documents and APKs through
 * MediaStore, and the QQ and WeChat files by walking their folders.
 */
class FileCategoryHelper(private val context: Context?) {

    enum class FileCategory { ALBUM, Video, Music, Doc, Apk, QQ, WeChat }

    /** What the running QQ/WeChat scan has found so far (read while the scan goes on). */
    val mList: MutableList<BaseNode> = Collections.synchronizedList(ArrayList())

    private val resolver get() = (context ?: BaseApplication.app).contentResolver

    private fun uriOf(category: FileCategory): Uri = when (category) {
        FileCategory.ALBUM -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        FileCategory.Video -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        FileCategory.Music -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        else -> MediaStore.Files.getContentUri("external")
    }

    /** The MediaStore rows of [category] that match [selection], in [sort] order. */
    fun queryCursor(category: FileCategory, sort: FileSortHelper.SortMethod, selection: String): Cursor =
        resolver.query(uriOf(category), null, selection, null, sort.orderBy)
            ?: MatrixCursor(arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE))

    /** Videos matching [selection], newest first; a duration MediaStore lacks stays negative. */
    fun queryFiles(selection: String): List<AllFileEntity> =
        rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection) { c ->
            entity(c).apply {
                fileType = 3
                longTime = c.long(MediaStore.Video.VideoColumns.DURATION).takeIf { it > 0 } ?: -1
            }
        }

    /** Pictures matching [selection], newest first. */
    fun getFiles(selection: String): List<AllFileEntity> = pictures(selection).map { it.first }

    /** One entry per album (bucket) of the pictures matching [selection]: its name, count, size and newest picture. */
    fun getAlbumFiles(selection: String): MutableList<AllFileEntity> {
        val albums = linkedMapOf<String, AllFileEntity>()
        pictures(selection).forEach { (picture, bucketName) ->
            val album = albums.getOrPut(picture.bucketId) {
                AllFileEntity().apply {
                    bucketId = picture.bucketId
                    name = bucketName
                    path = picture.path
                    dateModified = picture.dateModified
                }
            }
            album.count++
            album.size += picture.size
        }
        return albums.values.toMutableList()
    }

    /** The pictures matching [selection] under one header per day, newest first. */
    fun getImageTimeNodes(selection: String): MutableList<BaseNode> {
        val groups = linkedMapOf<String, AllFileEntity>()
        getFiles(selection).forEach { picture ->
            val day = DateFormatter.formatDate(picture.dateModified * 1000)
            groups.getOrPut(day) {
                AllFileEntity().apply {
                    name = day
                    isExpanded = true
                }
            }.addItem(picture)
        }
        return groups.values.toMutableList()
    }

    /** Documents (any file) matching [selection], newest first. */
    fun queryDocumentList(selection: String): List<AllFileEntity> =
        rows(MediaStore.Files.getContentUri("external"), selection) { entity(it) }

    /** Drops a deleted file's row from MediaStore, so no list shows it again. */
    fun removeFromIndex(path: String?) {
        if (path.isNullOrEmpty()) return
        try {
            resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + " = ?", arrayOf(path))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Sums the size of each category, as its page lists it, and tells [listener] each sum. */
    fun scanCategorySizes(listener: FileSizeListener) {
        val files = MediaStore.Files.getContentUri("external")
        listener.onSizeCalculated(FileCategory.ALBUM, sumSize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null))
        listener.onSizeCalculated(
            FileCategory.Video,
            sumSize(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "(_data LIKE '%DCIM/Camera%') or (_data LIKE '%0/Download%')")
        )
        listener.onSizeCalculated(
            FileCategory.Music,
            sumSize(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "(_data LIKE '%.mp3') or (_data LIKE '%.wav')")
        )
        listener.onSizeCalculated(
            FileCategory.Doc,
            sumSize(files, DOCUMENT_EXTENSIONS.joinToString(" or ") { "(_data like '%.$it')" })
        )
        listener.onSizeCalculated(FileCategory.Apk, sumSize(files, "_data LIKE '%.apk'"))
        listener.onSizeCalculated(FileCategory.WeChat, folderFiles(Constants.chatAppFiles.wechatPath).sumOf { it.length() })
        listener.onSizeCalculated(FileCategory.QQ, folderFiles(Constants.chatAppFiles.qqPath).sumOf { it.length() })
    }

    fun scanWechat(path: String, listener: FileScanListener) = scanFolder(path, 19, listener)

    fun scanQq(path: String, listener: FileScanListener) = scanFolder(path, 20, listener)

    /** Walks [path], adding each file to [mList] as it is found, then hands the whole list on. */
    private fun scanFolder(path: String, type: Int, listener: FileScanListener) {
        mList.clear()
        folderFiles(path).forEach { file ->
            mList.add(AllFileEntity().apply {
                name = file.name
                this.path = file.absolutePath
                size = file.length()
                dateModified = file.lastModified()
                fileType = typeOf(file)
            })
        }
        listener.onScanFinished(ArrayList(mList), type)
    }

    private fun folderFiles(path: String): Sequence<File> = File(path).walkTopDown().filter { it.isFile }

    private fun typeOf(file: File): Int = when (file.extension.toLowerCase()) {
        in PICTURE_EXTENSIONS -> 1
        in VOICE_EXTENSIONS -> 2
        in VIDEO_EXTENSIONS -> 3
        else -> 0
    }

    private fun sumSize(uri: Uri, selection: String?): Long =
        rows(uri, selection) { it.long(MediaStore.MediaColumns.SIZE) }.sum()

    private fun pictures(selection: String): List<Pair<AllFileEntity, String>> =
        rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection) { c ->
            entity(c).apply {
                fileType = 1
                bucketId = c.string(MediaStore.Images.ImageColumns.BUCKET_ID)
            } to c.string(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
        }

    private fun <T> rows(uri: Uri, selection: String?, read: (Cursor) -> T): MutableList<T> {
        val result = mutableListOf<T>()
        resolver.query(uri, null, selection, null, FileSortHelper.SortMethod.date.orderBy)?.use { c ->
            while (c.moveToNext()) result.add(read(c))
        }
        return result
    }

    private fun entity(c: Cursor) = AllFileEntity().apply {
        id = c.long(MediaStore.MediaColumns._ID).toInt()
        path = c.string(MediaStore.MediaColumns.DATA)
        name = path.substringAfterLast('/')
        size = c.long(MediaStore.MediaColumns.SIZE)
        dateModified = c.long(MediaStore.MediaColumns.DATE_MODIFIED)
    }

    private fun Cursor.long(column: String): Long = getColumnIndex(column).let { if (it < 0) 0L else getLong(it) }

    private fun Cursor.string(column: String): String = getColumnIndex(column).let { if (it < 0) "" else getString(it) ?: "" }

    companion object {
        /** MediaStore's bucket id of the camera folder: the hash of its lower-cased path. */
        @JvmField
        val CAMERA_BUCKET_ID: Int =
            (Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera").toLowerCase().hashCode()

        private val PICTURE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
        private val VOICE_EXTENSIONS = setOf("amr", "silk", "slk", "aud")
        private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mov", "avi", "mkv", "wmv", "flv", "m4v")
        private val DOCUMENT_EXTENSIONS = listOf("doc", "docx", "pdf", "ppt", "pptx", "xls", "xlsx", "txt")
    }
}

package com.zm.module.clean.presenter

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.common.Kue
import com.zm.module.clean.data.info.BaseCleanSpicialInfo
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo
import configs.Constants
import configs.preferences
import data.AllFileEntity
import utils.CleanStats
import utils.FileDeleter
import utils.file.FileCategoryHelper
import utils.file.FileScanListener
import java.io.File

/** What the picture special clean found: screenshots, thumbnails and the other pictures. */
object PictureCleanData {
    @JvmField
    var items: MutableList<BaseCleanSpicialItemInfo> = ArrayList()
}

/** What the QQ special clean found: the caches by kind (detailItems) and the user's own files by type (fileItems). */
object QqCleanData {
    @JvmField
    var detailItems: MutableList<BaseCleanSpicialItemInfo> = ArrayList()

    @JvmField
    var fileItems: MutableList<BaseCleanSpicialItemInfo> = ArrayList()
}

/** What the WeChat special clean found, as for QQ. */
object WechatCleanData {
    @JvmField
    var detailItems: MutableList<BaseCleanSpicialItemInfo> = ArrayList()

    @JvmField
    var fileItems: MutableList<BaseCleanSpicialItemInfo> = ArrayList()
}

/** What uninstalled apps left: one group per app (its package name) with its folders. */
object UninstallCleanData {
    @JvmField
    var items: MutableList<BaseCleanSpicialItemInfo> = ArrayList()
}

/**
 * Finds on the shared storage what each special clean kind can clean, and deletes what the user chose:
 * 1 pictures, 2 short videos apps keep (video files under Android/data/PACKAGE), 3 QQ and 4 WeChat (from
 * the folder scan the QQ/WeChat slimming keeps in Constants.chatAppFiles), 5 uninstall leftovers
 * (Android/data|obb/PACKAGE of apps no longer installed). A scan runs on a worker thread; the lists are
 * changed on the main thread only (drop).
 */
object SpicialCleanData {
    private var videoItems: MutableList<BaseCleanSpicialItemInfo> = ArrayList()

    /** Counts the changes made by drop, so a page shown again knows it must show the lists anew. */
    @JvmStatic
    var version = 0
        private set

    private val PICTURES = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
    private val VIDEOS = setOf("mp4", "3gp", "mov", "avi", "mkv", "wmv", "flv", "m4v")

    fun titleOf(type: Int): String = when (type) {
        1 -> "图片专清"
        2 -> "短视频专清"
        3 -> "QQ专清"
        4 -> "微信专清"
        else -> "卸载残留"
    }

    /** The groups of [type] its first page shows. */
    fun itemsOf(type: Int): MutableList<BaseCleanSpicialItemInfo> = when (type) {
        1 -> PictureCleanData.items
        2 -> videoItems
        3 -> QqCleanData.detailItems
        4 -> WechatCleanData.detailItems
        5 -> UninstallCleanData.items
        else -> ArrayList()
    }

    /** The QQ or WeChat files of the user (not caches), by type. */
    fun fileItemsOf(type: Int): MutableList<BaseCleanSpicialItemInfo> = when (type) {
        3 -> QqCleanData.fileItems
        4 -> WechatCleanData.fileItems
        else -> ArrayList()
    }

    private val root: File
        get() = Environment.getExternalStorageDirectory()

    /** Scans for [type] (call it off the main thread) and fills its lists. */
    fun scan(context: Context, type: Int) {
        when (type) {
            1 -> PictureCleanData.items = groups(listOf("截图", "缩略图", "相册图片"), { it != "相册图片" },
                root.walkTopDown().onEnter { it.path != File(root, "Android").path && it.path != File(root, "tencent").path }
                    .filter { it.isFile && it.extension.toLowerCase() in PICTURES }
                    .map { pictureKind(it) to it })
            2 -> videoItems = groups(emptyList(), { true }, (File(root, "Android/data").listFiles() ?: emptyArray()).asSequence()
                .filter { it.isDirectory && it.name != context.packageName }
                .flatMap { app ->
                    val label = label(context.packageManager, app.name)
                    app.walkTopDown().filter { it.isFile && it.extension.toLowerCase() in VIDEOS }.map { label to it }
                })
            3, 4 -> {
                val wechat = type == 4
                val base = if (wechat) Constants.chatAppFiles.wechatPath else Constants.chatAppFiles.qqPath
                val files = tencentFiles(context, wechat).map { File(it.path) to it.fileType }
                val caches = files.mapNotNull { (file, _) -> tencentKind(file.path.removePrefix(base), wechat)?.let { it to file } }
                val kinds = if (wechat) listOf("缓存表情", "朋友圈缓存", "其它缓存", "垃圾文件") else listOf("图片缓存", "头像缓存", "短视频缓存", "垃圾文件")
                val detail = groups(kinds, { true }, caches.asSequence())
                val cachePaths = caches.map { it.second.path }.toSet()
                val own = files.filter { (file, _) -> file.path !in cachePaths }
                    .map { (file, fileType) -> listOf("我的", "图片", "语音", "视频")[fileType.coerceIn(0, 3)] to file }
                val fileGroups = groups(listOf("图片", "视频", "语音", "我的"), { false }, own.asSequence())
                if (wechat) {
                    WechatCleanData.detailItems = detail
                    WechatCleanData.fileItems = fileGroups
                } else {
                    QqCleanData.detailItems = detail
                    QqCleanData.fileItems = fileGroups
                }
            }
            5 -> UninstallCleanData.items = groups(emptyList(), { true }, listOf("Android/data", "Android/obb").asSequence()
                .flatMap { (File(root, it).listFiles() ?: emptyArray()).asSequence() }
                .filter { it.isDirectory && it.name != context.packageName && !installed(context.packageManager, it.name) }
                .map { it.name to it })
        }
    }

    /** Deletes the files or folders at [paths] (call it off the main thread). */
    fun delete(context: Context, paths: Collection<String>) {
        val helper = FileCategoryHelper(context)
        paths.forEach {
            FileDeleter.delete(it)
            helper.removeFromIndex(it)
        }
    }

    /** Drops the deleted [paths] from the lists of [type] (and from the QQ/WeChat scan); emptied groups go. */
    fun drop(type: Int, paths: Collection<String>) {
        val gone = paths.toSet()
        listOf(itemsOf(type), fileItemsOf(type)).forEach { groups ->
            groups.forEach { group -> group.items.removeAll { it.path in gone } }
            groups.removeAll { it.items.isEmpty() }
        }
        val settings = Constants.chatAppFiles
        if (type == 3) settings.qqFiles = settings.qqFiles.filterNot { (it as? AllFileEntity)?.path in gone }.toMutableList()
        if (type == 4) settings.wechatFiles = settings.wechatFiles.filterNot { (it as? AllFileEntity)?.path in gone }.toMutableList()
        version++
    }

    /** Groups [found] by title, in the order of [titles] (others after); empty entries and groups are left out. */
    private fun groups(
        titles: List<String>, checked: (String) -> Boolean, found: Sequence<Pair<String, File>>
    ): MutableList<BaseCleanSpicialItemInfo> {
        val groups = LinkedHashMap<String, BaseCleanSpicialItemInfo>()
        titles.forEach { groups[it] = BaseCleanSpicialItemInfo(it, checked(it)) }
        found.forEach { (title, file) ->
            val size = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
            if (size > 0) groups.getOrPut(title) { BaseCleanSpicialItemInfo(title, checked(title)) }.items.add(BaseCleanSpicialInfo(file.path, size))
        }
        return groups.values.filter { it.items.isNotEmpty() }.toMutableList()
    }

    private fun pictureKind(file: File): String {
        val path = file.path.toLowerCase()
        return when {
            "/screenshots/" in path -> "截图"
            "/.thumbnails/" in path -> "缩略图"
            else -> "相册图片"
        }
    }

    /** The cache kind of a file of the QQ or WeChat folder ([path] within it); null for the user's own files. */
    private fun tencentKind(path: String, wechat: Boolean): String? {
        val parts = path.toLowerCase().split('/')
        val name = parts.last()
        return when {
            name.endsWith(".log") || name.endsWith(".tmp") || "xlog" in parts || "crash" in parts -> "垃圾文件"
            wechat && "emoji" in parts -> "缓存表情"
            wechat && "sns" in parts -> "朋友圈缓存"
            wechat && ("cache" in parts || "cdntemp" in parts) -> "其它缓存"
            !wechat && "head" in parts -> "头像缓存"
            !wechat && "shortvideo" in parts -> "短视频缓存"
            !wechat && ("diskcache" in parts || "thumb" in parts || "cache" in parts) -> "图片缓存"
            else -> null
        }
    }

    /** The files of the QQ or WeChat folder: the slimming's last scan while it is recent, else a new scan kept for it. */
    private fun tencentFiles(context: Context, wechat: Boolean): List<AllFileEntity> {
        val settings = Constants.chatAppFiles
        val kept = if (wechat) settings.wechatFiles else settings.qqFiles
        val old = if (wechat) CleanStats.isWechatLoaded() else CleanStats.isQqLoaded()
        if (!old && kept.isNotEmpty()) return kept.toList().filterIsInstance<AllFileEntity>()
        var found: MutableList<BaseNode> = ArrayList()
        val listener = object : FileScanListener {
            override fun onScanFinished(data: MutableList<BaseNode>, type: Int) {
                found = data
            }
        }
        val helper = FileCategoryHelper(context)
        if (wechat) helper.scanWechat(settings.wechatPath, listener) else helper.scanQq(settings.qqPath, listener)
        if (wechat) settings.wechatFiles = found else settings.qqFiles = found
        Kue.kue.preferences().edit().putLong(if (wechat) "time_scan_wechat" else "time_scan_qq", System.currentTimeMillis()).apply()
        return found.filterIsInstance<AllFileEntity>()
    }

    private fun installed(pm: PackageManager, pkg: String): Boolean = try {
        pm.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun label(pm: PackageManager, pkg: String): String = try {
        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        pkg
    }
}

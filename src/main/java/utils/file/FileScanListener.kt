package utils.file

import com.chad.library.adapter.base.entity.node.BaseNode

/** Hears the end of a QQ or WeChat folder scan (called on the scanning thread). */
interface FileScanListener {
    /** [data] is every file found; [type] is 19 for WeChat, 20 for QQ. */
    fun onScanFinished(data: MutableList<BaseNode>, type: Int)
}

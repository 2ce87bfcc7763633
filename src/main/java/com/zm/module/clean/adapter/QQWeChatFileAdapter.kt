/*
 * Uses the same layout as AlbumDetailAdapter: entries with an empty path are day headers spanning
 * the full width, and all others are file rows showing a name and formatted size. Checks are drawn
 * with AlbumDetailAdapter.checkIcon, so a selection looks the same across screens.
 */
package com.zm.module.clean.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import data.AllFileEntity
import utils.file.FileUtils

/** QQ/WeChat voice and other files under one full-width header per day; each header and file has a check. */
class QQWeChatFileAdapter : BaseNodeAdapter() {
    init {
        // A full-span header takes the whole row when the list uses a grid layout.
        addFullSpanNodeProvider(HeaderProvider())
        addNodeProvider(FileProvider())
    }

    /**
     * The cast requires AllFileEntity items; path "" gives HEADER (0), and any other path gives
     * FILE (1).
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int =
        if ((data[position] as AllFileEntity).path.isEmpty()) HEADER else FILE

    private class HeaderProvider : BaseNodeProvider() {
        override val itemViewType = HEADER
        override val layoutId = R.layout.item_qq_wechat_file_header

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val header = item as AllFileEntity
            helper.setText(R.id.tv_title_date, header.name)
            // The header's select flag is drawn separately from its files' flags; this adapter
            // does not keep them in step.
            helper.getView<ImageView>(R.id.iv_check).setBackgroundResource(AlbumDetailAdapter.checkIcon(header.select))
        }
    }

    private class FileProvider : BaseNodeProvider() {
        override val itemViewType = FILE
        override val layoutId = R.layout.item_qq_wechat_file

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val file = item as AllFileEntity
            helper.setText(R.id.tv_file_name, file.name)
                .setText(R.id.tv_file_size, FileUtils.formatFileSize(file.size))
            // The icon reflects only file.select, so the row shows a change only after it is
            // rebound.
            helper.getView<ImageView>(R.id.iv_file_check).setBackgroundResource(AlbumDetailAdapter.checkIcon(file.select))
        }
    }

    /**
     * These values only need to match the providers' itemViewType.
     */
    companion object {
        private const val HEADER = 0
        private const val FILE = 1
    }
}

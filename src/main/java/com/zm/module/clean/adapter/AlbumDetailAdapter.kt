/*
 * Lays out an album's entries for a node RecyclerView: entries with an empty path become day
 * headers spanning the whole grid row, and all others become picture cells. Both providers draw
 * the entry's select flag through checkIcon, which the module's other list adapters reuse so every
 * check looks the same.
 */
package com.zm.module.clean.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import data.AllFileEntity

/** An album's pictures in a grid, under one full-width header per day; each header and picture has a check. */
class AlbumDetailAdapter : BaseNodeAdapter() {
    init {
        // Registering the header as full span makes it take the whole row in a grid layout, while
        // pictures keep one cell each.
        addFullSpanNodeProvider(HeaderProvider())
        addNodeProvider(PictureProvider())
    }

    /**
     * Every entry must be an AllFileEntity or the cast throws; an entry with path "" gives HEADER
     * (0), and one with a file path gives PICTURE (1).
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int =
        if ((data[position] as AllFileEntity).path.isEmpty()) HEADER else PICTURE

    private class HeaderProvider : BaseNodeProvider() {
        override val itemViewType = HEADER
        override val layoutId = R.layout.item_album_detail_header

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val header = item as AllFileEntity
            // The header's name is shown as the day title, and its select flag drives the header's
            // own check.
            helper.setText(R.id.tv_title_date, header.name)
            helper.getView<ImageView>(R.id.iv_title_check).setBackgroundResource(checkIcon(header.select))
        }
    }

    private class PictureProvider : BaseNodeProvider() {
        override val itemViewType = PICTURE
        override val layoutId = R.layout.item_pic_check

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val picture = item as AllFileEntity
            Glide.with(context).load(picture.path).placeholder(R.drawable.default_image)
                .into(helper.getView(R.id.iv_pic))
            helper.getView<ImageView>(R.id.iv_img_check).setBackgroundResource(checkIcon(picture.select))
        }
    }

    companion object {
        private const val HEADER = 0
        private const val PICTURE = 1

        /**
         * true gives ic_check_garbage_clean and false gives ic_uncheck_garbage_clean; the result
         * is set as a background resource by each caller.
         */
        fun checkIcon(checked: Boolean) = if (checked) R.drawable.ic_check_garbage_clean else R.drawable.ic_uncheck_garbage_clean
    }
}

/*
 * Shows QQ/WeChat pictures in a flat grid with no headers, reusing the picture cell layout of
 * AlbumDetailAdapter; each cell loads its path with Glide.
 */
package com.zm.module.clean.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import data.AllFileEntity

/** The QQ/WeChat pictures in a grid, each with its check. */
class QQWeChatImageAdapter : BaseQuickAdapter<BaseNode, BaseViewHolder>(R.layout.item_pic_check) {
    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val picture = item as AllFileEntity
        Glide.with(context).load(picture.path).placeholder(R.drawable.default_image)
            .into(holder.getView<ImageView>(R.id.iv_pic))
        // The check mirrors picture.select, so a changed flag shows only after this item is
        // rebound.
        holder.getView<ImageView>(R.id.iv_img_check).setBackgroundResource(AlbumDetailAdapter.checkIcon(picture.select))
    }
}

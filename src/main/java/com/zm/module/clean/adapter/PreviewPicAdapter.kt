/*
 * Loads each preview page's picture from its path with Glide. Items are typed as BaseNode, but
 * each one must be an AllFileEntity.
 */
package com.zm.module.clean.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import data.AllFileEntity

/** One full-screen page per picture of the preview. */
class PreviewPicAdapter : BaseQuickAdapter<BaseNode, BaseViewHolder>(R.layout.item_preview_pic) {
    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // Any other node type makes this cast throw ClassCastException.
        Glide.with(context).load((item as AllFileEntity).path).placeholder(R.drawable.default_image)
            .into(holder.getView<ImageView>(R.id.iv_preview))
    }
}

/*
 * Binds album entities to rows: the album name, its picture count followed by 张, its formatted
 * size, and a cover image loaded by Glide from the entry's path.
 */
package com.zm.module.clean.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import data.AllFileEntity
import utils.file.FileUtils

/** One row per album: its newest picture, name, number of pictures and size. */
class AlbumAdapter : BaseQuickAdapter<AllFileEntity, BaseViewHolder>(R.layout.item_album) {
    override fun convert(holder: BaseViewHolder, item: AllFileEntity) {
        holder.setText(R.id.tv_album_name, item.name)
            .setText(R.id.tv_album_count, "${item.count}张")
            .setText(R.id.tv_album_size, FileUtils.formatFileSize(item.size))
        // into() on a recycled view cancels that view's earlier load, so a late cover never lands
        // in another album's row; the placeholder shows while loading.
        Glide.with(context).load(item.path).placeholder(R.drawable.default_image)
            .into(holder.getView<ImageView>(R.id.iv_album_cover))
    }
}

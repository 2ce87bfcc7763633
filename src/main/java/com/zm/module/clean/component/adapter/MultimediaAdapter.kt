/*
 * Binds video entries to item_multimedia rows. Glide loads a cover frame from the file path, and
 * the info line joins the formatted size with a minutes:seconds duration.
 */
package com.zm.module.clean.component.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumDetailAdapter
import data.AllFileEntity
import utils.file.FileUtils

/** One row per video: a frame of it, its name, size and duration, and a check. */
class MultimediaAdapter : BaseQuickAdapter<AllFileEntity, BaseViewHolder>(R.layout.item_multimedia) {
    override fun convert(holder: BaseViewHolder, item: AllFileEntity) {
        Glide.with(context).load(item.path).placeholder(R.drawable.default_image)
            .into(holder.getView<ImageView>(R.id.iv_video_cover))
        // longTime is read as milliseconds, and a negative value becomes zero. For example, 125500
        // ms gives 125 s, shown as "02:05"; an hour-long video shows "60:00" because minutes are
        // never wrapped into hours.
        val seconds = item.longTime.coerceAtLeast(0) / 1000
        holder.setText(R.id.tv_video_name, item.name)
            .setText(R.id.tv_video_info, FileUtils.formatFileSize(item.size) + "  " + String.format("%02d:%02d", seconds / 60, seconds % 60))
        holder.getView<View>(R.id.iv_select_icon)
            .setBackgroundResource(AlbumDetailAdapter.checkIcon(item.select))
    }
}

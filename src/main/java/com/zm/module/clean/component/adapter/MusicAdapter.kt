/*
 * Binds audio entries to item_music rows, and the check icon follows item.select.
 */
package com.zm.module.clean.component.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumDetailAdapter
import data.AllFileEntity
import utils.file.FileUtils

/** One row per audio file: its name, singer, duration and size, and a check. */
class MusicAdapter : BaseQuickAdapter<AllFileEntity, BaseViewHolder>(R.layout.item_music) {
    override fun convert(holder: BaseViewHolder, item: AllFileEntity) {
        // count is read as a duration in milliseconds, so 61000 gives 61 s, shown as "01:01".
        val seconds = item.count / 1000
        val duration = String.format("%02d:%02d", seconds / 60, seconds % 60)
        holder.setText(R.id.tv_music_name, item.name)
            .setText(R.id.tv_music_info, listOfNotNull(item.artist, duration, FileUtils.formatFileSize(item.size)).joinToString("  "))
        holder.getView<View>(R.id.aciv_select_icon)
            .setBackgroundResource(AlbumDetailAdapter.checkIcon(item.select))
    }
}

package com.zm.module.clean.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.data.CleanMainItemEntity

/** The clean tab's tool lists: one row per tool, showing its title. */
class CleanMainAdapter : BaseQuickAdapter<CleanMainItemEntity, BaseViewHolder>(R.layout.item_clean_main) {
    override fun convert(holder: BaseViewHolder, item: CleanMainItemEntity) {
        holder.setText(R.id.tv_title, item.title)
    }
}

package com.zm.module.clean.component.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumDetailAdapter
import data.AllFileEntity
import utils.DateFormatter
import utils.file.FileUtils

/** One row per document of one type: a badge with the type, the name, size and date, and a check. */
class DocumentAdapter(private val type: String) : BaseQuickAdapter<AllFileEntity, BaseViewHolder>(R.layout.item_document) {
    override fun convert(holder: BaseViewHolder, item: AllFileEntity) {
        holder.getView<TextView>(R.id.tv_doc_type).text = type.removePrefix("Fragment")
        holder.setText(R.id.tv_doc_name, item.name)
            .setText(R.id.tv_doc_info, FileUtils.formatFileSize(item.size) + "  " + DateFormatter.formatDate(item.dateModified * 1000))
        holder.getView<View>(R.id.aciv_select_icon)
            .setBackgroundResource(AlbumDetailAdapter.checkIcon(item.select))
    }
}

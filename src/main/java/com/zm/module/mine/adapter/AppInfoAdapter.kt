package com.zm.module.mine.adapter

import android.content.pm.PackageInfo
import android.widget.Switch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.mine.R

/** The apps of one white-list section: in the white list ([isOpen]) or not; the row's switch shows which. */
class AppInfoAdapter(private val isOpen: Boolean) :
    BaseQuickAdapter<PackageInfo, BaseViewHolder>(R.layout.item_app_info) {

    override fun convert(holder: BaseViewHolder, item: PackageInfo) {
        val pm = context.packageManager
        holder.setImageDrawable(R.id.iv_app_icon, item.applicationInfo.loadIcon(pm))
        holder.setText(R.id.tv_app_name, item.applicationInfo.loadLabel(pm))
        holder.getView<Switch>(R.id.switch_app_state).isChecked = isOpen
    }
}

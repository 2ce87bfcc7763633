/*
 * Binds installed-app entries: the label and icon come from the package's ApplicationInfo, the
 * size and first-install day share one info line, and the check follows isChecked.
 */
package com.zm.module.clean.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import data.AppInfoEntity
import utils.file.FileUtils
import utils.DateFormatter

/** One row per installed app: its icon, name, size and install day, and a check (app_select). */
class SoftManagerAdapter : BaseQuickAdapter<AppInfoEntity, BaseViewHolder>(R.layout.item_soft_manager) {
    override fun convert(holder: BaseViewHolder, item: AppInfoEntity) {
        val pm = context.packageManager
        // When applicationInfo is null, the label falls back to the package name and the icon is
        // set to null.
        val app = item.packageInfo.applicationInfo
        val day = DateFormatter.formatDate(item.packageInfo.firstInstallTime)
        // The info line is built as the formatted size, two spaces, the install day, then " 安装".
        holder.setText(R.id.tv_app_name, app?.loadLabel(pm) ?: item.packageInfo.packageName)
            .setText(R.id.tv_app_info, FileUtils.formatFileSize(item.size) + "  " + day + " 安装")
            .setImageDrawable(R.id.iv_app_icon, app?.loadIcon(pm))
            .setBackgroundResource(R.id.app_select, AlbumDetailAdapter.checkIcon(item.isChecked))
    }
}

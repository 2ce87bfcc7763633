/*
 * Binds each found APK entry to an item_install_package row. The installed or not-installed label
 * comes from a fresh PackageManager lookup on every bind, and the check icon follows item.select
 * through AlbumDetailAdapter.checkIcon.
 */
package com.zm.module.clean.component.adapter

import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumDetailAdapter
import data.AllFileEntity
import utils.file.FileUtils

/** One row per APK file: its app's icon and name, its size, whether that app is installed, and a check. */
class InstallPackageAdapter : BaseQuickAdapter<AllFileEntity, BaseViewHolder>(R.layout.item_install_package) {
    override fun convert(holder: BaseViewHolder, item: AllFileEntity) {
        val icon = holder.getView<ImageView>(R.id.iv_apk_icon)
        // Entries with no icon get the default picture, so a recycled row never keeps the previous
        // APK's icon.
        if (item.icon != null) icon.setImageDrawable(item.icon) else icon.setImageResource(R.drawable.default_image)
        holder.setText(R.id.tv_apk_name, item.name)
            .setText(R.id.tv_apk_info, FileUtils.formatFileSize(item.size) + "  " + if (isInstalled(item.artist)) "已安装" else "未安装")
        holder.getView<View>(R.id.aciv_select_icon)
            .setBackgroundResource(AlbumDetailAdapter.checkIcon(item.select))
    }

    /** [packageName] is the APK's package (AllFileEntity.artist). */
    private fun isInstalled(packageName: String?): Boolean = !packageName.isNullOrEmpty() && try {
        // getPackageInfo throws NameNotFoundException when no app with that package is on the
        // device, which gives false; a null or empty package skips the lookup and also counts as
        // not installed.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

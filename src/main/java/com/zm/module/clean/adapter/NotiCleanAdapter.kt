/*
 * Binds status bar notifications to rows, looking up the posting app through PackageManager on
 * each bind. When the package cannot be resolved, the row falls back to a dot icon and the raw
 * package name.
 */
package com.zm.module.clean.adapter

import android.app.Notification
import android.content.pm.PackageManager
import android.service.notification.StatusBarNotification
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R

/** One row per notification of another app: the app (icon and name), then the notification's title and text. */
class NotiCleanAdapter : BaseQuickAdapter<StatusBarNotification, BaseViewHolder>(R.layout.item_noti_clean) {
    override fun convert(holder: BaseViewHolder, item: StatusBarNotification) {
        val pm = context.packageManager
        // getApplicationInfo throws NameNotFoundException for a package it cannot find; catching
        // it turns that case into null instead of failing the bind.
        val app = try {
            pm.getApplicationInfo(item.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        val icon = holder.getView<ImageView>(R.id.iv_noti_app_icon)
        if (app != null) icon.setImageDrawable(app.loadIcon(pm)) else icon.setImageResource(R.drawable.ic_feature_dot)
        val extras = item.notification.extras
        // A missing title or text extra is shown as an empty string, so a recycled row never keeps
        // another notification's text.
        holder.setText(R.id.tv_noti_app_name, app?.loadLabel(pm) ?: item.packageName)
            .setText(R.id.tv_noti_title, extras.getCharSequence(Notification.EXTRA_TITLE) ?: "")
            .setText(R.id.tv_noti_text, extras.getCharSequence(Notification.EXTRA_TEXT) ?: "")
    }
}

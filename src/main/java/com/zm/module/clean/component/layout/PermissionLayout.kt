package com.zm.module.clean.component.layout

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zm.module.clean.R
import utils.permission.PermissionChecker

/**
 * The permission repair page: the special permissions the protection needs, each with its state. A
 * tap on one still off opens its system page; [refresh] reads the states again (on each return).
 */
class PermissionLayout(private val activity: Activity) {
    val rootView: ViewGroup = LayoutInflater.from(activity).inflate(R.layout.layout_permission, null) as ViewGroup

    @JvmField
    val closeButton: ImageView = rootView.findViewById(R.id.iv_permission_close)

    private val list: LinearLayout = rootView.findViewById(R.id.layout_permission_list)

    /** The permission code of each row (PermissionChecker) and its name. */
    private val permissions = listOf(
        PermissionChecker.USAGE_STATS to "使用情况访问权限",
        PermissionChecker.WRITE_SETTINGS to "修改系统设置",
        PermissionChecker.OVERLAY to "显示在其他应用的上层"
    )

    init {
        permissions.forEach { (code, name) ->
            val row = LayoutInflater.from(activity).inflate(R.layout.item_permission, list, false)
            row.findViewById<TextView>(R.id.tv_permission_name).text = name
            row.setOnClickListener {
                if (!PermissionChecker.isGranted(activity, code)) PermissionChecker.requestPermission(activity, code)
            }
            list.addView(row)
        }
        refresh()
    }

    fun refresh() {
        var missing = 0
        permissions.forEachIndexed { index, (code, _) ->
            val granted = PermissionChecker.isGranted(activity, code)
            if (!granted) missing++
            list.getChildAt(index).findViewById<TextView>(R.id.tv_permission_state).apply {
                text = if (granted) "已开启" else "去开启"
                setTextColor(activity.resources.getColor(if (granted) R.color.text_grey else R.color.colorPrimary))
            }
        }
        rootView.findViewById<TextView>(R.id.tv_permission_missing).apply {
            text = if (missing > 0) "${missing}项权限未开启" else "权限已全部开启"
        }
    }
}

package com.zm.module.clean.component.layout

import android.app.Activity
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo

/** The user's own QQ or WeChat files by type (copies), the type at [index] first. */
class SpicialCleanThridLayout(activity: Activity, index: Int) : SpicialCleanDetailLayout(activity, index) {
    fun setData(type: Int, list: List<BaseCleanSpicialItemInfo>) = show(type, list)
}

package com.zm.module.clean.data.iteminfo

import android.graphics.drawable.Drawable
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.module.clean.data.info.BaseCleanSpicialInfo

/**
 * A node of the junk tree: a junk type (level 1000, its app nodes as children) or an app (level 1001,
 * its entries in childItemInfo2). childItem holds the raw entries a type node was built from.
 */
class CleanSpicialAppItemInfo : BaseExpandNode() {
    var nodeLevel = 0
    var isChecked = false
    var title: String = ""
    var drawable: Drawable? = null
    var size: Long = 0

    private val childItem = ArrayList<BaseCleanSpicialInfo>()
    private val childItemInfo2 = ArrayList<BaseCleanSpicialInfo>()
    private var childItemInfo: MutableList<BaseNode>? = null

    fun addItem(info: BaseCleanSpicialInfo) {
        childItem.add(info)
    }

    fun getChildItem(): List<BaseCleanSpicialInfo> = childItem

    fun addItemInfo2(info: BaseCleanSpicialInfo) {
        childItemInfo2.add(info)
    }

    fun getChildItemInfo2(): List<BaseCleanSpicialInfo> = childItemInfo2

    fun getChildItemInfo(): MutableList<BaseNode>? = childItemInfo

    fun setChildItemInfo(list: MutableList<BaseNode>?) {
        childItemInfo = list
    }

    /** The rows shown under this one: a type's apps. */
    override val childNode: MutableList<BaseNode>?
        get() = if (nodeLevel == 1000) childItemInfo else null
}

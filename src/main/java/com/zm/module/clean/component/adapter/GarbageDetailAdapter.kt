/*
 * Renders CleanSpicialAppItemInfo nodes, using nodeLevel as the view type: 1000 for type rows and
 * 1001 for app rows. Both kinds of row bind through bind(), whose check box calls toggle().
 * toggle() updates the checked flags one level up or down, redraws the whole list, then reports
 * CleanPresenter.computeCheckedSize() to the listener.
 */
package com.zm.module.clean.component.adapter

import android.app.Activity
import android.widget.ImageView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumDetailAdapter
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo
import com.zm.module.clean.presenter.CleanPresenter

/**
 * The junk detail list: junk types (level 1000) with their apps (level 1001) below, each with a check
 * box. Checking a type checks all its apps; a type is checked when all its apps are. A tap on a type
 * row folds or unfolds its apps.
 */
class GarbageDetailAdapter(
    private val activity: Activity,
    private val listener: GarbageAdapterCallbacks.SelectionListener
) : BaseNodeAdapter() {

    init {
        // Each provider's itemViewType equals a node level, so a node with any other level has no
        // provider.
        addNodeProvider(TypeProvider())
        addNodeProvider(AppProvider())
    }

    /**
     * The node's level is returned as is, so every node must be at level 1000 or 1001.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int =
        (data[position] as CleanSpicialAppItemInfo).nodeLevel

    private fun bind(helper: BaseViewHolder, node: CleanSpicialAppItemInfo, title: String) {
        helper.setText(R.id.tv_title, title)
        helper.setText(R.id.tv_size, CleanPresenter.formatSize(node.size))
        val check = helper.getView<ImageView>(R.id.iv_check)
        check.setBackgroundResource(AlbumDetailAdapter.checkIcon(node.isChecked))
        // The listener is set again on every bind, so a recycled holder toggles the node it shows
        // now.
        check.setOnClickListener { toggle(node) }
    }

    private fun toggle(node: CleanSpicialAppItemInfo) {
        node.isChecked = !node.isChecked
        if (node.nodeLevel == 1000) {
            // A type row passes its new state to every child: unchecking a type with 3 checked
            // apps unchecks all 3.
            node.getChildItemInfo()?.forEach { (it as CleanSpicialAppItemInfo).isChecked = node.isChecked }
        } else {
            // findParentNode gives a position or -1, and getOrNull turns -1 into null, so an app
            // with no parent changes only itself.
            val parent = data.getOrNull(findParentNode(node)) as? CleanSpicialAppItemInfo
            // The parent becomes checked only when every child is: with 2 of 3 apps checked it is
            // false, and with no child list it is also false.
            parent?.isChecked = parent?.getChildItemInfo()?.all { (it as CleanSpicialAppItemInfo).isChecked } == true
        }
        // The whole list is redrawn because one toggle can change a type row and several app rows
        // together.
        notifyDataSetChanged()
        // computeCheckedSize takes no arguments; the listener gets whatever total it returns once
        // the flags above are set.
        listener.onSelectedSizeChanged(CleanPresenter.computeCheckedSize())
    }

    private inner class TypeProvider : BaseNodeProvider() {
        override val itemViewType = 1000
        override val layoutId = R.layout.item_garbage_type

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as CleanSpicialAppItemInfo
            bind(helper, node, CleanPresenter.typeTitle(node.title))
            // The position is looked up at click time, so it stays right after rows above it fold
            // or unfold.
            helper.itemView.setOnClickListener { expandOrCollapse(getItemPosition(node)) }
        }
    }

    private inner class AppProvider : BaseNodeProvider() {
        override val itemViewType = 1001
        override val layoutId = R.layout.item_garbage_app

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as CleanSpicialAppItemInfo
            bind(helper, node, node.title)
            // An app node without a drawable shows the system's default activity icon.
            helper.setImageDrawable(R.id.iv_icon, node.drawable ?: activity.packageManager.defaultActivityIcon)
        }
    }
}

/*
 * Keeps the state of a details page: the kind, its non-empty groups, the tab index, and a set of
 * checked entries that is kept when the tab changes. show rebuilds the tabs and list from that
 * state, and taps toggle entries in selected. delete removes the checked files on a worker thread,
 * then drops them from SpicialCleanData, from the groups and from selected before calling show
 * again. Subclasses fill the page through show, optionally followed by selectShown.
 */
package com.zm.module.clean.component.layout

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.common.util.ScreenUtils
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumDetailAdapter
import com.zm.module.clean.data.info.BaseCleanSpicialInfo
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo
import com.zm.module.clean.presenter.SpicialCleanData
import utils.file.FileUtils

/**
 * A details page of a special clean: its groups as tabs (the one at [index] first) and the files or
 * folders of the chosen group; a tap checks one, the delete button deletes the checked and drops them
 * from the kind's scan results (so the first page shows less).
 */
open class SpicialCleanDetailLayout(private val activity: Activity, private var index: Int) {
    private val root = LayoutInflater.from(activity).inflate(R.layout.layout_spicial_clean_detail, null) as ViewGroup

    @JvmField
    val closeButton: ImageView = root.findViewById(R.id.spicial_detail_close)

    private val tabs = root.findViewById<LinearLayout>(R.id.spicial_detail_tabs)
    private val deleteView = root.findViewById<TextView>(R.id.spicial_detail_delete)
    private var type = 0
    private var groups: List<BaseCleanSpicialItemInfo> = emptyList()
    /**
     * BaseCleanSpicialInfo does not override equals, so entries match by identity; a check stays
     * set when another tab is chosen.
     */
    protected val selected = LinkedHashSet<BaseCleanSpicialInfo>()

    private val adapter = object : BaseQuickAdapter<BaseCleanSpicialInfo, BaseViewHolder>(R.layout.item_spicial_clean_file) {
        override fun convert(holder: BaseViewHolder, item: BaseCleanSpicialInfo) {
            // Paths are shown relative to the shared storage root; a path outside it is shown
            // whole.
            holder.setText(R.id.tv_spicial_file, item.path.removePrefix(Environment.getExternalStorageDirectory().path + "/"))
                .setText(R.id.tv_spicial_file_size, FileUtils.formatFileSize(item.size))
                .setBackgroundResource(
                    R.id.iv_spicial_file_check,
                    AlbumDetailAdapter.checkIcon(item in selected)
                )
        }
    }

    init {
        root.findViewById<RecyclerView>(R.id.spicial_detail_list).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // remove returns false when the entry was not checked, so a single tap toggles it.
            if (!selected.remove(item)) selected.add(item)
            adapter.notifyItemChanged(position)
            showSelection()
        }
        deleteView.setOnClickListener { delete() }
    }

    fun getRootView(): ViewGroup = root

    /** Shows [groups] of the kind [type]. */
    protected fun show(type: Int, groups: List<BaseCleanSpicialItemInfo>) {
        this.type = type
        // Empty groups get no tab, so a group emptied by delete loses its tab on the next show.
        this.groups = groups.filter { it.items.isNotEmpty() }
        root.findViewById<TextView>(R.id.spicial_detail_title).text = SpicialCleanData.titleOf(type)
        // Keeps index inside the remaining tabs. With 3 groups, an index of 5 becomes 2; with no
        // groups it becomes 0, and getOrNull below then yields an empty list.
        index = index.coerceIn(0, (this.groups.size - 1).coerceAtLeast(0))
        tabs.removeAllViews()
        this.groups.forEachIndexed { i, group ->
            tabs.addView(TextView(activity).apply {
                text = group.title
                gravity = Gravity.CENTER
                setPadding(ScreenUtils.dpToPx(16f), 0, ScreenUtils.dpToPx(16f), 0)
                setTextColor(resources.getColor(if (i == index) R.color.colorPrimary else R.color.text_grey))
                setOnClickListener { choose(i) }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // The adapter gets its own list, so removing entries from group.items does not change the
        // rows until show runs again.
        adapter.setNewData(ArrayList(this.groups.getOrNull(index)?.items.orEmpty()))
        showSelection()
    }

    /** Checks every entry of the group shown. */
    protected fun selectShown() {
        selected.addAll(adapter.data)
        adapter.notifyDataSetChanged()
        showSelection()
    }

    private fun choose(i: Int) {
        index = i
        // Runs show again so the tab colours and the list follow the new index; the checked set is
        // not touched.
        show(type, groups)
    }

    private fun showSelection() {
        deleteView.visibility = if (selected.isEmpty()) View.GONE else View.VISIBLE
        // The size adds up the checked entries of every tab, not only the tab shown.
        deleteView.text = "删除 " + FileUtils.formatFileSize(selected.sumOf { it.size })
    }

    private fun delete() {
        val paths = selected.map { it.path }
        // The button stays disabled until the deletion finishes, so a second tap cannot start
        // another one.
        deleteView.isEnabled = false
        Thread {
            SpicialCleanData.delete(activity, paths)
            // The results are applied on the main thread because they touch views and the adapter.
            Handler(Looper.getMainLooper()).post {
                SpicialCleanData.drop(type, paths)
                // This must run before selected.clear(), which would otherwise leave nothing to
                // remove.
                groups.forEach { group -> group.items.removeAll(selected) }
                selected.clear()
                deleteView.isEnabled = true
                show(type, groups)
            }
        }.start()
    }
}

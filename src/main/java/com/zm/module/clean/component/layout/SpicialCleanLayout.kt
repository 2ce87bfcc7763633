package com.zm.module.clean.component.layout

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.common.router.Router
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumDetailAdapter
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo
import com.zm.module.clean.presenter.SpicialCleanData
import utils.file.FileUtils

/**
 * The first page of a special clean: what the kind's scan found on storage, group by group with its
 * size. A tap on a group opens its files (the details pages), its check says whether the clean button
 * deletes it. For QQ and WeChat [cleanButton] shows the user's own files found (the deep clean).
 */
class SpicialCleanLayout(private val activity: Activity, private val router: Router?) {

    interface OnCleanDoneListener {
        fun onCleanDone()
    }

    private val root = LayoutInflater.from(activity).inflate(R.layout.layout_spicial_clean, null) as ViewGroup

    @JvmField
    val closeButton: ImageView = root.findViewById(R.id.spicial_close)

    @JvmField
    val cleanButton: RelativeLayout = root.findViewById(R.id.spicial_deep)

    private val cleanView = root.findViewById<TextView>(R.id.spicial_clean)
    private val main = Handler(Looper.getMainLooper())
    private var listener: OnCleanDoneListener? = null
    private var type = 0
    private var desc = ""
    private var id = -1
    private var scanning = false
    private var shownVersion = -1

    private val adapter = object : BaseQuickAdapter<BaseCleanSpicialItemInfo, BaseViewHolder>(R.layout.item_spicial_clean_group) {
        override fun convert(holder: BaseViewHolder, item: BaseCleanSpicialItemInfo) {
            holder.setText(R.id.tv_spicial_group, item.title)
                .setText(R.id.tv_spicial_group_size, FileUtils.formatFileSize(item.size))
                .setBackgroundResource(
                    R.id.iv_spicial_group_check,
                    AlbumDetailAdapter.checkIcon(item.isChecked)
                )
        }
    }

    init {
        root.findViewById<RecyclerView>(R.id.spicial_list).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
        adapter.addChildClickViewIds(R.id.iv_spicial_group_check)
        adapter.setOnItemChildClickListener { _, _, position ->
            val group = adapter.getItem(position)
            group.isChecked = !group.isChecked
            adapter.notifyItemChanged(position)
            showCleanSize()
        }
        adapter.setOnItemClickListener { _, _, position -> openGroup(position) }
        cleanView.setOnClickListener { clean() }
        // Shown again after a details page deleted files: the lists changed, so show them anew.
        root.viewTreeObserver.addOnGlobalLayoutListener {
            if (!scanning && shownVersion != SpicialCleanData.version) refresh()
        }
    }

    fun getRootView(): ViewGroup = root

    fun setOnCleanDoneListener(listener: OnCleanDoneListener) {
        this.listener = listener
    }

    /** Shows the kind [type] (titled [title], described by [desc]) with [count] found so far, and scans for it. */
    fun addItem(type: Int, title: String, desc: String, count: Long, id: Int) {
        this.type = type
        this.desc = desc
        this.id = id
        root.findViewById<TextView>(R.id.spicial_title).text = title
        showDesc(count)
        scanning = true
        cleanView.isEnabled = false
        Thread {
            SpicialCleanData.scan(activity, type)
            main.post {
                scanning = false
                cleanView.isEnabled = true
                refresh()
            }
        }.start()
    }

    /** Types 1 and 5 say how many pictures or items there are ("12张图片可清理"); the others show their text. */
    private fun showDesc(count: Long) {
        root.findViewById<TextView>(R.id.spicial_desc).text = if (type == 1 || type == 5) "$count$desc" else desc
    }

    private fun refresh() {
        shownVersion = SpicialCleanData.version
        val groups = SpicialCleanData.itemsOf(type)
        adapter.setNewData(ArrayList(groups))
        root.findViewById<TextView>(R.id.spicial_size).text = FileUtils.formatFileSize(groups.sumOf { it.size })
        showDesc(groups.sumOf { it.items.size }.toLong())
        val files = SpicialCleanData.fileItemsOf(type)
        cleanButton.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
        root.findViewById<TextView>(R.id.spicial_deep_title).text = if (type == 3) "深度清理" else "微信文件"
        root.findViewById<TextView>(R.id.spicial_deep_size).text = FileUtils.formatFileSize(files.sumOf { it.size })
        showCleanSize()
    }

    private fun showCleanSize() {
        cleanView.text = "立即清理 " + FileUtils.formatFileSize(SpicialCleanData.itemsOf(type).filter { it.isChecked }.sumOf { it.size })
    }

    /** Pictures, QQ and WeChat open the files of the group's kind; uninstall leftovers the folders of the app. */
    private fun openGroup(index: Int) {
        when (type) {
            1, 3, 4 -> router?.navigate("/module_clean/main/spicial_clean/details", mapOf("index" to index, "type" to type, "id" to id))
            5 -> router?.navigate(
                "/module_clean/main/special_clean/details_list",
                mapOf("index" to index, "type" to type, "isSelect" to adapter.getItem(index).isChecked)
            )
        }
    }

    /** Deletes what the checked groups hold, then tells the listener. */
    private fun clean() {
        val paths = SpicialCleanData.itemsOf(type).filter { it.isChecked }.flatMap { group -> group.items.map { it.path } }
        cleanView.isEnabled = false
        Thread {
            SpicialCleanData.delete(activity, paths)
            main.post {
                SpicialCleanData.drop(type, paths)
                cleanView.isEnabled = true
                listener?.onCleanDone()
            }
        }.start()
    }
}

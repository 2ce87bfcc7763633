/*
 * Shows one tab of chat-app pictures in a four-column grid and lets the user select, preview and
 * delete them. Once a sticky scan-finished event arrives, the file list for the app chosen by type
 * is loaded into allNodes. The adapter then shows either all of allNodes or the part in the time
 * zone picked from the popup. selectedNodes mirrors the select flags of the entities and is kept
 * in step by clicks, select-all, zone changes, removals posted through the shared CleanViewModel
 * and the updateImage event; each change ends in updateSizeView, which redraws the select-all icon
 * and the delete button. Deleting removes the entities from the grid, allNodes and the shared
 * Constants lists, deletes their files, posts the new count and opens the result screen.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.adapter.QQWeChatImageAdapter
import com.zm.module.clean.component.layout.PopupFragmentLayout
import com.zm.module.clean.util.FileSizeCalculator
import com.zm.module.clean.viewmodel.CleanViewModel
import component.CommonContentDialog
import configs.Constants
import data.AllFileEntity
import reporting.EventTracker
import utils.FileDeleter
import utils.file.FileUtils

class QQWeChatPicChildFragment : BaseFragment() {
    /**
     * type picks the app: 19 loads WeChat files, while deletion treats 20 as QQ and any other
     * value as WeChat. position is the tab index, and only tab 0 is given any files.
     */
    private var type = 0
    private var position = 0
    private var adapter: QQWeChatImageAdapter? = null
    private var allNodes: MutableList<BaseNode> = mutableListOf()
    private var selectedNodes: MutableList<BaseNode> = mutableListOf()
    /**
     * zoneIndex indexes QQWeChatFragment.TAB_TITLES and is handed back to the popup so it opens on
     * the current choice.
     */
    private var zoneIndex = 0
    /**
     * loaded is set from the scan event; while it is false, checking, previewing and deleting only
     * show a wait toast.
     */
    private var loaded = false

    /**
     * Scoped to the activity, so the node removals it publishes are seen by every fragment of that
     * activity; activity!! throws if it is used while the fragment is detached.
     */
    private val cleanViewModel: CleanViewModel by lazy {
        ViewModelProviders.of(activity!!).get(CleanViewModel::class.java)
    }

    companion object {
        /**
         * The arguments travel in the Bundle so they survive re-creation; lazyLoad reads them
         * back.
         */
        fun newInstance(type: Int, position: Int): QQWeChatPicChildFragment {
            return QQWeChatPicChildFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", type)
                bundle.putInt("position", position)
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qq_wechat_child, container, false)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // Missing arguments fall back to 0.
        type = arguments?.getInt("type") ?: 0
        position = arguments?.getInt("position") ?: 0
        initRecyclerAndObservers()
        initListeners()
    }

    private fun initRecyclerAndObservers() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(context, 4)
            // The adapter is created only when none exists, so repeated calls rebind the same
            // instance and its data.
            if (this@QQWeChatPicChildFragment.adapter == null) {
                this@QQWeChatPicChildFragment.adapter = QQWeChatImageAdapter()
            }
            adapter = this@QQWeChatPicChildFragment.adapter
        }
        // Entities removed elsewhere are deselected, dropped from the grid and taken out of
        // selectedNodes; entities that are not shown are skipped, because getItemPosition returns
        // a negative index for them.
        cleanViewModel.nodeData.observe(viewLifecycleOwner) {
            it?.forEach { node ->
                val entity = node as AllFileEntity
                entity.select = false
                val index = adapter?.getItemPosition(entity) ?: 0
                if (index >= 0) {
                    adapter?.notifyItemRemoved(index)
                    adapter?.data?.removeAt(index)
                    if (selectedNodes.contains(node)) {
                        selectedNodes.remove(node)
                    }
                }
            }
            updateSizeView()
        }
        // observeSticky also delivers the last value already posted, so a tab created after the
        // scan ends still loads. A value of true hides the loading view and shows the select-all
        // bar.
        LiveEventBus.get("update_qq_wechat_file", Boolean::class.java)
            .observeSticky(this, androidx.lifecycle.Observer<Boolean> {
                loaded = it
                requireView().findViewById<View>(R.id.layout_loading).visibility =
                    if (it) View.GONE else View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.layout_all_select).visibility =
                    if (it) View.VISIBLE else View.GONE
                if (type == 19) {
                    allNodes = Constants.chatAppFiles.wechatFiles.toMutableList()
                    // Keeps only entries with fileType 1, sorted with DateModifiedDescComparator;
                    // any tab other than 0, or an empty source list, yields an empty grid.
                    allNodes = if (allNodes.size > 0 && position == 0) allNodes.filter { (it as AllFileEntity).fileType == 1 }
                        .sortedWith(DateModifiedDescComparator()).toMutableList() else mutableListOf()
                } else {
                    allNodes = Constants.chatAppFiles.qqFiles.toMutableList()
                    allNodes = if (allNodes.size > 0 && position == 0) allNodes.filter { (it as AllFileEntity).fileType == 1 }
                        .sortedWith(DateModifiedDescComparator()).toMutableList() else mutableListOf()
                }
                adapter?.setNewData(allNodes)
            })
        // Another screen changes the select flags and posts this event; syncSelection then brings
        // selectedNodes up to date.
        LiveEventBus.get("updateImage", Int::class.java)
            .observe(this, androidx.lifecycle.Observer<Int> { pos ->
                syncSelection(pos)
            })
    }

    private fun initListeners() {
        // Registers the check box so taps on it reach the child-click listener instead of the row
        // click.
        adapter?.addChildClickViewIds(R.id.iv_img_check)
        requireView().findViewById<TextView>(R.id.tv_select_zone).setOnClickListener {
            PopupFragmentLayout(
                activity,
                zoneIndex,
                QQWeChatFragment.TAB_TITLES
            ).apply {
                showPopupWindow(requireView().findViewById<TextView>(R.id.tv_select_zone))
                setOnSelectListener {
                    zoneIndex = it
                    requireView()
                        .findViewById<TextView>(R.id.tv_select_zone).text =
                        QQWeChatFragment.TAB_TITLES[it]
                    // Zone 1 keeps files modified less than 7 days ago: 7*24*60*60 = 604,800 as an
                    // Int, and times 1000L it gives 604,800,000 ms as a Long. For 90 days the
                    // product is 7,776,000,000 ms, above the Int range, so the last factor has to
                    // be a Long literal. Zone 4 keeps the rest, 90 days or older, and zone 0 shows
                    // everything.
                    when (it) {
                        0 -> {
                            adapter?.setNewData(allNodes)
                        }

                        1 -> {
                            adapter?.setNewData(ArrayList(allNodes.filter {
                                (System.currentTimeMillis() - (it as AllFileEntity).dateModified) < 7 * 24 * 60 * 60 * 1000L
                            }))
                        }

                        2 -> {
                            adapter?.setNewData(ArrayList(allNodes.filter {
                                (System.currentTimeMillis() - (it as AllFileEntity).dateModified) < 30 * 24 * 60 * 60 * 1000L
                            }))
                        }

                        3 -> {
                            adapter?.setNewData(ArrayList(allNodes.filter {
                                (System.currentTimeMillis() - (it as AllFileEntity).dateModified) < 90 * 24 * 60 * 60 * 1000L
                            }))
                        }

                        4 -> {
                            adapter?.setNewData(ArrayList(allNodes.filter {
                                (System.currentTimeMillis() - (it as AllFileEntity).dateModified) >= 90 * 24 * 60 * 60 * 1000L
                            }))
                        }
                    }
                    // Selection is dropped on every zone change, so selectedNodes never holds
                    // entities that the new list hides.
                    selectedNodes.forEach {
                        (it as AllFileEntity).select = false
                    }
                    selectedNodes.clear()
                    updateSizeView()
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_select_all_check).setOnClickListener {
            // When every row is already selected, including the case of zero rows and zero
            // selections, the selection is cleared; otherwise a dialog asks before selecting all.
            if (selectedNodes.size == adapter?.data?.size ?: 0) {
                requireView().findViewById<ImageView>(R.id.iv_select_all_check)
                    .setImageResource(R.drawable.ic_uncheck_garbage_clean)
                adapter?.data?.forEach {
                    (it as AllFileEntity).select = false
                }
                selectedNodes.clear()
                adapter?.notifyDataSetChanged()
                updateSizeView()
            } else {
                // The message includes the number of rows currently shown.
                val message = "是否需要勾选全部${adapter?.data?.size ?: 0}张照片"
                CommonContentDialog(activity, android.R.style.Theme_Dialog).apply {
                    headerText = "温馨提示"
                    cancelText = "确定"
                    this.message = message
                    confirmText = "取消"
                    show()
                    // Select-all runs from the button wired through cancelButton.
                    cancelButton.setOnClickListener {
                        requireView().findViewById<ImageView>(R.id.iv_select_all_check)
                            .setImageResource(R.drawable.ic_check_garbage_clean)
                        dismiss()
                        adapter?.data?.forEach {
                            (it as AllFileEntity).select = true
                        }
                        // The list is cleared first, so rows that were already selected are not
                        // added twice.
                        selectedNodes.clear()
                        selectedNodes.addAll(adapter?.data ?: arrayListOf())
                        adapter?.notifyDataSetChanged()
                        updateSizeView()
                    }
                }
            }
        }
        // Here adapter and position are the lambda's parameters, and position is the tapped row in
        // the data shown.
        adapter?.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            when (view.id) {
                R.id.iv_img_check -> {
                    if (!loaded) {
                        showToast("正在扫描，请稍后...")
                        return@setOnItemChildClickListener
                    }
                    val entity = adapter.data[position] as AllFileEntity
                    entity.select = !entity.select
                    this@QQWeChatPicChildFragment.adapter?.notifyItemChanged(position)
                    setEntitySelected(entity, entity.select)
                }
            }
        }
        // Inside this lambda position is the tapped row, not the tab field, so the preview opens
        // at that item; type is still the fragment's field.
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (!loaded) {
                showToast("正在扫描，请稍后...")
                return@setOnItemClickListener
            }
            // The preview screen reads its items from the shared Constants.dataList, so it is
            // filled before navigating.
            Constants.dataList.addAll(this@QQWeChatPicChildFragment.adapter?.data ?: allNodes)
            // Navigation happens only when there is something to show; with an empty adapter and
            // an empty allNodes, the tap does nothing beyond the add.
            if (Constants.dataList.isNotEmpty()) {
                router.navigate(
                    path = "/module_clean/slimming/preview",
                    params = mapOf(
                        "sceneType" to type,
                        "index" to position,
                        "parentIndex" to -1
                    )
                )
            }
        }
        requireView().findViewById<TextView>(R.id.delete_btn).setOnClickListener {
            if (!loaded) {
                showToast("正在扫描，请稍后...")
                return@setOnClickListener
            }
            EventTracker.ActionLogSender.send(
                type = "user_action",
                values = listOf(
                    "qingli_ss",
                    "ql_ss_${if (type == 20) "qq" else "wx"}_clean",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(
                key = BigDataReportKey.SLIMMING_PAGE_EN.value,
                action = if (type == 20) "qq_q" else "wx_q"
            )
            // The count is taken before selectedNodes is cleared, and it feeds the result screen's
            // texts.
            val size = selectedNodes.size
            selectedNodes.forEach {
                val entity = it as AllFileEntity
                entity.select = false
                val index = adapter?.getItemPosition(entity) ?: 0
                // Entities that are not in the current grid have no row to remove, but they are
                // still taken out of the lists and deleted below.
                if (index < 0) {
                    return@forEach
                }
                adapter?.notifyItemRemoved(index)
                adapter?.data?.removeAt(index)
            }
            // The shared lists are trimmed so other screens stop offering these files; clearing
            // comes last because each of these steps reads selectedNodes.
            allNodes.removeAll(selectedNodes)
            if (type == 20) {
                Constants.chatAppFiles.qqFiles.removeAll(selectedNodes)
            } else {
                Constants.chatAppFiles.wechatFiles.removeAll(selectedNodes)
            }
            deleteFiles(selectedNodes)
            selectedNodes.clear()
            updateSizeView()
            // Posts "tabIndex#remaining", for example "0#12" when tab 0 keeps 12 pictures.
            LiveEventBus.get("update_tab_title", String::class.java)
                .post("$position#${allNodes.size}")
            router.navigate(
                "/module_clean/phone_add_speed",
                mapOf(
                    "type" to type,
                    "title" to (if (type == 20) "QQ瘦身" else "微信瘦身"),
                    "cleanValue" to size,
                    "cleanValueUnit" to "张",
                    "cleanValueName" to "图片",
                    "cleanSucText" to "已清理${size}张图片",
                    "cleanSkipText" to "已清理完成"
                )
            )
        }
    }

    // Deletes the files behind the given nodes from storage.
    private fun deleteFiles(list: List<BaseNode>) {
        list.forEach {
            val filePath = (it as AllFileEntity).path
            // Null or empty paths are skipped, so such entities leave the lists without any file
            // call.
            if (!filePath.isNullOrEmpty()) {
                FileDeleter.delete(filePath)
            }
        }
    }

    /**
     * Rebuilds selectedNodes from the select flags on allNodes, which another screen may have
     * changed. Only rows whose state changed are redrawn, found by entity since a time zone may
     * show only part of allNodes.
     */
    private fun syncSelection(parentPosition: Int) {
        allNodes.forEach { entity ->
            val index = adapter?.getItemPosition(entity) ?: -1
            if ((entity as AllFileEntity).select) {
                if (!selectedNodes.contains(entity)) {
                    selectedNodes.add(entity)
                    if (index >= 0) adapter?.notifyItemChanged(index)
                }
            } else {
                if (selectedNodes.contains(entity)) {
                    selectedNodes.remove(entity)
                    if (index >= 0) adapter?.notifyItemChanged(index)
                }
            }
        }
        updateSizeView()
    }

    /**
     * Keeps selectedNodes in step with a single checkbox toggle, after the caller has already
     * flipped the entity's flag, and then refreshes the totals.
     */
    private fun setEntitySelected(entity: AllFileEntity, select: Boolean) {
        if (select) {
            selectedNodes.add(entity)
        } else {
            selectedNodes.remove(entity)
        }
        updateSizeView()
    }

    private fun updateSizeView() {
        // Sums the size of each selected entity; for example, 1,000 and 2,500 bytes give 3,500,
        // which formatFileSize renders for the button.
        val totalSize = FileSizeCalculator.sumLong(selectedNodes) { (it as AllFileEntity).size }
        requireView().findViewById<ImageView>(R.id.iv_select_all_check).apply {
            val drawable =
                if (selectedNodes.size > 0) {
                    // The icon is checked only when something is selected and the selection covers
                    // every shown row, so an empty grid stays unchecked.
                    if (selectedNodes.size == (adapter?.data?.size ?: 0)) R.drawable.ic_check_garbage_clean
                    else R.drawable.ic_uncheck_garbage_clean
                } else R.drawable.ic_uncheck_garbage_clean
            this.setImageResource(drawable)
        }
        requireView().findViewById<TextView>(R.id.delete_btn)?.apply {
            // The delete button is hidden when nothing is selected.
            isVisible = selectedNodes.size > 0
            text = "立即清理 ${FileUtils.formatFileSize(totalSize)}"
        }
    }
}

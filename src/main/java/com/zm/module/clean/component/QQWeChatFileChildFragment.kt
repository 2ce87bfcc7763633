/*
 * Shows one tab of QQ or WeChat files as a four-column grid grouped under date headers, and lets
 * the user select files and delete them. lazyLoad reads the arguments and builds the adapter.
 * refreshData then copies the matching shared list from Constants.chatAppFiles, filters it by file
 * type and sorts it newest first into allNodes, and groupByDate turns that into header rows in
 * groupedNodes for the adapter. The time-range popup regroups subsets of allNodes. Header taps,
 * file taps and select-all keep selectedNodes in step, and updateSelectionView shows the count
 * state and total size. The delete button removes the selected files from the adapter, allNodes
 * and the shared list, deletes them on disk, posts the new count and opens the result page.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.adapter.QQWeChatFileAdapter
import com.zm.module.clean.component.layout.PopupFragmentLayout
import com.zm.module.clean.util.FileSizeCalculator
import component.CommonContentDialog
import configs.Constants
import data.AllFileEntity
import reporting.EventTracker.ActionLogSender
import utils.DateFormatter
import utils.FileDeleter
import utils.file.FileOpener
import utils.file.FileUtils

/**
 * QQ/微信文件列表子Fragment
 */

class QQWeChatFileChildFragment : BaseFragment() {

    companion object Factory {
        /**
         * The "type" and "position" keys written here are the ones lazyLoad reads back, so both
         * sides must use the same names.
         */
        fun newInstance(type: Int, position: Int): QQWeChatFileChildFragment {
            val fragment = QQWeChatFileChildFragment()
            val bundle = Bundle().apply {
                putInt("type", type)
                putInt("position", position)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * refreshData reads the WeChat list only when this is 19 and the QQ list for any other value,
     * while the delete button, reporting and result title treat 20 as QQ.
     */
    private var sourceType: Int = 0 // 20: QQ, 其他: 微信
    private var tabPosition: Int = 0 // Tab 位置，为 2 时按 fileType 2 过滤，否则按 0
    
    /**
     * Both time-range filtering and deletion start from this list, so switching ranges never
     * narrows an earlier result.
     */
    private var allNodes: MutableList<BaseNode> = mutableListOf()  // 当前Tab对应的原始数据
    private var groupedNodes: MutableList<BaseNode> = mutableListOf()  // 按日期分组后的数据
    /**
     * Holds file rows only: a header tap adds or removes its children, not itself. Its size is
     * compared with the total child count across groupedNodes to decide the select-all state.
     */
    private var selectedNodes: MutableList<BaseNode> = mutableListOf()
    private var adapter: QQWeChatFileAdapter? = null
    /**
     * Index into QQWeChatFragment.TAB_TITLES for the popup; 0 applies no time filter.
     */
    private var timeRangeIndex: Int = 0
    
    /**
     * Starts true, so the first refreshData in lazyLoad shows the list with no loading text until
     * an update_qq_wechat_file event reports otherwise. Selection and preview clicks check this
     * flag.
     */
    private var scanFinished: Boolean = true  // 扫描状态

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qq_wechat_child, container, false)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // Both values fall back to 0 when there are no arguments.
        sourceType = arguments?.getInt("type", 0) ?: 0
        tabPosition = arguments?.getInt("position", 0) ?: 0

        // The order matters: sourceType and tabPosition must be set before refreshData filters on
        // them, and the adapter must exist before setupListeners attaches to it, since its
        // adapter?. calls would do nothing on null.
        setupRecyclerView()
        refreshData(scanFinished)
        setupListeners()
    }
    
    /**
     * RecyclerView setup + LiveEventBus 监听扫描完成
     */
    private fun setupRecyclerView() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = GridLayoutManager(context, 4)
        }
        
        // An existing adapter is reused, so calling lazyLoad again rebinds the same instance
        // instead of dropping its data.
        if (adapter == null) {
            adapter = QQWeChatFileAdapter()
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        
        // 监听扫描完成
        LiveEventBus.get("update_qq_wechat_file", Boolean::class.java)
            .observe(this, Observer { isScanFinished ->
                scanFinished = isScanFinished
                // Each event re-reads the shared list and regroups from the full tab list, without
                // the time-range filter.
                refreshData(isScanFinished)
            })
    }

    /**
     * 刷新数据
     */
    private fun refreshData(isScanFinish: Boolean) {
        // While a scan runs, the loading text is visible and the select-all bar is hidden; when
        // the scan finishes, both are reversed.
        view?.findViewById<TextView>(R.id.layout_loading)?.visibility = if (isScanFinish) View.GONE else View.VISIBLE
        view?.findViewById<RelativeLayout>(R.id.layout_all_select)?.visibility = if (isScanFinish) View.VISIBLE else View.GONE

        // 根据tabPosition过滤数据，按修改时间倒序
        val filteredList: MutableList<BaseNode> = if (sourceType == 19) {
            // 微信
            val dataList = ArrayList<BaseNode>(Constants.chatAppFiles.wechatFiles)

            // dataList is a fresh ArrayList over the shared list, so filtering and sorting leave
            // the order in Constants unchanged. The entities are still shared, and their select
            // flags change in place.
            if (dataList.isNotEmpty()) {
                // Tab 2 keeps entries with fileType 2 and every other tab keeps fileType 0; for
                // example, tabPosition 1 shows only fileType 0 files.
                val list = dataList.filter { allFileEntity ->
                    (allFileEntity as AllFileEntity).fileType == when (tabPosition) {
                        2 -> 2
                        else -> 0
                    }
                }
                
                // Comparing o2 before o1 sorts by dateModified descending, so a file stamped 2000
                // comes before one stamped 1000. Equal stamps keep their prior order because
                // sortedWith is stable.
                ArrayList(list.sortedWith(object : Comparator<BaseNode> {
                    override fun compare(o1: BaseNode, o2: BaseNode): Int {
                        return compareValues((o2 as AllFileEntity).dateModified, (o1 as AllFileEntity).dateModified)
                    }
                }))
            } else {
                ArrayList<BaseNode>()
            }
        } else {
            // QQ
            val dataList = ArrayList<BaseNode>(Constants.chatAppFiles.qqFiles)

            // Same filter and newest-first sort as the WeChat branch, applied to the QQ list.
            if (dataList.isNotEmpty()) {
                val list = dataList.filter { allFileEntity ->
                    (allFileEntity as AllFileEntity).fileType == when (tabPosition) {
                        2 -> 2
                        else -> 0
                    }
                }
                
                ArrayList(list.sortedWith(object : Comparator<BaseNode> {
                    override fun compare(o1: BaseNode, o2: BaseNode): Int {
                        return compareValues((o2 as AllFileEntity).dateModified, (o1 as AllFileEntity).dateModified)
                    }
                }))
            } else {
                ArrayList<BaseNode>()
            }
        }
        
        // 存储原始数据
        allNodes = filteredList
        
        // 按日期分组
        groupByDate(allNodes)
    }
    
    /**
     * 按日期对文件分组，转换为 AllFileEntity 树形结构
     */
    private fun groupByDate(tempList: List<BaseNode>) {
        // Cleared on every call, so the groups reflect only this call's input.
        groupedNodes.clear()
        // LinkedHashMap keeps insertion order, and the input is newest first, so the date groups
        // also come out newest date first.
        val groupMap = LinkedHashMap<String, AllFileEntity>()
        
        // BaseNode -> AllFileEntity，然后按日期分组
        for (node in tempList) {
            val entity = node as AllFileEntity
            // Files whose dates format to the same key share one header. The header takes the
            // name, dateModified and fileType of the first (newest) file in its group.
            val dateKey = DateFormatter.formatDate(entity.dateModified)
            val groupEntity = if (groupMap.containsKey(dateKey)) {
                groupMap[dateKey] ?: AllFileEntity()
            } else {
                AllFileEntity().apply {
                    select = false
                    isExpanded = true
                    name = dateKey
                    dateModified = entity.dateModified
                    fileType = entity.fileType
                }
            }
            // Attaches the file under its date header.
            groupEntity.addItem(entity)
            groupMap[dateKey] = groupEntity
        }
        
        // 只添加非空组
        for (key in groupMap.keys) {
            val group = groupMap[key]
            if (group?.list != null && group.list.size > 0) {
                groupedNodes.add(group)
            }
        }
        
        // 更新 adapter
        adapter?.setNewData(groupedNodes)
    }

    /**
     * 设置监听器
     */
    private fun setupListeners() {
        // 注册子项点击事件 ID
        adapter?.addChildClickViewIds(R.id.iv_check)
        // Registering both ids routes header checkbox taps (iv_check) and file checkbox taps
        // (iv_file_check) to setOnItemChildClickListener.
        adapter?.addChildClickViewIds(R.id.iv_file_check)

        // 时间范围选择
        view?.findViewById<TextView>(R.id.tv_select_zone)?.setOnClickListener {
            val titles = QQWeChatFragment.TAB_TITLES
            val popup = PopupFragmentLayout(activity, timeRangeIndex, titles)
            popup.showPopupWindow(view?.findViewById<TextView>(R.id.tv_select_zone))
            popup.setOnSelectListener { index ->
                timeRangeIndex = index
                view?.findViewById<TextView>(R.id.tv_select_zone)?.text = titles[index]
                // Index 1 keeps files newer than 7 days (604,800,000 ms), 2 newer than 30 days and
                // 3 newer than 90 days. Index 4 keeps files 90 days or older, so a file exactly 90
                // days old lands in 4, not 3. A file changed 10 days ago shows under 2 and 3 but
                // not 1.
                when (index) {
                    0 -> groupByDate(allNodes)
                    1 -> {
                        groupByDate(allNodes.filter {
                            System.currentTimeMillis() - (it as AllFileEntity).dateModified < 1000L * 60 * 60 * 24 * 7
                        })
                    }
                    2 -> {
                        groupByDate(allNodes.filter {
                            System.currentTimeMillis() - (it as AllFileEntity).dateModified < 1000L * 60 * 60 * 24 * 30
                        })
                    }
                    3 -> {
                        groupByDate(allNodes.filter {
                            System.currentTimeMillis() - (it as AllFileEntity).dateModified < 1000L * 60 * 60 * 24 * 90
                        })
                    }
                    4 -> {
                        groupByDate(allNodes.filter {
                            System.currentTimeMillis() - (it as AllFileEntity).dateModified >= 1000L * 60 * 60 * 24 * 90
                        })
                    }
                }
                // Regrouping can hide selected files, so the selection and the select flags are
                // reset after any range change.
                selectedNodes.forEach { (it as AllFileEntity).select = false }
                selectedNodes.clear()
                view?.findViewById<ImageView>(R.id.iv_select_all_check)?.setImageResource(R.drawable.ic_uncheck_garbage_clean)
                updateSelectionView()
            }
        }

        // 全选按钮
        view?.findViewById<ImageView>(R.id.iv_select_all_check)?.setOnClickListener {
            if (!scanFinished) {
                showToast("正在扫描，请稍后...")
                return@setOnClickListener
            }
            // When the selection already equals the total file count, the tap deselects
            // everything. With no files at all, 0 equals 0, so this branch runs and no dialog
            // appears.
            if (selectedNodes.size == groupedNodes.sumOf { it.childNode?.size ?: 0 }) {
                // 取消全选
                view?.findViewById<ImageView>(R.id.iv_select_all_check)?.setImageResource(R.drawable.ic_uncheck_garbage_clean)
                // Clears the flag on every adapter row, headers and files alike.
                adapter?.data?.forEach {
                    (it as AllFileEntity).select = false
                }
                selectedNodes.clear()
                adapter?.notifyDataSetChanged()
                updateSelectionView()
            } else {
                // 全选确认
                val totalCount = groupedNodes.sumOf { it.childNode?.size ?: 0 }
                val message = "是否需要勾选全部${totalCount}项文件"
                // The cancel button carries the 确定 text here, which is why the select-all action
                // hangs on getCancelButton.
                CommonContentDialog(activity, android.R.style.Theme_Dialog).apply {
                    setHeaderText("温馨提示")
                    setConfirmText("取消")
                    setMessage(message)
                    setCancelText("确定")
                    show()
                    getCancelButton().setOnClickListener {
                        this@QQWeChatFileChildFragment.view?.findViewById<ImageView>(R.id.iv_select_all_check)?.setImageResource(R.drawable.ic_check_garbage_clean)
                        dismiss()
                        adapter?.data?.forEach {
                            (it as AllFileEntity).select = true
                        }
                        selectedNodes.clear()
                        // Only rows without children (file rows) are added, so headers never
                        // count. For example, headers holding 3 and 2 files give 7 rows, and 5 are
                        // added, which matches the total used at the top of this listener.
                        adapter?.data?.filter { (it.childNode?.size ?: 0) == 0 }?.let {
                            selectedNodes.addAll(it)
                        }
                        adapter?.notifyDataSetChanged()
                        updateSelectionView()
                    }
                }
            }
        }

        // 点击选择监听器
        adapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_check -> {
                    if (!scanFinished) {
                        showToast("正在扫描，请稍后...")
                        return@setOnItemChildClickListener
                    }
                    try {
                        // The header and each of its children are set to the header's new state.
                        // The range refresh covers the header plus the childCount rows after it;
                        // for example, a header at row 4 with 3 children refreshes rows 4 to 7.
                        val parentFile = adapter?.data?.get(position) as AllFileEntity
                        val isSelected = parentFile.select
                        parentFile.select = !isSelected
                        val childCount = parentFile.childNode?.size ?: 0
                        parentFile.childNode?.forEach {
                            (it as AllFileEntity).select = !isSelected
                        }
                        adapter?.notifyItemRangeChanged(position, childCount + 1)
                        // Passing true makes onItemCheckChanged move the header's children into or
                        // out of selectedNodes.
                        onItemCheckChanged(true, position, !isSelected)
                    } catch (e: Exception) {
                        // A failed cast or lookup only prints the stack trace; the selection stays
                        // as it was.
                        e.printStackTrace()
                    }
                }
                R.id.iv_file_check -> {
                    if (!scanFinished) {
                        showToast("正在扫描，请稍后...")
                        return@setOnItemChildClickListener
                    }
                    try {
                        val fileItem = adapter?.data?.get(position) as AllFileEntity
                        val isSelected = fileItem.select
                        // The parent header is re-derived from its children: it is checked only
                        // when every child is checked, so 2 of 3 checked leaves it unchecked. A
                        // header with a null child list counts as checked.
                        val parentPosition = adapter?.findParentNode(fileItem) ?: 0
                        fileItem.select = !isSelected
                        adapter?.notifyItemChanged(position)
                        if (parentPosition >= 0) {
                            val parentFile = adapter?.data?.get(parentPosition) as AllFileEntity
                            parentFile.select = parentFile.childNode?.all { (it as AllFileEntity).select } ?: true
                            adapter?.notifyItemChanged(parentPosition)
                        }
                        onItemCheckChanged(false, position, !isSelected)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // 列表项点击预览
        adapter?.setOnItemClickListener { _, _, position ->
            if (!scanFinished) {
                showToast("正在扫描，请稍后...")
            } else {
                // On tab 2 the file is not opened and only a toast is shown. Other tabs open the
                // tapped row's path.
                if (tabPosition == 2) {
                    showToast("微信加密限制，暂不支持播放")
                } else {
                    context?.let { FileOpener.openFile(it, (adapter?.data?.get(position) as AllFileEntity).path) }
                }
            }
        }

        // 立即清理按钮
        view?.findViewById<TextView>(R.id.delete_btn)?.setOnClickListener {
            val sourceName = if (sourceType == 20) "qq" else "wx"
            ActionLogSender.send("user_action",
                listOf("qingli_ss", "ql_ss_" + sourceName + "_clean", "null", "null"))
            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                if (sourceType == 20) "qq_q" else "wx_q"
            )
            // The count is captured before selectedNodes is cleared, because the result page needs
            // it.
            val deletedCount = selectedNodes.size

            // Positions are looked up again for each file, so earlier removals cannot leave stale
            // indices. A file not found in the adapter (position below 0) is skipped. When
            // removing a file leaves its header with no children, the header row is removed too.
            selectedNodes.forEach {
                it as AllFileEntity
                it.select = false
                val childPosition = adapter?.getItemPosition(it) ?: 0
                val parentPosition = adapter?.findParentNode(it) ?: 0
                if (childPosition >= 0) {
                    val childNodes = adapter?.data?.get(parentPosition)?.childNode
                    adapter?.notifyItemRemoved(childPosition)
                    adapter?.data?.removeAt(childPosition)
                    childNodes?.remove(it)
                    if (childNodes != null && childNodes.isEmpty()) {
                        adapter?.notifyItemRemoved(parentPosition)
                        adapter?.data?.removeAt(parentPosition)
                    }
                }
            }
            // Removing the files here and from the shared list keeps a later rescan event or range
            // change from showing them again.
            allNodes.removeAll(selectedNodes)
            if (sourceType == 20) {
                Constants.chatAppFiles.qqFiles.removeAll(selectedNodes)
            } else {
                Constants.chatAppFiles.wechatFiles.removeAll(selectedNodes)
            }

            // deleteFiles iterates selectedNodes, so the list is cleared only afterward.
            deleteFiles(selectedNodes)
            selectedNodes.clear()
            updateSelectionView()
            
            // Posts "tab#remaining", e.g. "2#15", with the tab index and the number of files left
            // in allNodes.
            LiveEventBus.get("update_tab_title", String::class.java)
                .post("$tabPosition#${allNodes.size}")
            
            // Opens the result page with the deleted count and QQ or WeChat text, chosen by
            // sourceType 20.
            router.navigate(
                "/module_clean/phone_add_speed",
                mapOf(
                    "type" to sourceType,
                    "title" to (if (sourceType == 20) "QQ瘦身" else "微信瘦身"),
                    "cleanValue" to deletedCount,
                    "cleanValueUnit" to "个",
                    "cleanValueName" to "文件",
                    "cleanSucText" to "已清理${deletedCount}个文件",
                    "cleanSkipText" to "已清理完成"
                )
            )
        }
    }

    /**
     * 文件选择状态改变回调
     */
    private fun onItemCheckChanged(isParent: Boolean, position: Int, isCheck: Boolean) {
        // A header with an empty child list changes nothing in the selection, but the view is
        // still refreshed.
        if (isParent) {
            adapter?.data?.get(position)?.childNode?.let {
                if (it.isNotEmpty()) {
                    if (isCheck) {
                        // Checking a header adds those of its children not yet selected, and
                        // unchecking it removes all of them.
                        selectedNodes.addAll(it.filterNot { node -> selectedNodes.contains(node) })
                    } else {
                        selectedNodes.removeAll(it)
                    }
                }
            }
        } else {
            // A file row is added to or removed from the selection according to its new state.
            adapter?.data?.get(position)?.let {
                if (isCheck) {
                    selectedNodes.add(it)
                } else {
                    selectedNodes.remove(it)
                }
            }
        }
        updateSelectionView()
    }

    /**
     * 更新选择统计视图
     */
    private fun updateSelectionView() {
        // The sum of the size fields of the selected files, shown on the delete button.
        val totalSize = FileSizeCalculator.sumLong(selectedNodes) { (it as AllFileEntity).size }
        // All-selected requires at least one selected file and a selection size equal to the total
        // file count across groupedNodes.
        val allSelected = if (selectedNodes.size > 0) {
            selectedNodes.size == groupedNodes.sumOf { it.childNode?.size ?: 0 }
        } else {
            false
        }
        val checkedResId = if (allSelected) R.drawable.ic_check_garbage_clean else R.drawable.ic_uncheck_garbage_clean
        view?.findViewById<ImageView>(R.id.iv_select_all_check)?.setImageResource(checkedResId)
        // The delete button is shown only while something is selected, and its label carries the
        // formatted total size.
        view?.findViewById<TextView>(R.id.delete_btn)?.isVisible = selectedNodes.size > 0
        view?.findViewById<TextView>(R.id.delete_btn)?.text = "立即清理 ${FileUtils.formatFileSize(totalSize)}"
    }

    /**
     * 删除物理文件
     */
    private fun deleteFiles(list: List<BaseNode>) {
        for (node in list) {
            val allFileEntity = node as AllFileEntity
            val path = allFileEntity.path
            // Entries whose path is null or empty are skipped; every other path is handed to
            // FileDeleter.
            if (path != null && path.isNotEmpty()) {
                FileDeleter.delete(path)
            }
        }
    }
}

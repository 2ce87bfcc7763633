/*
 * Shows the videos of one source (camera folder, downloads, QQ or WeChat), chosen by the page
 * argument, and lets the user sort, select and delete them. newInstance stores the page, onCreate
 * reads it back, and lazyLoad wires the list, the sort popup, the select-all icon and the clear
 * button before it loads. fileList is the shared state: loading and sorting replace it, each
 * entity's select flag holds the selection, and click positions index into it. Coroutines load and
 * delete files off the main thread and post list and view updates back to the UI thread. A bus
 * event reloads the list and sets scanFinished.
 */
package com.zm.module.clean.component

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils as UtilCodeFileUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.MultimediaAdapter
import com.zm.module.clean.component.layout.PopupFragmentLayout
import configs.Constants
import data.AllFileEntity
import kotlinx.android.synthetic.main.fragment_detail_video.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import reporting.EventTracker
import utils.file.FileCategoryHelper
import utils.file.FileOpener
import utils.file.FileUtils

class VideoDetailFragment : BaseFragment() {
    /**
     * Stays SHOOT_TYPE unless the arguments carry a PAGE_KEY string.
     */
    private var pageType = SHOOT_TYPE
    /**
     * Replaced by a new list on each load and sort, so any code that keeps a reference must read
     * it again.
     */
    private var fileList: MutableList<AllFileEntity> = mutableListOf()
    private val multimediaAdapter = MultimediaAdapter()

    /**
     * Index into filterLabels that the popup shows as the current choice. Index 2 sorts by date
     * ascending, the same order that loadFiles applies.
     */
    private var filterType = 2

    // 定义筛选
    private val filterLabels = mutableListOf("时长由长到短", "时长由短到长", "时间由远到近", "时间由近到远")

    // 扫描完成
    private var scanFinished = true

    /**
     * The immersion bar is turned on here and turned off again in onDestroyView.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pageType = it.getString(PAGE_KEY) ?: SHOOT_TYPE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_detail_video, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(false)
        }
    }

    /**
     * The clear button starts hidden, and the adapter is attached before loadFiles so the results
     * have a list to fill.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        updateClearButton(false)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView_multimedia.layoutManager = linearLayoutManager
        recyclerView_multimedia.adapter = multimediaAdapter
        loadFiles(pageType)

        // 绑定筛选
        bindFilterView()

        // 绑定全选图标
        bindSelectIcon()

        //清理文件
        bindDeleteButton()

        // A true value means the scan is done: the loading layout hides, the top bar shows and the
        // list reloads. The observer follows this fragment's lifecycle.
        LiveEventBus.get<Boolean>("update_qq_wechat_file", Boolean::class.java)
            .observe(this, Observer<Boolean> {
                scanFinished = it
                layout_loading.visibility = if (it) View.GONE else View.VISIBLE
                layout_top.visibility = if (it) View.VISIBLE else View.GONE
                loadFiles(pageType)
            })
    }

    /**
     * Sums the sizes of the selected entities for the button label. For example, entries of 10 MB
     * and 5 MB give a label built from the formatted 15 MB.
     */
    private fun updateClearButton(isShow: Boolean) {
        val filteredList = fileList.filter { it.select }
        val totalSize = filteredList.sumOf { it.size }
        if (isShow) {
            mb_clear.visibility = View.VISIBLE
            mb_clear.text = "立即清理${FileUtils.formatFileSize(totalSize)}"
        } else {
            mb_clear.visibility = View.GONE
        }
    }

    private fun bindDeleteButton() {
        mb_clear.setOnClickListener {
            // The action tag takes the page name, for example ql_ss_qq_clean on the QQ page and
            // ql_ss_video_clean on the camera and download pages.
            EventTracker.ActionLogSender.send(
                "user_action",
                listOf(
                    "qingli_ss",
                    "ql_ss_" + when {
                        pageType == QQ_TYPE -> "qq"
                        pageType == WECHAT_TYPE -> "wx"
                        else -> "video"
                    } + "_clean",
                    "null",
                    "null"
                )
            )

            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                when {
                    pageType == QQ_TYPE -> "qq_q"
                    pageType == WECHAT_TYPE -> "wx_q"
                    else -> "vd_q"
                }
            )

            // Deletion runs off the main thread. Every view and fileList change is posted back
            // through runOnUiThread.
            GlobalScope.launch {
                // The selected entries are copied once here, and size is kept so the count
                // reported after deleteList.clear() stays correct.
                val deleteList = fileList.filter { it.select }.toMutableList();
                val size = deleteList.size;
                val iterator = deleteList.iterator()
                // With no selection, nothing is deleted and there is no UI update or navigation.
                if (deleteList.isNotEmpty()) {
                    while (iterator.hasNext()) {
                        val file = iterator.next();
                        // The result of delete is not read, so every selected entry is removed
                        // from the lists below.
                        UtilCodeFileUtils.delete(file.path)
                        FileCategoryHelper(context).removeFromIndex(file.path)
                    }
                    activity?.runOnUiThread(Runnable {
                        fileList.removeAll(deleteList)
                        // An emptied list resets the select-all icon and makes it unclickable.
                        if (fileList.isEmpty()) {
                            iv_video_icon.setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                            iv_video_icon.isClickable = false
                        }
                        ToastUtils.showShort("文件删除成功")
                        multimediaAdapter.data.removeAll(deleteList)
                        multimediaAdapter.notifyDataSetChanged()
                        if (pageType == QQ_TYPE) Constants.chatAppFiles.qqFiles
                            .removeAll(deleteList) else Constants.chatAppFiles.wechatFiles.removeAll(
                            deleteList
                        )

                        deleteList.clear()
                        updateClearButton(false)
                        // Posts the remaining count in the form "1#count", for example "1#3" when
                        // three videos remain.
                        LiveEventBus.get("update_tab_title", String::class.java)
                            .post("1#" + fileList.size)

                        // The type value is 19 for WeChat, 20 for QQ and 16 for any other page.
                        // cleanValue is the count saved before the deletion.
                        router.navigate(
                            "/module_clean/phone_add_speed",
                            mapOf(
                                "type" to (if (pageType == WECHAT_TYPE) 19 else if (pageType == QQ_TYPE) 20 else 16),
                                "title" to (if (pageType == WECHAT_TYPE) "微信瘦身" else if (pageType == QQ_TYPE) "QQ瘦身" else "视频瘦身"),
                                "cleanValue" to size,
                                "cleanValueUnit" to "个",
                                "cleanValueName" to "视频",
                                "cleanSucText" to "已清理${size}个视频",
                                "cleanSkipText" to "已清理完成"
                            )
                        )
                    })
                }
            }
        }
    }

    private fun loadFiles(page: String) {
        GlobalScope.launch {
            try {
                // The camera and download pages query the index with a path LIKE selection. The QQ
                // and WeChat pages filter the shared chat-app lists.
                when (page) {
                    SHOOT_TYPE -> fileList =
                        FileCategoryHelper(context).queryFiles(CAMERA_SELECTION).toMutableList()

                    DOWNLOAD_TYPE -> fileList =
                        FileCategoryHelper(context).queryFiles(DOWNLOAD_SELECTION).toMutableList()

                    QQ_TYPE -> {
                        // Filters a copy of the shared list and keeps only entries whose fileType
                        // is 3.
                        val files = ArrayList(Constants.chatAppFiles.qqFiles)
                        val videoFiles = files.filter { (it as AllFileEntity).fileType == 3 }
                        // When no such entry exists, fileList keeps its previous contents.
                        if (videoFiles.isNotEmpty()) fileList = ArrayList(videoFiles as MutableList<AllFileEntity>)
                    }

                    WECHAT_TYPE -> {
                        val files = ArrayList(Constants.chatAppFiles.wechatFiles)
                        val videoFiles = files.filter { (it as AllFileEntity).fileType == 3 }
                        if (videoFiles.isNotEmpty()) fileList = ArrayList(videoFiles as MutableList<AllFileEntity>)
                    }

                    else -> ToastUtils.showLong("没有匹配的 $page")
                }
                activity?.runOnUiThread(Runnable {
                    LogUtils.d("查询的数据大小是 ${fileList.size}")
                    // Sorting with ModifiedDateComparator also computes any missing durations, so
                    // the duration sorts later have values to compare.
                    val sorted = fileList.sortedWith(ModifiedDateComparator())
                    if (sorted.isNotEmpty()) fileList = sorted.toMutableList()

                    multimediaAdapter.addChildClickViewIds(R.id.iv_select_icon, R.id.item_video)
                    multimediaAdapter.setList(fileList)
                    multimediaAdapter.notifyDataSetChanged()
                    // The child-click listener is bound again after every load.
                    bindItemClicks()
                })
            } catch (e: Exception) {
                // A failed load is only printed, and the list on screen stays as it was.
                e.printStackTrace()
            }
        }
    }

    /**
     * The icon's isSelected flag stands for "all selected". Toggling it sets every entry's flag,
     * then redraws the whole adapter.
     */
    private fun bindSelectIcon() {
        iv_video_icon.setOnClickListener {
            if (!scanFinished) {
                showToast("正在扫描，请稍后...")
                return@setOnClickListener
            }
            if (iv_video_icon.isSelected) {
                iv_video_icon.setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                fileList.forEach {
                    it.select = false
                }
                iv_video_icon.isSelected = false
                updateClearButton(false)
            } else {
                // Select-all on an empty list does nothing and leaves the icon unselected.
                if (fileList.isEmpty()) return@setOnClickListener
                iv_video_icon.setBackgroundResource(R.drawable.ic_check_garbage_clean)
                fileList.forEach {
                    it.select = true
                }
                iv_video_icon.isSelected = true
                updateClearButton(true)
            }
            multimediaAdapter.notifyDataSetChanged()
        }
    }

    private fun bindItemClicks() {
        multimediaAdapter.setOnItemChildClickListener { viewAdapter, view, position ->
            when (view.id) {
                R.id.iv_select_icon -> {
                    if (!scanFinished) {
                        showToast("正在扫描，请稍后...")
                        return@setOnItemChildClickListener
                    }
                    val selectIcon = view.findViewById<AppCompatImageView>(R.id.iv_select_icon)
                    // The row icon is chosen from the state before the toggle: a selected row gets
                    // the unchecked image.
                    selectIcon?.let { icon ->
                        val backgroundResId =
                            if (fileList[position].select) R.drawable.ic_uncheck_garbage_clean else R.drawable.ic_check_garbage_clean
                        if (!fileList[position].select) {
                            fileList[position].select = true
                            // Selecting the last unselected row marks the select-all icon too. For
                            // example, with 4 of 4 rows now selected the icon turns checked.
                            if (fileList.filter { it.select }.size == fileList.size) {
                                iv_video_icon.setBackgroundResource(R.drawable.ic_check_garbage_clean)
                                iv_video_icon.isSelected = true
                            }
                            updateClearButton(true)
                        } else if (fileList[position].select) {
                            fileList[position].select = false
                            // Any deselection clears the select-all icon. The clear button stays
                            // visible while at least one row is still selected.
                            iv_video_icon.isSelected = false
                            iv_video_icon.setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                            if (fileList.filter { it.select }.isEmpty()) {
                                updateClearButton(false)
                            } else {
                                updateClearButton(true)
                            }
                        }
                        icon.setBackgroundResource(backgroundResId)
                    }
                }

                R.id.item_video -> {
                    if (!scanFinished) {
                        showToast("正在扫描，请稍后...")
                        return@setOnItemChildClickListener
                    }
                    val path = fileList[position].path
                    // Any Throwable raised while opening becomes a toast and a log line.
                    try {
                        context?.let {
                            FileOpener.openFile(it, path)
                        }
                    } catch (t: Throwable) {
                        ToastUtils.showShort("打开文件失败")
                        LogUtils.d("open file error ${t.message}")
                    }
                }

                else -> LogUtils.d("no match id")
            }
        }
    }

    /**
     * Each choice stores filterType, shows its label and replaces fileList with a sorted copy.
     * Choices 0 to 3 map to duration descending, duration ascending, date ascending and date
     * descending, and any other index sorts by duration descending.
     */
    @SuppressLint("ResourceAsColor")
    private fun bindFilterView() {
        tv_filter.setOnClickListener {
            val popupFragmentView = PopupFragmentLayout(activity, filterType, filterLabels)
            popupFragmentView.setPopupGravity(Gravity.BOTTOM)
            popupFragmentView.showPopupWindow(tv_filter)
            popupFragmentView.setOnSelectListener { index ->
                filterType = index
                when (index) {
                    0 -> {
                        tv_filter.text = filterLabels[index]
                        fileList = fileList.sortedWith(DurationDescComparator()).toMutableList()
                    }

                    1 -> {
                        tv_filter.text = filterLabels[index]
                        fileList = fileList.sortedWith(DurationAscComparator()).toMutableList()
                    }

                    2 -> {
                        tv_filter.text = filterLabels[index]
                        fileList = fileList.sortedWith(DateModifiedAscComparator()).toMutableList()
                    }

                    3 -> {
                        tv_filter.text = filterLabels[index]
                        fileList = fileList.sortedWith(DateModifiedDescComparator()).toMutableList()
                    }

                    else -> {
                        tv_filter.text = filterLabels[index]
                        fileList = fileList.sortedWith(DurationDescComparator())
                            .toMutableList()
                    }
                }

                popupFragmentView.dismiss()
                // The adapter is cleared and refilled because fileList is now a different list
                // object from the one it was given.
                multimediaAdapter.data.clear()
                multimediaAdapter.addData(fileList)
                multimediaAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        // 常量定义
        const val PAGE_KEY = "page"
        /**
         * These page values are the keys that loadFiles matches on.
         */
        const val SHOOT_TYPE = "shoot"
        const val DOWNLOAD_TYPE = "down"
        const val WECHAT_TYPE = "wechat"
        const val QQ_TYPE = "QQ"
        /**
         * The selection matches any file path that contains DCIM/Camera. DOWNLOAD_SELECTION
         * matches paths that contain 0/Download.
         */
        const val CAMERA_SELECTION = "${MediaStore.Files.FileColumns.DATA} LIKE '%DCIM/Camera%'"
        const val DOWNLOAD_SELECTION = "${MediaStore.Files.FileColumns.DATA} LIKE '%0/Download%'"
        const val EMPTY_FILTER = ""

        /**
         * Stores the page under PAGE_KEY, which onCreate reads back and replaces with SHOOT_TYPE
         * when it is missing.
         */
        @JvmStatic
        fun newInstance(page: String): VideoDetailFragment {
            val fragment = VideoDetailFragment()
            val args = Bundle()
            args.putString(PAGE_KEY, page)
            fragment.arguments = args
            return fragment
        }
    }
}

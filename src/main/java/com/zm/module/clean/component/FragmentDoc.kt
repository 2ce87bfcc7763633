/*
 * Lists the documents of one type, lets the user pick some and deletes the picked files. The type
 * passed to newInstance travels through the fragment arguments into onCreate, which chooses the
 * suffix filter for the query. lazyLoad starts the query on a background coroutine, then fills the
 * list on the UI thread. The selection lives in the select flag of each entity in fileList, which
 * is shared by the row clicks, the select-all icon and the delete button. Deletion runs on an IO
 * thread, then trims the list and the header and opens the result page.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils as UtilCodeFileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.DocumentAdapter
import data.AllFileEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import reporting.EventTracker
import utils.LoadingHelper
import utils.file.FileCategoryHelper
import utils.file.FileOpener
import utils.file.FileUtils

class FragmentDoc : BaseFragment() {
    /**
     * This adapter is only a placeholder until queryFiles replaces it with a fresh
     * DocumentAdapter(type). The row-click and notify code later reads this field, so it must hold
     * the attached adapter by then.
     */
    private var adapter: DocumentAdapter = DocumentAdapter(TYPE_DOC)
    /**
     * Holds one of the TYPE_ constants. It stays TYPE_DOC when no argument was given.
     */
    private var type: String = TYPE_DOC
    /**
     * The adapter's rows are the same entity objects, added through addData. Flipping select here
     * is therefore what the adapter holds after a notify.
     */
    private var fileList: MutableList<AllFileEntity> = mutableListOf()
    /**
     * Sum of the listed file sizes in bytes, shown in the header. It is summed in queryFiles and
     * recomputed after a delete.
     */
    private var totalSize: Long = 0

    companion object {
        const val TYPE_KEY = "typeKey"
        const val TYPE_DOC = "FragmentDOC"
        const val TYPE_PDF = "FragmentPDF"
        const val TYPE_PPT = "FragmentPPT"
        const val TYPE_XLS = "FragmentXLS"
        const val TYPE_TXT = "FragmentTXT"

        /**
         * These are LIKE clauses on the _data path column, given to queryDocumentList. '%.doc'
         * does not match "a.docx", so each two-format type ORs both suffixes.
         */
        const val SELECT_DOC = "(_data like '%.doc') or (_data like '%.docx')"
        const val SELECT_PDF = "_data like '%.pdf'"
        const val SELECT_PPT = "(_data like '%.ppt') or (_data like '%.pptx')"
        const val SELECT_XLS = "(_data like '%.xls') or (_data like '%.xlsx')"
        const val SELECT_TXT = "_data like '%.txt'"

        /**
         * 返回瘦身项实例
         */
        @JvmStatic
        fun newInstance(type: String): FragmentDoc {
            // The type goes in under TYPE_KEY so that onCreate can read it back when the fragment
            // is recreated.
            val fragment = FragmentDoc()
            val args = Bundle()
            args.putString(TYPE_KEY, type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing bundle or key falls back to the Word type, which matches the field
            // default.
            type = it.getString(TYPE_KEY) ?: TYPE_DOC
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_doc, container, false)
    }

    /**
     * 懒加载
     */
    override fun lazyLoad() {
        super.lazyLoad()
        // The loader shown here is dismissed at the end of the queryFiles coroutine, for both the
        // filled and the empty result.
        activity?.let { LoadingHelper.show(it) }
        // queryFiles only launches a coroutine and returns at once. The two listeners below are
        // therefore attached before any data arrives, and until then they act on an empty
        // fileList.
        queryFiles()
        initSelectAllListener()
        initDeleteListener()
    }

    /**
     * 查询当前类型的文档集合 并且更新UI [R.layout.fragment_doc]
     */
    private fun queryFiles() {
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the query stays
        // off the main thread. Every view change below is posted through runOnUiThread.
        GlobalScope.launch {
            fileList.clear()

            // An unknown type logs a message and yields an empty list, which ends in the empty
            // view.
            val list = when (type) {
                TYPE_DOC -> {
                    FileCategoryHelper(context).queryDocumentList(SELECT_DOC)
                }

                TYPE_PDF -> {
                    FileCategoryHelper(context).queryDocumentList(SELECT_PDF)
                }

                TYPE_PPT -> {
                    FileCategoryHelper(context).queryDocumentList(SELECT_PPT)
                }

                TYPE_TXT -> {
                    FileCategoryHelper(context).queryDocumentList(SELECT_TXT)
                }

                TYPE_XLS -> {
                    FileCategoryHelper(context).queryDocumentList(SELECT_XLS)
                }

                else -> {
                    LogUtils.d("not find type")
                    emptyList()
                }

            }
            fileList.addAll(list)
            if (fileList.isNotEmpty()) {
                // For example, sizes of 1024 and 2048 bytes give totalSize 3072, and that total is
                // formatted into the header.
                fileList.forEach { allFileEntity ->
                    totalSize += allFileEntity.size
                }
                // A new adapter is made here rather than reusing the field, so the child ids and
                // the click listener are set on the instance that is attached below.
                adapter = DocumentAdapter(type)
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        requireView().findViewById<ConstraintLayout>(R.id.item_top_layout).visibility =
                            View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.aciv_garbage).visibility =
                            View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.aciv_text_not_find).visibility =
                            View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.actv_number_size).text =
                            "共计${fileList.size}个文档,占用${FileUtils.formatFileSize(totalSize)}"
                        // BaseQuickAdapter only reports clicks on child views whose ids are
                        // registered. Without this line, the handler in initItemChildClicks would
                        // never fire.
                        adapter.addChildClickViewIds(
                            R.id.aciv_select_icon,
                            R.id.item_document_layout
                        )
                        requireView().findViewById<RecyclerView>(R.id.recyclerView_txt).layoutManager =
                            LinearLayoutManager(context)
                        requireView().findViewById<RecyclerView>(R.id.recyclerView_txt).adapter =
                            adapter
                        // This copies the entity references into the adapter's own data list, so
                        // removing from fileList alone does not remove rows.
                        adapter.addData(fileList)
                        adapter.notifyDataSetChanged()
                        initItemChildClicks()
                    }
                })
            } else {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        showEmptyView()
                    }
                })

            }
            // This runs after the UI work is posted, not after it has run.
            LoadingHelper.dismiss()
        }
    }

    //子视图点击
    private fun initItemChildClicks() {
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    // This branch toggles one row and keeps the select-all icon and the delete
                    // button in step with it.
                    R.id.aciv_select_icon -> {
                        val selectIcon =
                            view.findViewById<AppCompatImageView>(R.id.aciv_select_icon)
                        selectIcon?.let {
                            // The drawable is picked from the state before the toggle. A selected
                            // row gets the unchecked icon, and an unselected row gets the checked
                            // one.
                            val selectRes: Int = if (fileList[position].select) {
                                R.drawable.ic_uncheck_garbage_clean
                            } else {
                                R.drawable.ic_check_garbage_clean
                            }
                            //当前没有选中 所以要选中当前 并且删除按钮可见
                            if (!fileList[position].select) {
                                fileList[position].select = true
                                //点完item再校验一下 当前选中列表和总数 是否一致  一致把全选改为全选
                                if (fileList.filter { allFileEntity -> allFileEntity.select }.size == fileList.size) {
                                    requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon)
                                        .setBackgroundResource(R.drawable.ic_check_garbage_clean)
                                    requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon).isSelected =
                                        true
                                }
                                updateDeleteButton(true)
                            } else if (fileList[position].select) {
                                fileList[position].select = false
                                requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon).isSelected =
                                    false
                                requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon)
                                    .setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)

                                if (fileList.filter { allFileEntity -> allFileEntity.select }.isEmpty()) {
                                    updateDeleteButton(false)
                                } else {
                                    updateDeleteButton(true)
                                }
                            }
                            // The icon is set directly on the clicked view, without notifying the
                            // adapter.
                            selectIcon.setBackgroundResource(selectRes)
                        }
                    }

                    R.id.item_document_layout -> {
                        // Tapping the row body opens the file instead of toggling it. Any
                        // Throwable from FileOpener is caught and shown as a toast. With no
                        // context attached, nothing opens and no toast appears.
                        val path = fileList[position].path
                        var ex: Throwable? = null
                        try {
                            context?.let {
                                FileOpener.openFile(it, path)
                            }
                        } catch (e: Throwable) {
                            ex = e
                        }
                        ex?.let {
                            ToastUtils.showShort("打开文件失败")
                            LogUtils.d("open file error " + (it.message))

                        }

                    }
                }
            }
        })
    }

    //选中所有的事件
    private fun initSelectAllListener() {
        // The select-all state is kept in this view's isSelected flag, which is also set by the
        // row clicks.
        requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LogUtils.d("listTxt size = ${fileList.size}")
                    //如果当前是选中状态
                    if (requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon).isSelected) {
                        requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon)
                            .setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                        fileList.forEach { entry ->
                            entry.select = false
                        }
                        requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon).isSelected =
                            false
                        updateDeleteButton(false)
                    } else {
                        requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon)
                            .setBackgroundResource(R.drawable.ic_check_garbage_clean)
                        //变成选中状态
                        fileList.forEach { entry ->
                            entry.select = true
                        }
                        requireView().findViewById<AppCompatImageView>(R.id.aciv_txt_icon).isSelected =
                            true
                        updateDeleteButton(true)
                    }
                    // Every row's select flag changed, so the whole list is redrawn.
                    adapter.notifyDataSetChanged()
                }
            })

    }

    /**
     * 空试图
     */
    private fun showEmptyView() {
        // Shows the not-found image and text and hides the header with the count and select-all.
        // It is used after an empty query and after the last file is deleted.
        requireView().findViewById<AppCompatImageView>(R.id.aciv_garbage).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.aciv_text_not_find).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.item_top_layout).visibility = View.GONE
    }

    /**
     * 删除按钮样式 可见不可见 和文字显示
     */
    private fun updateDeleteButton(isShow: Boolean) {
        // Sums the bytes of the selected entries. For example, two selected files of 1 MB each
        // give the label "删除" plus the formatted 2 MB. The sum is computed even when the button is
        // about to be hidden.
        val size = fileList.filter {
            it.select
        }.sumOf {
            it.size
        }
        if (isShow) {
            requireView().findViewById<AppCompatTextView>(R.id.actv_delete).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.actv_delete).text =
                "删除" + FileUtils.formatFileSize(size)
        } else if (!isShow) {
            requireView().findViewById<AppCompatTextView>(R.id.actv_delete).visibility = View.GONE
        }
    }

    /**
     * 删除按钮点击事件
     */
    private fun initDeleteListener() {
        requireView().findViewById<AppCompatTextView>(R.id.actv_delete).setOnClickListener {
            // The selection is copied before the background work starts, so the entries deleted
            // and later removed from the adapter are exactly those selected at the tap.
            val selected: MutableList<AllFileEntity> = mutableListOf()
            selected.addAll(fileList.filter {
                it.select
            })
            // This count is captured before the deletion and is later passed to the result page.
            val size = selected.size
            ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Boolean>() {
                override fun doInBackground(): Boolean {
                    // An empty selection returns false, and onSuccess then changes nothing.
                    if (selected.isNotEmpty()) {
                        selected.forEach { entry ->
                            UtilCodeFileUtils.delete(entry.path)
                            FileCategoryHelper(context).removeFromIndex(entry.path)
                            fileList.remove(entry)
                        }
                        return true
                    }
                    return false
                }

                // ThreadUtils delivers onSuccess on the main thread, so views can be touched here.
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        EventTracker.ActionLogSender.send(
                            "user_action", listOf(
                                "qingli_ss",
                                "ql_ss_doc_clean",
                                "null",
                                "null"
                            )
                        )

                        BigDataReportV2.report(
                            BigDataReportKey.SLIMMING_PAGE_EN.value,
                            "wd_q"
                        )

                        ToastUtils.showShort("文件删除成功")
                        requireView().findViewById<AppCompatTextView>(R.id.actv_delete).visibility =
                            View.GONE
                        // When nothing is left, the header gives way to the empty view and the
                        // adapter's data is cleared.
                        if (fileList.isEmpty()) {
                            showEmptyView()
                            adapter.data.clear()
                            adapter.notifyDataSetChanged()
                        } else {
                            // The total is recomputed from the remaining files. For example, with
                            // files of 1, 2 and 3 KB, deleting the 2 KB file leaves 4 KB.
                            totalSize = 0
                            fileList.forEach { allFileEntity ->
                                totalSize += allFileEntity.size
                            }
                            requireView().findViewById<AppCompatTextView>(R.id.actv_number_size).text =
                                "共计${fileList.size}个文档,占用${FileUtils.formatFileSize(totalSize)}"
                            // removeAll matches the same entity objects that addData put into the
                            // adapter.
                            adapter.data.removeAll(selected)
                            adapter.notifyDataSetChanged()
                            selected.clear()
                            // This resets the total after the header has been written, so the next
                            // sum starts from zero.
                            totalSize = 0

                        }
                    }
                }
            })
            // Navigation happens right after the task is submitted, without waiting for the
            // deletion. It uses the count captured before the deletion ran.
            router.navigate("/module_clean/phone_add_speed", mapOf(
                "type" to 18,
                "title" to "文档瘦身",
                "cleanValue" to size,
                "cleanValueUnit" to "个",
                "cleanValueName" to "文档",
                "cleanSucText" to "已清理${size}个文档",
                "cleanSkipText" to "已清理完成"
            ))
        }
    }
}

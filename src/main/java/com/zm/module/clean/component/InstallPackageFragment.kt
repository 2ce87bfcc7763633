/*
 * Lists the APK files found through a file-category index, lets the user select some, deletes them
 * and then opens a result screen. queryApk reads each file's path and size from a cursor in a
 * background coroutine, parses every APK for its icon, name and package, and posts the list to the
 * UI thread. The same entity objects fill both apkEntities and the adapter. Each entity's select
 * flag holds the selection, and selectedSize keeps the running total shown on the delete button.
 * Setup waits for onFragmentFirstVisible because every step finds its views through requireView.
 */
package com.zm.module.clean.component

import android.app.Activity
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils as BlankjFileUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.IntentUtils
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.InstallPackageAdapter
import data.AllFileEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import reporting.EventTracker
import utils.LoadingHelper
import utils.file.FileCategoryHelper
import utils.file.FileSortHelper
import utils.file.FileUtils

/**
 * Registered under this ARouter path so router navigation can open the fragment by that string.
 */
@Route(path = "/module_clean/slimming/install_package")
class InstallPackageFragment : BaseFragment() {

    /**
     * Sum of the sizes, from the index's SIZE column, of all selected entries; it drops back to 0
     * on deselect-all and after a delete.
     */
    private var selectedSize: Long = 0L
    /**
     * Adapter click positions index into this list, so it must keep the same order as
     * adapter.data; the delete path removes the same entries from both.
     */
    private val apkEntities = mutableListOf<AllFileEntity>()
    private val adapter = InstallPackageAdapter()

    /**
     * Only a BaseActivity host gets the immersion bar change; onDestroyView reverses it with
     * false.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_install_package, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? BaseActivity)?.initImmersionBar(false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initToolbar()
        // The loading indicator stays up until queryApk posts its results and dismisses it.
        activity?.let { LoadingHelper.show(it) }
        queryApk()
        // The select-all handler is wired before any data arrives; it returns early while
        // apkEntities is empty.
        initIconSelect()
        requireView().findViewById<AppCompatButton>(R.id.acb_package_delete).setOnClickListener {
            // The deletion runs in a GlobalScope coroutine, which uses the default background
            // dispatcher, so file I/O stays off the main thread.
            GlobalScope.launch {
                // Selected entries are copied out first so that removing them from apkEntities in
                // the loop does not disturb the iteration; cleanNumber is read before deleteFiles
                // is cleared.
                val deleteFiles = mutableListOf<AllFileEntity>()
                deleteFiles.addAll(apkEntities.filter { it.select })
                val cleanNumber = deleteFiles.size
                // With nothing selected, nothing is reported, deleted or shown.
                if (deleteFiles.isNotEmpty()) {
                    EventTracker.ActionLogSender.send(
                        "user_action", listOf(
                            "qingli_ss",
                            "ql_ss_install_clean",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(
                        BigDataReportKey.SLIMMING_PAGE_EN.value,
                        "az_q"
                    )
                    // Each file is deleted from storage, dropped from the index and then removed
                    // from the fragment's list.
                    deleteFiles.forEach {
                        BlankjFileUtils.delete(it.path)
                        FileCategoryHelper(context).removeFromIndex(it.path)
                        apkEntities.remove(it)
                    }
                    // View updates must run on the UI thread; if the fragment has lost its
                    // activity, this step is skipped.
                    activity?.runOnUiThread {
                        // Once the list is empty, the header icon shows as unchecked and stops
                        // taking clicks.
                        if (apkEntities.isEmpty()) {
                            requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon)
                                .setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                            requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon).isClickable =
                                false
                        }

                        ToastUtils.showShort("文件删除成功")
                        requireView().findViewById<AppCompatTextView>(R.id.actv_package_number).text =
                            "未安裝 (${apkEntities.size})"
                        // Removing the same entries from the adapter keeps its positions matched
                        // to apkEntities.
                        adapter.data.removeAll(deleteFiles)
                        adapter.notifyDataSetChanged()
                        deleteFiles.clear()
                        // Every selected entry is gone, so the total resets and the button hides.
                        selectedSize = 0L
                        updateDeleteButton(true)
                        // Opens the result page with the count of removed entries; for example, 3
                        // deleted gives cleanValue 3 and the text 已清理3个安装包.
                        router.navigate("/module_clean/phone_add_speed", mapOf(
                            "type" to 21,
                            "title" to "安装包瘦身",
                            "cleanValue" to cleanNumber,
                            "cleanValueUnit" to "个",
                            "cleanValueName" to "安装包",
                            "cleanSucText" to "已清理${cleanNumber}个安装包",
                            "cleanSkipText" to "已清理完成"
                        ))
                    }
                }
            }
        }
    }

    /**
     * 顶部栏
     */
    private fun initToolbar() {
        // The navigation icon goes back through the router.
        requireView().findViewById<Toolbar>(R.id.package_toolbar)?.setNavigationOnClickListener {
            router.back()
        }
    }

    /**
     * 全选与全不选
     */
    private fun initIconSelect() {
        // The header icon's isSelected flag records whether select-all is on.
        requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon).setOnClickListener {
            if (!requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon).isSelected) {
                if (apkEntities.size == 0) {
                    return@setOnClickListener
                }
                requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon)
                    .setBackgroundResource(R.drawable.ic_check_garbage_clean)
                apkEntities.forEach {
                    it.select = true
                }
                // Rebuilds the total from scratch; with entries of 10 MB and 5 MB, all now
                // selected, the button shows 15 MB.
                selectedSize = 0L
                apkEntities.filter { item -> item.select }.forEach {
                    selectedSize += it.size
                }
                requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon).isSelected =
                    true
                updateDeleteButton(false)
            } else if (requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon).isSelected) {
                // Deselect-all clears every flag, zeroes the total and hides the button.
                requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon)
                    .setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                apkEntities.forEach {
                    it.select = false
                }
                selectedSize = 0L
                requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon).isSelected =
                    false
                updateDeleteButton(true)
            }
            // Redraws the rows so that they show the new flags.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 查询Apk 并解析获取信息
     */
    private fun queryApk() {
        GlobalScope.launch {
            // Queries the Apk category sorted by size, and the selection keeps only rows whose
            // _data ends in .apk.
            val cursor = FileCategoryHelper(context).queryCursor(
                FileCategoryHelper.FileCategory.Apk,
                FileSortHelper.SortMethod.size,
                "_data LIKE '%.apk'"
            )
            val entities = mutableListOf<AllFileEntity>()
            while (cursor.moveToNext()) {
                val path: String =
                    cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                val size: Long =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                // Any throwable while parsing drops that path from the index and skips it, so the
                // list holds only APKs that parsed.
                try {
                    val apkInfo = AppUtils.getApkInfo(path)
                    val entity = AllFileEntity()
                    entity.icon = apkInfo.icon
                    entity.size = size
                    entity.name = apkInfo.name
                    entity.path = path
                    // The package name is stored in the artist field.
                    entity.artist = apkInfo.packageName
                    entities.add(entity)
                } catch (e: Throwable) {
                    FileCategoryHelper(context).removeFromIndex(path)
                    LogUtils.d("Error ${e.message}")
                }
            }
            cursor.close()
            // Results are swapped in on the UI thread: the loading indicator is dismissed, and the
            // same entities go into apkEntities and the adapter.
            activity?.runOnUiThread {
                LoadingHelper.dismiss()
                apkEntities.clear()
                apkEntities.addAll(entities)
                adapter.addData(entities)
                // Registering these ids makes the child click listener fire for both the row
                // checkbox and the row body.
                adapter.addChildClickViewIds(R.id.aciv_select_icon, R.id.item_apk_layout)
                val linearLayoutManager = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.package_recyclerView).layoutManager =
                    linearLayoutManager
                requireView().findViewById<RecyclerView>(R.id.package_recyclerView).adapter =
                    adapter
                requireView().findViewById<AppCompatTextView>(R.id.actv_package_number).text =
                    "未安裝  (${entities.size})"
                // The item listener is attached only after the data is in place, so positions are
                // valid.
                initItemClickListener()
            }
        }
    }

    /**
     * 条目选择和打开安装包
     */
    private fun initItemClickListener() {
        // The adapter position indexes apkEntities directly, which relies on both lists keeping
        // the same order.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.aciv_select_icon -> {
                    // The drawable is picked from the state before the toggle: a selected entry
                    // gets the unchecked image.
                    val selectImage =
                        if (apkEntities[position].select) R.drawable.ic_uncheck_garbage_clean else R.drawable.ic_check_garbage_clean
                    view.findViewById<AppCompatImageView>(R.id.aciv_select_icon)
                        ?.let {
                            // Selecting adds the entry's size and shows the button; the header
                            // icon turns checked when the selected count equals the list size, for
                            // example on selecting the third of 3.
                            if (!apkEntities[position].select) {
                                selectedSize += apkEntities[position].size
                                updateDeleteButton(false)
                                apkEntities[position].select = true
                                val filterList =
                                    apkEntities.filter { item -> item.select }
                                if (filterList.size == apkEntities.size) {
                                    requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon)
                                        .setBackgroundResource(R.drawable.ic_check_garbage_clean)
                                }
                            } else if (apkEntities[position].select) {
                                // Deselecting subtracts the size and unchecks the header; the
                                // button hides once the total reaches 0, as when the only 10 MB
                                // entry is deselected.
                                selectedSize -= apkEntities[position].size
                                apkEntities[position].select = false
                                requireView().findViewById<AppCompatImageView>(R.id.aciv_package_icon)
                                    .setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                                if (selectedSize <= 0L) {
                                    updateDeleteButton(true)
                                } else {
                                    updateDeleteButton(false)
                                }
                            }
                            // The row icon is updated in place without notifying the adapter.
                            it.setBackgroundResource(selectImage)
                        }
                }
                R.id.item_apk_layout -> {
                    // Tapping the row body opens the system installer for that APK's path.
                    val intent = IntentUtils.getInstallAppIntent(apkEntities[position].path)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * 删除按钮状态
     */
    private fun updateDeleteButton(isHide: Boolean) {
        // true hides the button entirely; false shows it, labelled with the formatted
        // selectedSize.
        if (isHide) {
            requireView().findViewById<AppCompatButton>(R.id.acb_package_delete).visibility =
                View.GONE
        } else {
            requireView().findViewById<AppCompatButton>(R.id.acb_package_delete).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.acb_package_delete).text =
                "刪除 " + FileUtils.formatFileSize(selectedSize)
        }
    }
}

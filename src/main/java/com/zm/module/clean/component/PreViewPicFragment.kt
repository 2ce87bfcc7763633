/*
 * Shows a swipeable full-screen preview of the images held in Constants.dataList, where the user
 * can mark images and delete the marked ones. lazyLoad sets the start page and rebuilds the
 * selection from each item's select flag, then builds the pager and click handlers. Selecting a
 * page updates the counter title and check icon, and toggling an item updates the bottom bar's
 * count and total size. Deleting removes the items from the shared list, deletes their files,
 * hands the removed nodes to CleanViewModel, then either goes back (list empty) or opens the
 * result screen. When the view is destroyed, the shared list is cleared and parentIndex is posted
 * on the "updateImage" event.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.entity.node.BaseNode
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.adapter.PreviewPicAdapter
import com.zm.module.clean.ext.click
import com.zm.module.clean.util.FileSizeCalculator
import com.zm.module.clean.viewmodel.CleanViewModel

import component.CommonContentDialog

import configs.Constants

import data.AllFileEntity

import utils.FileDeleter
import utils.file.FileCategoryHelper
import utils.file.FileUtils

@Route(path = "/module_clean/slimming/preview")
class PreViewPicFragment : BaseFragment() {

    /**
     * Injected by ARouter: index is the page shown first, parentIndex is posted back when the view
     * is destroyed, and sceneType picks the result title and is passed on as "type".
     */
    @Autowired
    @JvmField
    var index = 0
    @Autowired
    @JvmField
    var parentIndex = 0
    @Autowired
    @JvmField
    var sceneType = 0

    private var currentPosition=0
    private var adapter:PreviewPicAdapter?=null
    /**
     * Holds the same AllFileEntity objects as Constants.dataList, so removeAll on the shared list
     * and the size sums both work on these references.
     */
    private var selectedNodes: MutableList<BaseNode> = mutableListOf()

    /**
     * Scoped to the host activity, so the nodes passed to setNodeData reach other screens of that
     * activity.
     */
    private val cleanViewModel by lazy {
        ViewModelProviders.of(activity!!)[CleanViewModel::class.java]
    }

    private val fileCategoryHelper by lazy {
        FileCategoryHelper(context)
    }

    private fun initViews() {
        setupViewPager()
        updatePageInfo()
        refreshBottomView()
    }

    private fun setupViewPager() {
        with(requireView().findViewById<ViewPager2>(R.id.viewPager2)) {
            offscreenPageLimit = 4

            // The adapter is created once and reused if the view is built again.
            if (this@PreViewPicFragment.adapter == null) {
                this@PreViewPicFragment.adapter = PreviewPicAdapter()
            }
            adapter = this@PreViewPicFragment.adapter
            // The posted call runs after setupViewPager returns, so the data set below is already
            // in the adapter when the pager jumps to index.
            post { setCurrentItem(index, false) }
            overScrollMode = View.OVER_SCROLL_NEVER

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPosition = position
                    updatePageInfo()
                }
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                }

            })
        }
        // The pager shows Constants.dataList, the same list that selection, deletion and
        // updatePageInfo index by currentPosition.
        adapter?.setNewData(Constants.dataList)
    }

    private fun bindListeners() {
        // 返回按钮
        requireView().findViewById<ImageView>(R.id.iv_back)
            .click { router.back() }

        // 选择/取消选择
        requireView().findViewById<LinearLayout>(R.id.layout_select).setOnClickListener {
            // Flipping the item's select flag and then toggling its membership in selectedNodes
            // keeps both in step, provided they matched to begin with, as collectSelectedItems
            // ensures.
            val item = Constants.dataList[currentPosition] as AllFileEntity
            item.select=!item.select
            requireView().findViewById<ImageView>(R.id.iv_check).setImageResource(if(item.select) R.drawable.ic_check_garbage_clean else R.drawable.ic_uncheck_garbage_clean)
            toggleSelection(currentPosition)
        }

        // 删除逻辑
        requireView().findViewById<LinearLayout>(R.id.layout_delete)
            .click {
                // With nothing selected, no dialog is shown.
                if (selectedNodes.isEmpty()) return@click

                val tips = "您勾选了${selectedNodes.size}张照片,删除后将无法找回，确认删除?"
                // The button set through setCancelText carries the confirm wording, and its
                // cancelButton listener is the one that deletes.
                val dialog = CommonContentDialog(activity, android.R.style.Theme_Dialog)
                dialog.setHeaderText("删除图片")
                dialog.setConfirmText("取消")
                dialog.setMessage(tips)
                dialog.setCancelText("确定")
                dialog.show()
                dialog.cancelButton.setOnClickListener {
                    Constants.dataList.removeAll(selectedNodes)
                    deleteFiles(selectedNodes)
                    // A copy is taken before selectedNodes is cleared, so the ViewModel and the
                    // result screen still receive the removed nodes and their count.
                    val tempList = mutableListOf<BaseNode>()
                    tempList.addAll(selectedNodes)
                    selectedNodes.clear()
                    cleanViewModel.setNodeData(tempList)
                    dialog.dismiss()
                    // When every image is deleted, the fragment only goes back and no result
                    // screen is opened.
                    if (Constants.dataList.isEmpty()) {
                        router.back()
                    } else {
                        adapter?.notifyDataSetChanged()
                        // keep the position inside the shrunk list
                        currentPosition = currentPosition.coerceAtMost(Constants.dataList.size - 1)
                        // For example, with five images, the pager on index 4 and two deleted,
                        // three remain and the pager jumps to index 2 without animation.
                        requireView().findViewById<ViewPager2>(R.id.viewPager2)
                            .setCurrentItem(currentPosition, false)
                        updatePageInfo()
                        refreshBottomView()
                        router.navigate(
                            "/module_clean/phone_add_speed",
                            mapOf(
                                "type" to sceneType,
                                "title" to when (sceneType) {
                                    // Any sceneType other than these two gets the QQ title.
                                    15 -> "相册瘦身"
                                    19 -> "微信瘦身"
                                    else -> "QQ瘦身"
                                },
                                "cleanValue" to tempList.size,
                                "cleanValueUnit" to "张",
                                "cleanValueName" to "图片",
                                "cleanSucText" to "已清理${tempList.size}张图片",
                                "cleanSkipText" to "已清理完成"
                            )
                        )
                    }
                }
            }
    }

    private fun deleteFiles(nodes: MutableList<BaseNode>) {
        nodes.forEach { node ->
            val filePath = (node as AllFileEntity).path
            // Entries with a null or empty path are skipped. They stay out of the file deletion,
            // but they were already removed from the shared list.
            if (!filePath.isNullOrEmpty()) {
                FileDeleter.delete(filePath)
                fileCategoryHelper.removeFromIndex(filePath)
            }
        }
    }
    private fun collectSelectedItems() {
        val selectedItems = Constants.dataList
            .filter { (it as AllFileEntity).select }
        // The selection is rebuilt from the flags, so items marked before this screen opened are
        // counted in the bottom bar.
        selectedNodes = selectedItems.toMutableList()
    }

    private fun refreshBottomView() {
        val totalSize: Long =
            FileSizeCalculator.sumLong(selectedNodes) { node: BaseNode -> (node as AllFileEntity).size }
        val selectNumView = requireView().findViewById<TextView>(R.id.tv_select_num)
        val selectSizeView = requireView().findViewById<TextView>(R.id.tv_select_size)
        val deleteIcon=requireView().findViewById<ImageView>(R.id.iv_delete_icon)
        // The delete icon switches to its active look only while at least one image is selected.
        deleteIcon.setImageResource(if(selectedNodes.size>0) R.drawable.icon_delete else R.drawable.icon_undelete)
        selectNumView.text="("+selectedNodes.size+")"
        selectSizeView.text="已选择（"+FileUtils.formatFileSize(totalSize)+"）"
    }
    private fun toggleSelection(position: Int) {
        val item = Constants.dataList[position] as AllFileEntity
        // The same item object is removed if present and added otherwise. For example, tapping
        // twice leaves selectedNodes as it was.
        if (item in selectedNodes)
            selectedNodes.remove(item)
        else
            selectedNodes.add(item)
        refreshBottomView()
    }
    private fun updatePageInfo() {
        requireView().findViewById<TextView>(R.id.title).text =
            "${currentPosition + 1}/${Constants.dataList.size}"
        // This runs only while the list is non-empty: lazyLoad returns early on an empty list, and
        // the delete handler calls it only in its non-empty branch.
        val item = Constants.dataList[currentPosition] as AllFileEntity
        requireView().findViewById<ImageView>(R.id.iv_check).setImageResource(if(item.select) R.drawable.ic_check_garbage_clean else R.drawable.ic_uncheck_garbage_clean)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pic_preview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the shared list ends this preview's data. Listeners of "updateImage" receive
        // parentIndex.
        Constants.dataList.clear()
        LiveEventBus.get("updateImage", Int::class.java).post(parentIndex)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        val localFiles = Constants.dataList
        // With no images to show, the fragment leaves before building any view.
        if (localFiles.isEmpty()) {
            router.back()
            return
        }
        // The start page comes from the injected index. Selection is collected before initViews so
        // that the first bottom bar refresh already shows it.
        currentPosition = index
        collectSelectedItems()
        initViews()
        bindListeners()
    }

}

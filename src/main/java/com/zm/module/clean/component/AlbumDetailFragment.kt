/*
 * Shows one album's images in a four-column grid, grouped under day headers, and lets the user
 * check single images or whole days and then delete them. Data comes either from the global
 * Constants.allFileEntities, grouped locally, or from the CleanViewModel query for a bucket. The
 * adapter keeps headers and their children in one flat list. selectedNodes holds the checked
 * children and drives the delete button through updateSizeView. Removals made elsewhere arrive
 * through nodeData, and preview-page check changes arrive through the "updateImage" event.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumDetailAdapter
import com.zm.module.clean.util.FileSizeCalculator
import com.zm.module.clean.viewmodel.CleanViewModel

import configs.Constants

import data.AllFileEntity

import reporting.EventTracker

import utils.DateFormatter
import utils.FileDeleter
import utils.file.FileCategoryHelper
import utils.file.FileUtils

@Route(path = "/module_clean/slimming/detail")
class AlbumDetailFragment : BaseFragment() {

    private var observer: Observer<List<BaseNode>>? = null

    /**
     * Read from the arguments in lazyLoad; when it equals CAMERA_BUCKET_ID as a string,
     * loadAlbumData applies the narrower camera query.
     */
    var bucketId: String = ""

    /**
     * Day-group header nodes; buildTimeGroups appends to it, while the view-model observer
     * replaces it wholesale.
     */
    private var fileNodes = mutableListOf<BaseNode>()

    /**
     * Checked child entries, kept free of duplicates by the add paths; it is the source for both
     * the size label and the delete action.
     */
    private var selectedNodes = mutableListOf<BaseNode>()

    /**
     * Comes from the arguments; 0 selects the preloaded global list instead of a bucket query, and
     * the value is posted back on "updateAlbum" when the view is destroyed.
     */
    var position = 0

    /**
     * Adapter index of the header of the last tapped image; the nodeData observer removes children
     * from this group.
     */
    private var parentPosition = 0

    var title = ""

    private var adapter: AlbumDetailAdapter? = null

    /**
     * Scoped to the activity, so other screens of the same activity share its LiveData; the first
     * access needs the fragment attached.
     */
    private val cleanViewModel by lazy {
        ViewModelProviders.of(activity!!).get(CleanViewModel::class.java)
    }

    /**
     * Used both to run the bucket query and to drop deleted paths from its index.
     */
    private val categoryHelper by lazy {
        FileCategoryHelper(context)
    }

    private var deleting = false

    /**
     * Groups entries by formatted modification day, and the linked map keeps days in first-seen
     * order. Three items where the first two share a day give two headers, the first holding two
     * children. It appends to fileNodes without clearing, so a second call would add duplicate
     * headers.
     */
    private fun buildTimeGroups(tempList: List<AllFileEntity>) {
        val timeGroups = linkedMapOf<String, AllFileEntity>()
        tempList.forEach { item ->
            val key = DateFormatter.formatDate(item.dateModified * 1000)
            val group = if (timeGroups.containsKey(key)) {
                timeGroups[key]
            } else {
                AllFileEntity().apply {
                    isSelect = false
                    // Headers start expanded, so their children sit directly after them in the
                    // adapter's flat data.
                    isExpanded = true
                    name = key
                }
            }
            group?.addItem(item)
            // Writing back registers a newly created group; the fallback is reached only if the
            // map held null for the key.
            timeGroups[key] = group ?: AllFileEntity()
        }
        timeGroups.forEach { entry ->
            val value = entry.value
            // Groups whose list is null or empty are left out of the adapter data.
            if (entry.value.list != null && entry.value.list.size > 0) {
                fileNodes.add(value)
            }
        }
        adapter?.setNewData(fileNodes)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_album_detail, container, false)
    }

    /**
     * Tells observers which album to refresh, then clears the selection and every row's check
     * flag. The adapter outlives the view, so without this a recreated view would show stale
     * checks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LiveEventBus.get("updateAlbum", Int::class.java).post(position)
        selectedNodes.clear()
        adapter?.data?.forEach {
            (it as AllFileEntity).isSelect = false
        }

    }

    /**
     * The order matters: setupViews creates the adapter that loadAlbumData fills and bindListeners
     * attaches to; otherwise their null-safe adapter calls would do nothing.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        position = arguments?.getInt("position", 0) ?: 0
        title = arguments?.getString("title", "") ?: ""
        bucketId = arguments?.getString("bucketId", "") ?: ""
        setupViews()
        loadAlbumData()
        bindListeners()
    }

    /**
     * Deletes each entry's file and removes its path from the category index; entries with a null
     * or empty path are skipped.
     */
    private fun deleteFiles(list: List<BaseNode>) {
        list.forEach {
            val file = it as AllFileEntity
            val path = file.path
            if (!path.isNullOrEmpty()) {
                FileDeleter.delete(path)
                categoryHelper.removeFromIndex(file.path)
            }
        }
    }

    private fun loadAlbumData() {
        if (position == 0) {
            val data = Constants.allFileEntities
            buildTimeGroups(data)
        } else {
            // For the camera bucket, only DCIM files modified in the last 180 days are kept: now
            // in seconds minus 3600*24*180 = 15,552,000.
            val selection = if (bucketId == FileCategoryHelper.CAMERA_BUCKET_ID.toString()) {
                "bucket_id == ${FileCategoryHelper.CAMERA_BUCKET_ID} and " +
                        "_data LIKE '/storage/emulated/0/DCIM/%' and " +
                        "date_modified >= ${System.currentTimeMillis() / 1000 - 3600 * 24 * 180}"
            } else {
                "bucket_id == $bucketId"
            }
            // Results arrive through imageTimeData; observing after the call still gets them,
            // since LiveData delivers its latest value to a new observer.
            cleanViewModel.loadImageTimeData(
                categoryHelper,
                selection
            )
            cleanViewModel.imageTimeData
                .observe(this, object : Observer<MutableList<BaseNode>> {
                    override fun onChanged(list: MutableList<BaseNode>) {
                        fileNodes = list
                        adapter?.setNewData(fileNodes)
                    }
                })
        }
    }

    private fun bindListeners() {
        requireView().findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            router.back()
        }
        // Registering these ids routes taps on the check icons to the child-click listener instead
        // of the item-click listener.
        adapter?.addChildClickViewIds(R.id.iv_title_check)
        adapter?.addChildClickViewIds(R.id.iv_img_check)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Resolves the tapped child to its header index; the bounds check stops navigation
                // when no header is found.
                parentPosition = this@AlbumDetailFragment.adapter?.findParentNode(position) ?: 0
                if (parentPosition < 0 || parentPosition >= (this@AlbumDetailFragment.adapter?.data?.size
                        ?: 0))
                    return
                // Appends the tapped day's children to the shared preview list. The index is the
                // child's offset within its group: a tap at 7 under a header at 3 gives 7-3-1 = 3.
                Constants.dataList.apply {
                    addAll(
                        this@AlbumDetailFragment.adapter?.data?.get(parentPosition)?.childNode
                            ?: mutableListOf()
                    )
                    // With no children there is nothing to preview, so this leaves the apply block
                    // without navigating.
                    if (Constants.dataList.isEmpty()) return@apply
                    router.navigate(
                        "/module_clean/slimming/preview",
                        hashMapOf<String, Any>(
                            Pair<String, Any>("sceneType", 15),
                            Pair<String, Any>("index", position - parentPosition - 1),
                            Pair<String, Any>("parentIndex", parentPosition)
                        )
                    )
                }
            }
        })
        adapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    // A header tap flips the header and every child to the opposite of the
                    // header's old state.
                    R.id.iv_title_check -> {
                        try {
                            // The cast and index run inside try, so an unexpected row type is
                            // printed rather than thrown.
                            val parent = this@AlbumDetailFragment.adapter?.data?.get(position) as AllFileEntity
                            val oldFullCheck = parent.isSelect
                            val size = parent.childNode?.size ?: 0
                            parent.isSelect = !oldFullCheck
                            parent.childNode?.forEach {
                                (it as AllFileEntity).isSelect = !oldFullCheck
                            }
                            // Refreshes the header plus its children, which follow it directly: 3
                            // children give 4 rows from position.
                            this@AlbumDetailFragment.adapter?.notifyItemRangeChanged(position, size + 1)
                            updateSelectionState(true, position, !oldFullCheck)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    R.id.iv_img_check -> {
                        try {
                            // An image tap flips that child, then recomputes its header's check
                            // state.
                            val parentPos = this@AlbumDetailFragment.adapter?.findParentNode(position) ?: 0
                            val oldCheck = (this@AlbumDetailFragment.adapter?.data?.get(position) as AllFileEntity).isSelect
                            (this@AlbumDetailFragment.adapter?.data?.get(position) as AllFileEntity).isSelect = !oldCheck
                            this@AlbumDetailFragment.adapter?.notifyItemChanged(position)
                            /*如果取消全选 那么对应分组也取消选中*/
                            val parent = this@AlbumDetailFragment.adapter?.data?.get(parentPos) as AllFileEntity
                            // The header is checked only when every child is: unchecking one of
                            // three clears it, and checking the last unchecked one sets it. A null
                            // child list counts as checked.
                            val fullCheck = parent.childNode?.all { (it as AllFileEntity).isSelect } ?: true
                            (this@AlbumDetailFragment.adapter?.data?.get(parentPos) as AllFileEntity).isSelect = fullCheck
                            this@AlbumDetailFragment.adapter?.notifyItemChanged(parentPos)
                            updateSelectionState(false, position, !oldCheck)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
        val deleteView = requireView().findViewById<TextView>(R.id.delete_btn)
        deleteView.setOnClickListener {
            EventTracker.ActionLogSender.send("user_action", listOf("qingli_ss", "ql_ss_picture_clean", "null", "null"))
            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                "tp_q"
            )
            // Captured before the loop and clear() empty the selection, so the result page still
            // receives the number deleted.
            val count = selectedNodes.size
            try {
                deleting = true
                // Each child's row and header are looked up fresh because earlier removals shift
                // indices. The row is removed from the flat data and from the header's children,
                // and a header left with no children is removed too. Lookups that return negative
                // skip the entry.
                selectedNodes.forEach {
                    val child = it as AllFileEntity
                    child.isSelect = false
                    val position = this@AlbumDetailFragment.adapter?.getItemPosition(child) ?: 0
                    val parent = this@AlbumDetailFragment.adapter?.findParentNode(child) ?: 0
                    if (position >= 0 && parent >= 0) {
                        val parentNode = this@AlbumDetailFragment.adapter?.data?.get(parent)
                        val childNodes = parentNode?.childNode
                        this@AlbumDetailFragment.adapter?.notifyItemRemoved(position)
                        this@AlbumDetailFragment.adapter?.data?.removeAt(position)
                        childNodes?.remove(child)
                        if (childNodes?.isEmpty() == true) {
                            // The header index stays valid because the removed child came after
                            // it.
                            this@AlbumDetailFragment.adapter?.notifyItemRemoved(parent)
                            this@AlbumDetailFragment.adapter?.data?.removeAt(parent)
                        }
                    }
                }
                // Disk deletion runs after the rows are gone and uses the same list, which is then
                // emptied.
                deleteFiles(selectedNodes)
                selectedNodes.clear()
                updateSizeView()
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("删除失败，请重试")
            }
            // The result page opens whether or not the try block failed, reporting the count taken
            // before deletion.
            router.navigate("/module_clean/phone_add_speed", hashMapOf<String, Any>(
                Pair<String, Any>("type", 15),
                Pair<String, Any>("title", "相册瘦身"),
                Pair<String, Any>("cleanValue", count),
                Pair<String, Any>("cleanValueUnit", "张"),
                Pair<String, Any>("cleanValueName", "图片"),
                Pair<String, Any>("cleanSucText", "已清理${count}张图片"),
                Pair<String, Any>("cleanSkipText", "已清理完成")
            ))
        }
    }

    private fun setupViews() {
        val title = requireView().findViewById<TextView>(R.id.title)
        title.text = this.title
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4, RecyclerView.VERTICAL, false)
        // The adapter is reused across view recreation, so its data and listeners survive; only
        // the RecyclerView is rebound.
        if (adapter == null)
            adapter = AlbumDetailAdapter()
        recyclerView.adapter = adapter
        // The event carries a header position whose children had their check flags changed
        // elsewhere; selectChildren syncs the selection to them.
        LiveEventBus.get("updateImage", Int::class.java).observe(this, object : Observer<Int> {
            override fun onChanged(integer: Int) {
                selectChildren(integer)
            }
        })
        // Nodes removed elsewhere are unchecked and dropped from the rows, from the children of
        // the group at parentPosition, and from the selection. Nodes not found in the adapter are
        // skipped. The size label is refreshed even when the list is null.
        cleanViewModel.nodeData.observe(viewLifecycleOwner, object : Observer<List<BaseNode?>?> {
            override fun onChanged(list: List<BaseNode?>?) {
                if (list != null) {
                    list.forEach {
                        val child = it as AllFileEntity
                        child.isSelect = false
                        val position =
                            if (adapter == null) 0 else adapter!!.getItemPosition(child)
                        if (position < 0 || parentPosition < 0) return@forEach
                        this@AlbumDetailFragment.adapter?.notifyItemRemoved(position)
                        this@AlbumDetailFragment.adapter?.data?.removeAt(position)
                        val childNodes =
                            this@AlbumDetailFragment.adapter?.data?.get(parentPosition)?.childNode
                        childNodes?.remove(child)
                        if (childNodes?.isEmpty() == true) {
                            this@AlbumDetailFragment.adapter?.notifyItemRemoved(parentPosition)
                            this@AlbumDetailFragment.adapter?.data?.removeAt(parentPosition)
                        }
                        if (selectedNodes.contains(it)) {
                            selectedNodes.remove(it)
                        }
                    }
                }
                updateSizeView()
            }

        })
    }

    /**
     * For a header it adds only children not already selected, or removes all of them. For a
     * single row it adds or removes that node. Checking a group of three with one already selected
     * adds two, giving three.
     */
    private fun updateSelectionState(isParent: Boolean, position: Int, isCheck: Boolean) {
        if (isParent) {
            val childNodes: List<BaseNode>? =
                adapter?.data?.get(position)?.childNode
            if (childNodes != null && childNodes.isNotEmpty()) {
                if (isCheck) {
                    this.selectedNodes.addAll(childNodes.filterNot { selectedNodes.contains(it) })
                } else {
                    selectedNodes.removeAll(childNodes)
                }
            }
        } else {
            val node: BaseNode? = adapter?.data?.get(position)
            if (node != null) {
                if (isCheck) selectedNodes.add(node) else selectedNodes.remove(node)
            }
        }
        updateSizeView()
    }

    /**
     * Rebuilds selection membership from the children's isSelect flags, then redraws the header
     * and its children as one range.
     */
    private fun selectChildren(parentPosition: Int) {
        val childNodes = adapter?.data?.get(parentPosition)?.childNode
        childNodes?.forEach {
            val child = it as AllFileEntity
            if (child.isSelect) {
                if (!selectedNodes.contains(child)) selectedNodes.add(child)
            } else {
                if (selectedNodes.contains(child)) selectedNodes.remove(child)
            }
        }
        adapter?.notifyItemRangeChanged(parentPosition, (childNodes?.size ?: 0) + 1)
        updateSizeView()
    }

    /**
     * Totals the selected entries' sizes, e.g. two files of 1,048,576 bytes give 2,097,152,
     * formatted by FileUtils. The delete button is shown only while something is selected.
     */
    private fun updateSizeView() {
        val size = FileSizeCalculator.sumLong(selectedNodes) {
            it as AllFileEntity
            it.size
        }
        view?.findViewById<TextView>(R.id.delete_btn)
            ?.isVisible = selectedNodes.size > 0
        view?.findViewById<TextView>(R.id.delete_btn)?.text =
            "立即清理 ${FileUtils.formatFileSize(size)}"

    }
}

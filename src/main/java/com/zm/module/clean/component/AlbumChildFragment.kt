/*
 * Shows one tab of a photo-cleanup screen. Tab position 0 sums up screenshots and old camera
 * photos in two cards, and any other position lists the remaining albums in a RecyclerView. The
 * position travels in the arguments bundle written by newInstance and is read in lazyLoad, which
 * registers observers, asks CleanViewModel to run media queries, then wires click handlers.
 * Results return through the ViewModel's LiveData and are cached in the list fields before the
 * views are drawn. Taps open the slimming detail route with either the cached list or a bucket id.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumAdapter
import com.zm.module.clean.viewmodel.CleanViewModel
import configs.Constants
import data.AllFileEntity
import kotlinx.android.synthetic.main.fragment_album_child.*
import utils.file.FileCategoryHelper
import utils.file.FileUtils

/**
 * 手机截图 旧时光  其他相册
 */
class AlbumChildFragment : BaseFragment() {
    /**
     * Built on first use with whatever context the fragment has at that moment, so it must not be
     * touched before the fragment is attached.
     */
    private val fileCategoryHelper: FileCategoryHelper by lazy {
        FileCategoryHelper(context)
    }
    /**
     * Scoped to this fragment, so each tab instance gets its own ViewModel and its own LiveData
     * streams.
     */
    private val cleanViewModel: CleanViewModel by lazy {
        ViewModelProviders.of(this).get(
            CleanViewModel::class.java
        )
    }

    /**
     * Tab index copied from the arguments in lazyLoad; it decides the layout, the query and the
     * position passed on navigation.
     */
    private var position = 0
    /**
     * Latest screenshot query result, kept so a click can hand the same list to the detail screen.
     */
    private var screenshotList: List<AllFileEntity> =
        ArrayList()
    private var oldPhotoList: List<AllFileEntity> =
        ArrayList()
    private var albumList: MutableList<AllFileEntity> =
        ArrayList()
    /**
     * Only created for non-zero tabs, so on tab 0 it stays null and every albumAdapter?. call is
     * skipped.
     */
    private var albumAdapter: AlbumAdapter? = null

    /** 工厂方法 */
    companion object Factory {
        /**
         * Keeps the tab index in the arguments bundle under "position", which lazyLoad reads back
         * with a default of 0.
         */
        fun newInstance(position: Int): AlbumChildFragment {
            val fragment = AlbumChildFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_album_child, container, false)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // A missing bundle or key falls back to tab 0, the screenshot and old-photo view.
        position = if (arguments == null) {
            0
        } else {
            arguments!!.getInt("position", 0)
        }
        // Order matters: setupObservers creates albumAdapter, and bindClickListeners runs after it
        // so the item click listener has an adapter to attach to.
        setupObservers()
        applyFilter(position)
        bindClickListeners()
    }

    /**
     * 设置ViewModel的观察者
     */
    private fun setupObservers() {
        // Tab 0 shows the advice cards and hides the list; other tabs do the reverse and give the
        // list a layout manager and adapter.
        if (position == 0) {
            advice_layout.visibility = View.VISIBLE
            album_recyclerView.visibility = View.GONE
        } else {
            album_recyclerView.visibility = View.VISIBLE
            advice_layout.visibility = View.GONE
            album_recyclerView.layoutManager = LinearLayoutManager(album_recyclerView.context)
            if (albumAdapter == null) {
                albumAdapter =
                    AlbumAdapter()
            }
            album_recyclerView.adapter = albumAdapter

        }

        // Each observer uses this fragment as lifecycle owner, stores the new list, then redraws
        // the matching card.
        cleanViewModel.screenShotData.observe(this, Observer { list ->
            screenshotList = list
            showScreenshotView()
        })

        cleanViewModel.oldFileData.observe(this, Observer { list ->
            oldPhotoList = list
            showOldView()
        })
        // Replaces the whole list and hands it to the adapter. On tab 0 the adapter is null, so
        // only the field changes.
        cleanViewModel.albumData.observe(this, Observer { list ->
            albumList = list
            albumAdapter?.setNewData(albumList)

        })
        // The posted Int picks which query runs, whatever this fragment's own position is; 0
        // reloads screenshots and old photos, anything else reloads albums.
        LiveEventBus.get("updateAlbum", Int::class.java).observe(this, Observer {
            applyFilter(it)
        })

    }

    /**
     * 绑定截图、旧时光和相册条目的点击事件
     */
    private fun bindClickListeners() {
        // An empty list makes the tap do nothing. Otherwise the list goes to the detail screen
        // through the shared Constants.allFileEntities field, and the bucket id stays empty.
        screenshot_layout.setOnClickListener {
            if (screenshotList.size > 0) {
                Constants.allFileEntities = screenshotList
                router.navigate(
                    "/module_clean/slimming/detail",
                    mapOf("position" to position, "title" to "手机截图", "bucketId" to "")
                )
            }
        }
        old_layout.setOnClickListener {
            if (oldPhotoList.size > 0) {
                Constants.allFileEntities = oldPhotoList
                router.navigate(
                    "/module_clean/slimming/detail",
                    mapOf("position" to position, "title" to "旧时光", "bucketId" to "")
                )
            }

        }
        // Album rows pass no list; the detail screen gets the row's bucket id and name instead.
        albumAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, itemPosition: Int) {
                // A row with no item or no name falls back to the title "相册" and an empty bucket
                // id.
                val title = albumAdapter?.getItem(itemPosition)?.name ?: "相册"
                val bucketId = albumAdapter?.getItem(itemPosition)?.bucketId ?: ""
                router.navigate(
                    "/module_clean/slimming/detail",
                    mapOf("position" to position, "title" to title, "bucketId" to bucketId)
                )
            }
        })
    }

    /**
     * 按页签位置加载数据
     *
     * @param position : 页签位置，0 为截图与旧时光，其余为相册
     */
    private fun applyFilter(position: Int) {
        // Same split as the layout: 0 loads both card queries, any other value loads the album
        // list.
        when (position) {
            0 -> applyScreenshotFilter()
            else -> applyAlbumFilter()
        }
    }

    /**
     * 加载截图与旧时光照片
     */
    private fun applyScreenshotFilter() {
        // Both queries run on every call, so tab 0 always asks for the screenshot and old-photo
        // data together.
        cleanViewModel.loadScreenShotData(
            fileCategoryHelper,
            "bucket_display_name in ('Screenshots', '截屏')"
        )

        // 相机目录中 180 天（15552000 秒）以前的照片
        cleanViewModel.loadOldData(
            fileCategoryHelper,
            "bucket_id == " + FileCategoryHelper.CAMERA_BUCKET_ID +
                    " and _data LIKE '/storage/emulated/0/DCIM/%' and date_modified < " +
                    (System.currentTimeMillis() / 1000 - 15552000)
        )
    }

    /**
     * 应用相册过滤器
     */
    private fun applyAlbumFilter() {
        // Album tab query. It takes buckets that are neither screenshots nor the camera bucket,
        // plus camera photos under DCIM modified at or after the 180-day cutoff. The old-photo
        // query uses < at the same cutoff, so each camera DCIM photo lands in exactly one of the
        // two. Example: now = 1,700,000,000 s gives a cutoff of 1,684,448,000.
        val bucketId = FileCategoryHelper.CAMERA_BUCKET_ID
        // 截图与旧时光以外的照片
        cleanViewModel.loadAlbumData(
            fileCategoryHelper,
            "(bucket_display_name not in ('Screenshots', '截屏') and bucket_id != " + bucketId +
                    " ) or (bucket_id == " + bucketId +
                    " and _data LIKE '/storage/emulated/0/DCIM/%' and date_modified >= " +
                    (System.currentTimeMillis() / 1000 - 15552000) + ")"
        )
    }

    /**
     * 展示过期照片信息
     */
    private fun showOldView() {
        // Sums all item sizes for the card total; an empty list gives 0 and hides every thumbnail.
        val totalSize = oldPhotoList.sumOf { it.size }
        old_size.text =
            FileUtils.formatFileSize(totalSize)
        val round = RoundedCorners(5)
        val options = RequestOptions.bitmapTransform(round)
        // Thumbnails and visibility change only while a context exists, so a detached fragment
        // leaves the views untouched. RoundedCorners(5) rounds each thumbnail by 5 pixels.
        context?.let {
            old_img1.visibility = if (oldPhotoList.size > 0) View.VISIBLE else View.GONE
            if (oldPhotoList.size > 0) {
                Glide.with(it)
                    .load(oldPhotoList[0].path)
                    .apply(options)
                    .into(old_img1)
            }
            old_img2.visibility = if (oldPhotoList.size > 1) View.VISIBLE else View.GONE
            if (oldPhotoList.size > 1) {
                Glide.with(it)
                    .load(oldPhotoList[1].path)
                    .apply(options)
                    .into(old_img2)

            }
            old_img3.visibility = if (oldPhotoList.size > 2) View.VISIBLE else View.GONE
            if (oldPhotoList.size > 2) {
                Glide.with(it)
                    .load(oldPhotoList[2].path)
                    .apply(options)
                    .into(old_img3)

            }
            old_img4.visibility = if (oldPhotoList.size > 3) View.VISIBLE else View.GONE
            if (oldPhotoList.size > 3) {
                Glide.with(it)
                    .load(oldPhotoList[3].path)
                    .apply(options)
                    .into(old_img4)
            }
            // The fourth slot is covered by a counter of the photos left over. Example: 7 old
            // photos fill four thumbnails and old_text4 reads "+3".
            old_text4.visibility = if (oldPhotoList.size > 4) View.VISIBLE else View.GONE
            if (oldPhotoList.size > 4) {
                old_text4.text = "+" + (oldPhotoList.size - 4)

            }
        }

    }

    /**
     * 展示相册截图信息
     */
    private fun showScreenshotView() {
        // The card text uses the item count, while screenshot_size shows the summed byte size.
        screenshot_content.text = "清理无用截图，可释放" + (screenshotList.size) + "张"
        val totalSize = screenshotList.sumOf { it.size }
        screenshot_size.text = FileUtils.formatFileSize(totalSize)
        val round = RoundedCorners(5)
        val options = RequestOptions.bitmapTransform(round)

        // Same four-thumbnail plus "+n" layout as the old-photo card, filled from screenshotList.
        context?.let {
            screenshot_img1.visibility = if (screenshotList.size > 0) View.VISIBLE else View.GONE
            if (screenshotList.size > 0) {
                Glide.with(it)
                    .load(screenshotList[0].path)
                    .apply(options)
                    .into(screenshot_img1)
            }
            screenshot_img2.visibility = if (screenshotList.size > 1) View.VISIBLE else View.GONE
            if (screenshotList.size > 1) {
                Glide.with(it)
                    .load(screenshotList[1].path)
                    .apply(options)
                    .into(screenshot_img2)
            }
            screenshot_img3.visibility = if (screenshotList.size > 2) View.VISIBLE else View.GONE
            if (screenshotList.size > 2) {
                Glide.with(it)
                    .load(screenshotList[2].path)
                    .apply(options)
                    .into(screenshot_img3)
            }
            screenshot_img4.visibility = if (screenshotList.size > 3) View.VISIBLE else View.GONE
            if (screenshotList.size > 3) {
                Glide.with(it)
                    .load(screenshotList[3].path)
                    .apply(options)
                    .into(screenshot_img4)
            }
            screenshot_text4.visibility = if (screenshotList.size > 4) View.VISIBLE else View.GONE
            if (screenshotList.size > 4) {
                screenshot_text4.text = "+" + (screenshotList.size - 4)

            }
        }
    }

    /**
     * Does nothing beyond the base class; the observers end on their own because they are bound to
     * this fragment's lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

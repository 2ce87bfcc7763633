/*
 * Shows the file-cleanup screen for one chat app, chosen by the "type" argument: 19 selects the
 * scanWechat branch, and every other value selects the scanQq branch. lazyLoad reads the
 * arguments, then initView builds a four-page ViewPager with two tab rows, one for titles and one
 * for counts. initView either reuses a file list cached in Constants.chatAppFiles, or clears that
 * list and starts a FileCategoryHelper scan. While the scan runs, a Handler tick every 2 seconds
 * publishes the helper's partial mList. The scan callback cancels the tick, stores the final list,
 * records the scan time and posts update_qq_wechat_file with true, where ticks post false.
 */
package com.zm.module.clean.component

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.entity.node.BaseNode
import com.flyco.tablayout.SlidingTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.clean.R
import com.zm.module.clean.adapter.QQWeChatPageAdapter
import com.zm.module.clean.viewmodel.CleanViewModel
import configs.Constants
import configs.preferences
import data.AllFileEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import utils.CleanStats
import utils.file.FileCategoryHelper
import utils.file.FileScanListener

@Route(path = "/module_clean/slimming/qq")
class QQWeChatFragment : BaseFragment(), Handler.Callback {

    companion object {
        val TAB_TITLES = listOf<String>("全部", "最近7天", "最近30天", "最近3个月","3个月以前")
    }

    private val storagePath = "/storage/emulated/0"
    private val pageTitles = listOf<String>("图片", "视频", "语音","我的")
    /**
     * Starting texts for the count row, one per page in pageTitles. updateTabCounts and
     * update_tab_title events overwrite them later.
     */
    private val tabCounts = Array(4) { "0" }
    private var pageAdapter: QQWeChatPageAdapter? = null
    private var fileType = 0
    private var tabIndex = 0
    private var dataLoaded = false
    private var pageId = 0
    /**
     * Built at construction with this fragment as its callback, so handleMessage runs on the
     * looper of the constructing thread. Every message uses fileType as its what code.
     */
    private var handler = Handler(this)
    private val cleanViewModel by viewModels<CleanViewModel>()

    private val fileCategoryHelper by lazy {
        FileCategoryHelper(context)
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.ic_back).setOnClickListener { router.back() }
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        // Keeps an existing adapter when initView runs again. fileType is fixed into the adapter
        // when it is first created.
        if (pageAdapter == null) {
            pageAdapter = QQWeChatPageAdapter(childFragmentManager, fileType, pageTitles)
        }
        viewPager.adapter = pageAdapter
        // With four pages, a limit of 4 keeps every page alive whichever page is current.
        viewPager.offscreenPageLimit = 4
        // Both tab rows follow the same ViewPager, so each title and its count cell switch
        // together.
        requireView().findViewById<SlidingTabLayout>(R.id.tab_title).setViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<SlidingTabLayout>(R.id.tab_num).setViewPager(requireView().findViewById(R.id.viewPager),tabCounts)
        requireView().findViewById<SlidingTabLayout>(R.id.tab_title).setCurrentTab(tabIndex, false)
        cleanViewModel.finishTask(pageId)
        // The cache check and the scan start run off the main thread. Tab counts are sent back
        // with runOnUiThread, while LiveEventBus posts are made directly from here.
        GlobalScope.launch {
            if(fileType==19){
                // Reuses the cached list only when CleanStats reports it as not loaded and the
                // cache is non-empty. Otherwise the cache is emptied and a new scan starts.
                if (!CleanStats.isWechatLoaded() && Constants.chatAppFiles.wechatFiles.isNotEmpty()) {
                    dataLoaded = true
                    activity?.runOnUiThread { updateTabCounts(Constants.chatAppFiles.wechatFiles) }
                    LiveEventBus.get("update_qq_wechat_file", Boolean::class.java).post(true)
                } else {
                    Constants.chatAppFiles.wechatFiles.clear()
                    // Starts the partial-refresh loop before the scan. handleMessage case 19 then
                    // fires every 2 seconds until onScanFinished removes the message.
                    handler.sendEmptyMessageDelayed(fileType, 2000)
                    fileCategoryHelper.scanWechat(Constants.chatAppFiles.wechatPath, object : FileScanListener {
                        override fun onScanFinished(data: MutableList<BaseNode>, type: Int) {
                            dataLoaded = true
                            handler.removeMessages(fileType)
                            Constants.chatAppFiles.wechatFiles = data
                            // Empties the helper buffer after the final list is stored, so the
                            // next scan starts from nothing.
                            fileCategoryHelper.mList.clear()
                            activity?.runOnUiThread {
                                updateTabCounts(Constants.chatAppFiles.wechatFiles)
                            }
                            LiveEventBus.get("update_qq_wechat_file", Boolean::class.java).post(true)
                            // Saves the completion time, in milliseconds, under time_scan_wechat.
                            val edit = preferences(Kue.kue).edit()
                            edit.putLong("time_scan_wechat",System.currentTimeMillis())
                            edit.apply()
                        }
                    })
                }
            }else{
                if (!CleanStats.isQqLoaded() && Constants.chatAppFiles.qqFiles.isNotEmpty()) {
                    dataLoaded = true
                    activity?.runOnUiThread { updateTabCounts(Constants.chatAppFiles.qqFiles) }
                    LiveEventBus.get("update_qq_wechat_file", Boolean::class.java).post(true)
                } else {
                    Constants.chatAppFiles.qqFiles.clear()
                    // With fileType 20 the tick reaches case 20 of handleMessage. Any other non-19
                    // value, such as 0 when no arguments exist, hits the else case on the first
                    // tick and stops the loop, so only the final callback updates the counts.
                    handler.sendEmptyMessageDelayed(fileType, 2000)
                    fileCategoryHelper.scanQq(Constants.chatAppFiles.qqPath, object : FileScanListener {
                        override fun onScanFinished(data: MutableList<BaseNode>, type: Int) {
                            dataLoaded = true
                            handler.removeMessages(fileType)
                            Constants.chatAppFiles.qqFiles = data
                            fileCategoryHelper.mList.clear()
                            activity?.runOnUiThread {
                                updateTabCounts(data)
                            }
                            LiveEventBus.get("update_qq_wechat_file", Boolean::class.java).post(true)
                            val edit = preferences(Kue.kue).edit()
                            edit.putLong("time_scan_qq",System.currentTimeMillis())
                            edit.apply()
                        }
                    })
                }
            }
        }

        // Expects "index#text": "2#15" sets the count-row title at position 2 to "15". Other
        // shapes are ignored, and a non-integer index makes toInt throw.
        LiveEventBus.get("update_tab_title", String::class.java).observe(this, Observer {
            val split = it.split("#")
            if(split.size==2){
                requireView().findViewById<SlidingTabLayout>(R.id.tab_num).getTitleView(split[0].toInt()).text = split[1]
            }
        })
    }

    /**
     * Fills the four count cells from AllFileEntity.fileType: cell 0 counts type 1, cell 1 counts
     * type 3, cell 2 counts type 2 and cell 3 counts type 0. Both fileType branches apply this
     * same mapping. Every node must be an AllFileEntity or the cast throws, and a null view skips
     * the update.
     */
    private fun updateTabCounts(list: List<BaseNode>) {
        if(fileType==20){
            view?.findViewById<SlidingTabLayout>(R.id.tab_num)?.getTitleView(0)?.text = list.count { (it as AllFileEntity).fileType == 1 }.toString()
            view?.findViewById<SlidingTabLayout>(R.id.tab_num)?.getTitleView(1)?.text = list.count { (it as AllFileEntity).fileType == 3 }.toString()
            view?.findViewById<SlidingTabLayout>(R.id.tab_num)?.getTitleView(2)?.text = list.count { (it as AllFileEntity).fileType == 2 }.toString()
            view?.findViewById<SlidingTabLayout>(R.id.tab_num)?.getTitleView(3)?.text = list.count { (it as AllFileEntity).fileType == 0 }.toString()
        }else{
            view?.findViewById<SlidingTabLayout>(R.id.tab_num)?.getTitleView(0)?.text = list.count { (it as AllFileEntity).fileType == 1 }.toString()
            view?.findViewById<SlidingTabLayout>(R.id.tab_num)?.getTitleView(1)?.text = list.count { (it as AllFileEntity).fileType == 3 }.toString()
            view?.findViewById<SlidingTabLayout>(R.id.tab_num)?.getTitleView(2)?.text = list.count { (it as AllFileEntity).fileType == 2 }.toString()
            view?.findViewById<SlidingTabLayout>(R.id.tab_num)?.getTitleView(3)?.text = list.count { (it as AllFileEntity).fileType == 0 }.toString()
        }
    }

    // Shows the partial scan results every 2 seconds until the scan callback removes the message
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            19 -> {
                // Points the shared list at the helper's live mList. The counts are then taken
                // over an ArrayList copy made at this moment, false marks the data as partial, and
                // the tick is queued again.
                Constants.chatAppFiles.wechatFiles = fileCategoryHelper.mList
                updateTabCounts(ArrayList(Constants.chatAppFiles.wechatFiles))
                LiveEventBus.get("update_qq_wechat_file", Boolean::class.java).post(false)
                handler.sendEmptyMessageDelayed(fileType, 2000)
            }
            20 -> {
                Constants.chatAppFiles.qqFiles = fileCategoryHelper.mList
                updateTabCounts(ArrayList(Constants.chatAppFiles.qqFiles))
                LiveEventBus.get("update_qq_wechat_file", Boolean::class.java).post(false)
                handler.sendEmptyMessageDelayed(fileType, 2000)
            }
            else -> {
                // Any other what code, including 0, removes pending messages and does not requeue.
                handler.removeMessages(fileType)
            }
        }
        // Returning false lets Handler also run its own handleMessage after this callback.
        return false
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Paired with initImmersionBar(false) in onDestroyView.
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qq_wechat, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the refresh tick so that no partial update runs after the view is gone.
        handler.removeMessages(fileType)
        (activity as? BaseActivity)?.initImmersionBar(false)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // Missing arguments give 0 for all three values. They must be set before initView runs,
        // because it reads fileType, tabIndex and pageId.
        fileType = arguments?.getInt("type", 0) ?: 0
        tabIndex = arguments?.getInt("index", 0) ?: 0
        pageId = arguments?.getInt("id", 0) ?: 0
        initView()
    }
}

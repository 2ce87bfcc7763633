/*
 * Runs the cleaning tab's home screen around a four-state scan flow (initial, scanning, scanned,
 * cleaned) that is kept in Constants through setScanState and getScanState. Most handlers here
 * read that shared state back instead of keeping their own copy, and updateButtonsVisibility turns
 * it into which header views are shown. onFragmentFirstVisible wires everything once, in an order
 * that matters: initViews builds the adapters before setupClickListeners attaches item listeners,
 * and setupObservers registers the taskData observer before checkNewcomer loads tasks. Each
 * onFragmentResume re-reads permissions and CleanStats, then either starts a scan or repaints the
 * header as initial or cleaned. startScan hands the work to CleanPresenter, whose callback moves
 * the state to scanned, and buttons and tool rows go through router once
 * checkAndRequestPermissions passes.
 */
package com.zm.module.clean

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cp.sdk.common.utils.NetWorkTypeHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.component.TabFragment
import com.zm.common.router.Router
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils2
import com.zm.common.util.ScreenUtils
import com.zm.module.clean.R
import com.zm.module.clean.adapter.CleanMainAdapter
import com.zm.module.clean.data.CleanMainItemEntity
import com.zm.module.clean.data.TaskEntity
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo
import com.zm.module.clean.presenter.CleanPresenter
import com.zm.module.clean.viewmodel.CleanViewModel
import com.zm.module.clean.yunkongdialog.YunKongDialogManager
import component.NewcomerDialog
import component.PermissionDialog
import component.TextTipsDialog
import configs.AgreementUrls
import configs.Constants
import configs.preferences
import app.overlay.FloatBall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.UserAgreementLiveData
import reporting.EventTracker.ActionLogSender
import service.StartFloatBallService
import timber.log.Timber
import utils.AppSettingsOpener
import utils.AppWidgetUpdater
import utils.CleanStats
import utils.FileDeleter
import utils.ReverseButtonAnimUtils
import utils.file.FileUtils
import utils.permission.PermissionChecker

@Route(path = "/module_clean/main")
class CleanFragment : TabFragment() {

    /**
     * Built on first use with this fragment as host, with RxPermissions logging switched off;
     * every grant check and request here goes through this one instance.
     */
    private val rxPermission by lazy {
        val rxPermission = RxPermissions(this)
        rxPermission.setLogging(false)
        rxPermission
    }

    /**
     * Scoped to the host activity, not the fragment, so other fragments of the same activity share
     * this view model; the first access throws if the fragment is not attached, because of
     * activity!!.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity!!).get(CleanViewModel::class.java) }
    /**
     * Gets the activity and router; it loads scan data for startScan and prepares the clean in
     * onCleanClick.
     */
    private val cleanPresenter: CleanPresenter by lazy { CleanPresenter(activity, router) }

    /**
     * Top tool list (recyclerView_item2). It is created once in initViews and kept in this field,
     * so a recreated view reuses the same adapter and its click listener.
     */
    private var mainAdapter: CleanMainAdapter? = null
    /**
     * Lower tool list (recyclerView_item3), kept the same way as mainAdapter.
     */
    private var subAdapter: CleanMainAdapter? = null
    /**
     * Result of the last scan; onDataLoaded stores an empty list here when the presenter delivers
     * null.
     */
    private var nodeList: List<BaseNode> = ArrayList()
    /**
     * Set once the fl_ad container has been revealed; after that the scroll listener stops
     * measuring the list position and only updates the toolbar alpha.
     */
    private var isAdShown = false
    /**
     * Set at the start of requestSspAd, before the network check, so the interstitial request runs
     * at most once per fragment instance even when there was no network.
     */
    private var isAdRequested = false
    /**
     * Last NestedScrollView offset; onFragmentResume uses it to restore the toolbar alpha after it
     * recolours the toolbar.
     */
    private var lastScrollY: Int = 0
    private var lastState: Int = -1
    /**
     * Replaced in initViews by the animation ReverseButtonAnimUtils builds for clean_btn;
     * toggleAnimation pauses and resumes it and onDestroyView cancels it.
     */
    private var animatorSet: AnimatorSet = AnimatorSet()
    private var animator: ObjectAnimator? = null
    /**
     * One instance reused across shows; showBallTipDialog dismisses it first if it is still added.
     */
    private var tipDialog: TextTipsDialog = TextTipsDialog.newInstance()
    /**
     * One instance reused across shows; onFragmentResume shows its window again while it is added,
     * because the agreement and privacy links only hide it before navigating away.
     */
    private var permissionDialog: PermissionDialog = PermissionDialog.create()
    private val newcomerDialog = NewcomerDialog.newInstance()

    /**
     * Gives other code in the module the same NewcomerDialog instance this fragment holds.
     */
    internal fun getNewcomerDialog(): NewcomerDialog = newcomerDialog

    /**
     * Reused buffer for getLocationOnScreen on every scroll event; index 1 holds the on-screen y
     * of the top list.
     */
    private val location = IntArray(2)

    /**
     * Assigned outside this file; onDestroyView unbinds it only after checking isInitialized,
     * because reading an unassigned lateinit throws.
     */
    internal lateinit var connection: ServiceConnection

    /**
     * Lets onStart skip shakeView on the very first start and call it on every later start.
     */
    private var isFirstStart = true

    companion object {
        /**
         * Used as the Timber tag in showUserAgreementDialog; the LogUtils2 calls spell the same
         * text out directly.
         */
        const val TAG = "CleanFragment"

        /**
         * States move in this order: INITIAL, then SCANNING when startScan runs, then SCANNED when
         * onDataLoaded runs. onFragmentResume sets INITIAL or CLEANED depending on
         * CleanStats.needsClean().
         */
        const val STATE_INITIAL = 0      // 初始状态
        const val STATE_SCANNING = 1     // 扫描中
        const val STATE_SCANNED = 2      // 扫描完成
        const val STATE_CLEANED = 3      // 清理完成
    }

    /**
     * Runs once per fragment. It resets the scan state, reports the tab entry and builds views,
     * observers and listeners, then starts the float ball service, queues the ad and checks
     * newcomer tasks.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Every visit starts from the initial state; onFragmentResume then decides whether to scan
        // or show the cleaned header.
        Constants.setScanState(STATE_INITIAL)
        ActionLogSender.send(
            "user_action",
            listOf(
                "qingli_tab",
                "ql_mainmenu_tab_enter",
                "null",
                "null"
            )
        )
        // The ql_protect_all and qx_all events are sent only when PermissionChecker reports every
        // permission it checks as granted.
        if (PermissionChecker.hasAllPermissions(context)) {
            ActionLogSender.send(
                "user_action",
                listOf(
                    "qingli_tab", "ql_protect_all", "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.HOMEPAGE_EN.value, "qx_all")
        }

        // mutate gives the toolbar its own copy of the background drawable, so setting alpha 0
        // does not change other views that share the same drawable resource.
        view?.findViewById<Toolbar>(R.id.toolbar)?.background?.mutate()?.apply {
            alpha = 0 // 完全透明
        }
        // Must come before setupClickListeners: the item listeners are attached through
        // mainAdapter?. and subAdapter?., which do nothing while the adapters are still null.
        initViews()

        setupObservers()

        // These calls are the first use of the lazy rxPermission, so it is built here rather than
        // inside a click handler; the Boolean results are not kept.
        rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)
        rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

        setupClickListeners()

        // The emitted value is ignored; each emission asks YunKongDialogManager for its dialog
        // unless Constants.huaweiSwitchState is set.
        UserAgreementLiveData.observe(this, Observer<Boolean> {
            if (!Constants.huaweiSwitchState) {
                YunKongDialogManager.getInstance().showDialog(this@CleanFragment)
            }
        })
        // 启动悬浮球
        context?.startService(Intent(context, StartFloatBallService::class.java))

        // 插屏广告
        DialogPool.runWhenIdle {
            // The request waits until the dialog pool is idle, and isAdRequested keeps a later
            // idle callback from requesting again.
            if (!Constants.huaweiSwitchState && !isAdRequested) {
                requestSspAd("ql_list_chaping")
            }
        }

        // Must stay after setupObservers, because the tasks it loads arrive through the taskData
        // observer registered there.
        checkNewcomer()
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        // 暂停动画
        toggleAnimation(true)
    }

    /**
     * Runs on every tab return. It refreshes memory info and the tool lists, then sets the header
     * for one of three cases: permissions plus garbage (scan), permissions without garbage
     * (today's cleaned size), or missing permissions (initial or cleaned, without scanning).
     */
    override fun onFragmentResume() {
        super.onFragmentResume()

        // 恢复动画
        toggleAnimation(false)
        // FileUtils is refreshed before the CleanStats checks below, which decide between scanning
        // and the cleaned header.
        FileUtils.refresh()

        // isAdded stays true while the dialog is only hidden, so this shows its window again after
        // the user returns from an agreement page.
        if (permissionDialog.isAdded) {
            permissionDialog.dialog?.show()
        }

        updateMemoryInfo()

        refreshWechatClean()

        refreshVideoClean()

        refreshContent()

        // 更新适配器数据
        mainAdapter?.notifyDataSetChanged()
        // After setNewData has already replaced the rows, this redraws both lists once more.
        subAdapter?.notifyDataSetChanged()

        // 检查权限状态
        val hasStoragePermission = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Location is not part of this check; only storage and phone state decide whether the
        // header may scan.
        val hasPhoneStatePermission = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)

        if (hasStoragePermission && hasPhoneStatePermission) {
            if (CleanStats.needsClean()) {
                // A scan that is running or a result already on screen is left alone. This return
                // also skips the againAnimator observer registration at the end of this method.
                if (Constants.getScanState() != STATE_INITIAL && Constants.getScanState() != STATE_CLEANED) {
                    return
                }
                // Red header artwork and toolbar for the state where garbage is expected.
                requireView().findViewById<ImageView>(R.id.collapsing_bg).setImageResource(R.drawable.bg_main_top)
                // 更改 Toolbar 背景色
                requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.color_E05F5F))

                // setBackgroundColor leaves the toolbar background fully opaque, so the alpha for
                // the current scroll offset is applied again right after.
                updateToolbarAlpha(lastScrollY)

                // startScan switches the state to scanning itself, so a second resume during the
                // scan stops at the check above.
                startScan()
            } else {
                // No garbage is expected, so the header shows today's total instead of starting a
                // scan.
                Constants.setScanState(STATE_CLEANED)

                // 获取今日已清理的文件大小
                val todayCleanedSize = CleanStats.getTodayCleanedSize()
                // For example, if getTodayCleanedSize returns a size that formatFileSize renders
                // as 12MB, the line reads 今日已清理12MB.
                requireView().findViewById<TextView>(R.id.clean_garbage_details).text = "今日已清理${FileUtils.formatFileSize(todayCleanedSize)}"
                requireView().findViewById<TextView>(R.id.clean_btn).text = "扫描垃圾"
                // In the cleaned state this hides the number, unit and dustbin views, shows
                // tv_clean_complete and turns the button green.
                updateButtonsVisibility()
                // Green header artwork and toolbar colour for the cleaned state.
                requireView().findViewById<ImageView>(R.id.collapsing_bg).setImageResource(R.drawable.bg_main_top2)
                // 更改 Toolbar 背景色
                requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.color_37CD50))

                // Same alpha restore as in the scan branch, needed after every setBackgroundColor
                // call.
                updateToolbarAlpha(lastScrollY)
            }
        } else {
            // Without storage and phone-state access nothing is scanned; the header only offers a
            // scan, and a tap on it asks for permissions.
            if (CleanStats.needsClean()) {
                // The initial state shows the dustbin icon, which lets onResume and the Lottie and
                // dustbin click handlers start a scan once permissions are granted.
                Constants.setScanState(STATE_INITIAL)

                requireView().findViewById<TextView>(R.id.clean_garbage_details).text = "发现大量隐藏垃圾"

                requireView().findViewById<TextView>(R.id.clean_btn).text = "扫描垃圾"

                updateButtonsVisibility()
            } else {
                Constants.setScanState(STATE_CLEANED)

                // updateButtonsVisibility hides this view in STATE_CLEANED. Nothing was found, so a
                // tap on the main button in this state opens the clean success page.
                requireView().findViewById<TextView>(R.id.clean_garbage_num).text = "0"
                requireView().findViewById<TextView>(R.id.clean_btn).text = "扫描垃圾"

                // 更新 UI 状态
                updateButtonsVisibility()

                // This branch uses color_32C06C for the toolbar, while the permitted cleaned
                // branch above uses color_37CD50.
                requireView().findViewById<ImageView>(R.id.collapsing_bg).setImageResource(R.drawable.bg_main_top2)
                // 更改 Toolbar 背景色
                requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.color_32C06C))

                updateToolbarAlpha(lastScrollY)
            }
        }

        // 监听重新开始动画的通知
        LiveEventBus.get("againAnimator", Boolean::class.java).observe(this, Observer {
            if (it) {
                shakeView()
            }
        })
    }

    /**
     * The dustbin icon is visible only in the initial state, so this starts a scan when the user
     * comes back with storage and phone-state access granted, for example from the settings page.
     */
    override fun onResume() {
        super.onResume()

        if (requireView().findViewById<ImageView>(R.id.img_clean_dustbin).isVisible && hasRequiredPermissions()) {
            startScan()
        }
        // Resumes the button and Lottie animations paused in onPause.
        toggleAnimation(false)
    }

    override fun onPause() {
        super.onPause()
        // 暂停动画
        toggleAnimation(true)
    }

    /**
     * Unbinds through whatever BaseActivity.currentActivity() returns at this moment; an unbind
     * that throws, such as for a connection that is not bound, is caught and printed so view
     * teardown continues.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            if (::connection.isInitialized) {
                BaseActivity.currentActivity()?.unbindService(connection)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cancelled here because the set animates clean_btn, which belongs to the destroyed view.
        animatorSet.cancel()
    }

    /**
     * Only inflates the layout; views are looked up later, on first visibility and in each
     * handler, through requireView().
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clean, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!Constants.huaweiSwitchState) {
            // Outside review mode, the manager is asked for its dialog here as well as from the
            // UserAgreementLiveData observer.
            YunKongDialogManager.getInstance().showDialog(this)
        }
    }

    /**
     * Page name for this tab, reported as clean_page.
     */
    override fun getPageName(): String {
        return "clean_page"
    }

    // 操作按钮点击页面跳转
    private fun onCleanClick(type: Int) {
        // On a false result checkAndRequestPermissions has already shown the permission dialog, so
        // nothing else happens for this tap.
        if (checkAndRequestPermissions()) {
            // The action depends on the shared scan state: initial scans, scanning only shows a
            // toast, and scanned or cleaned goes on to clean. Any other state value does nothing.
            when {
                Constants.getScanState() == STATE_INITIAL -> { // 未扫描
                    // 开始扫描
                    startScan()
                }

                Constants.getScanState() == STATE_SCANNING -> { // 扫描中
                    showToast("正在扫描，请稍后操作")
                }

                Constants.getScanState() == STATE_SCANNED || Constants.getScanState() == STATE_CLEANED -> {
                    // type 0 is the top button (clean_btn); any value other than 0 or 1, such as 2
                    // from the slimming_top_click event, is reported with the same bottom-click
                    // events.
                    when (type) {
                        0 -> { // 顶部
                            ActionLogSender.send(
                                "user_action",
                                listOf("qingli_func_menu", "ql_qingli_top_click", "null", "null")
                            )
                            BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qt_c")
                        }
                        1 -> { // 底部
                            ActionLogSender.send(
                                "user_action",
                                listOf("qingli_func_menu", "ql_qingli_bottom_click", "null", "null")
                            )
                            BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qb_c")
                        }
                        else -> {
                            ActionLogSender.send(
                                "user_action",
                                listOf("qingli_func_menu", "ql_qingli_bottom_click", "null", "null")
                            )
                            BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qb_c")
                        }
                    }
                    // The checked items are taken out and the loading shown before the clean.
                    cleanPresenter.removeCheckedItems()
                    cleanPresenter.startLoading()

                    // The route is chosen from the number on screen, not from the scan state: any
                    // text other than exactly "0" goes to the speed-up page, and "0" goes straight
                    // to the success page.
                    if (requireView().findViewById<TextView>(R.id.clean_garbage_num).text != "0") {
                        // The success text joins the number and unit views; if they show 12 and
                        // MB, cleanSucText becomes 已清理12MB垃圾.
                        router.navigate(
                            "/module_clean/phone_add_speed",
                            mapOf(
                                "type" to 0,
                                "isAllChecked" to true,
                                "title" to "垃圾清理",
                                "cleanValue" to 0,
                                "cleanValueUnit" to "",
                                "cleanValueName" to "垃圾",
                                "cleanSucText" to "已清理${requireView().findViewById<TextView>(R.id.clean_garbage_num).text}${requireView().findViewById<TextView>(R.id.clean_garbage_unit).text}垃圾",
                                "cleanSkipText" to "手机很干净"
                            )
                        )

                    } else {

                        // Nothing to clean: the clean time is still written under time_main_clean
                        // before the success page is shown.
                        val prefs = preferences(Kue.kue)
                        val timeMillis = System.currentTimeMillis()
                        prefs.edit {
                            putLong("time_main_clean", timeMillis)
                        }
                        // 刷新桌面小部件
                        context?.let { AppWidgetUpdater.update(it) }
                        // Two refresh paths are used: AppWidgetUpdater directly, and an
                        // ACTION_APPWIDGET_UPDATE broadcast sent from this context.
                        context?.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) // 广播刷新小部件

                        // Calls recordTime on the router instance with 0 before navigating to the
                        // success page.
                        router.recordTime(0L)

                        router.navigate(
                            "/module_clean/main/clean_succ",
                            mapOf("type" to type, "title" to "垃圾清理", "contentText" to "手机很干净")
                        )
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestPermissions(hasStorage: Boolean, hasPhoneState: Boolean, hasLocation: Boolean, isNeedGoToSettings: Boolean = false) {
        val permissions = mutableListOf<String>()

        if (!hasStorage) permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!hasPhoneState) permissions.add(Manifest.permission.READ_PHONE_STATE)
        if (!Constants.huaweiSwitchState && !hasLocation) permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)

        // If nothing is missing, storage and phone state are requested anyway, so a call from the
        // dialog's open button still produces a result for each permission.
        if (permissions.isEmpty()) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }

        // requestEach emits one Permission per requested name, so the three name checks below each
        // see at most their own result. Errors from the stream are only printed.
        rxPermission.requestEach(*permissions.toTypedArray()).subscribe({ permission: Permission ->
            LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-permission-:" + permission.name + "---------------")
            when {
                // Order of checks: granted, then rationale true (denied but may be asked again),
                // else denied with no rationale, the case the system no longer prompts for, which
                // is the only one that may open settings.
                permission.name == Manifest.permission.READ_PHONE_STATE ->
                    when {
                        permission.granted -> LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-READ_PHONE_STATE-:true")
                        permission.shouldShowRequestPermissionRationale -> LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-READ_PHONE_STATE-shouldShowRequestPermissionRationale:false")
                        else -> {
                            if (isNeedGoToSettings) {
                                context?.let { AppSettingsOpener.open(it, BaseApplication.app.packageName) }
                            }
                            LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-READ_PHONE_STATE-:false")
                        }
                    }
            }

            when {
                // Same three-way handling as READ_PHONE_STATE above, for storage.
                permission.name == Manifest.permission.WRITE_EXTERNAL_STORAGE ->
                    when {
                        permission.granted -> LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:true")
                        permission.shouldShowRequestPermissionRationale -> LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-shouldShowRequestPermissionRationale:false")
                        else -> {
                            if (isNeedGoToSettings) {
                                context?.let { AppSettingsOpener.open(it, BaseApplication.app.packageName) }
                            }
                            LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:false")
                        }
                    }
            }

            when {
                // Same three-way handling for location, which appears only when it was added to
                // the request list.
                permission.name == Manifest.permission.ACCESS_FINE_LOCATION ->
                    when {
                        permission.granted -> LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:true")
                        permission.shouldShowRequestPermissionRationale -> LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-shouldShowRequestPermissionRationale:false")
                        else -> {
                            if (isNeedGoToSettings) {
                                context?.let { AppSettingsOpener.open(it, BaseApplication.app.packageName) }
                            }
                            LogUtils2.tag("CleanFragment").d("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:false")
                        }
                    }
            }
        }, { throwable: Throwable ->
            throwable.printStackTrace()
        })
    }

    /**
     * Maps the scroll offset onto background alpha over one toolbar height. With a toolbar of 168
     * px, scrollY 84 gives 127.5, stored as 127; 168 or more stays at 255.
     */
    private fun updateToolbarAlpha(scrollY: Int) {
        val scrollY = scrollY.toFloat()
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)

        // 高度范围计算
        val maxScroll = toolbar.height.toFloat()
        // Float division does not throw on a height of 0: a positive offset gives Infinity,
        // clamped to 255, and 0/0 gives NaN, which passes both checks and toInt turns into 0.
        var alphaValue = (scrollY / maxScroll) * 255f
        when {
            alphaValue >= 255f -> alphaValue = 255f
            alphaValue <= 0f -> alphaValue = 0f
        }
        // mutate keeps the alpha change on this toolbar's own drawable copy.
        toolbar.background.mutate().apply {
            alpha = alphaValue.toInt()
        }
    }

    /**
     * Sets up and queues the shared permission and agreement dialog. The grant flags set here
     * decide which rows it shows as granted, and its callbacks capture the same flags.
     */
    private fun showUserAgreementDialog(hasStorage: Boolean, hasPhoneState: Boolean, hasLocation: Boolean, isShowAgreement: Boolean = false) {
        try {
            // The single instance is dismissed first so it can be shown again with new flags.
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }

            // 记录是否显示过用户协议
            if (!Constants.huaweiSwitchState) {
                // When Constants.huaweiSwitchState is set this is skipped, and the flag is then
                // written only by closeCallback.
                val prefs = preferences(Kue.kue)
                prefs.edit {
                    putBoolean("isShowedUserAgreement", true)
                }
            }

            permissionDialog.showAgreement = isShowAgreement
            permissionDialog.storageGranted = hasStorage
            permissionDialog.deviceGranted = hasPhoneState
            // Location counts as granted when Constants.huaweiSwitchState is set, matching
            // requestPermissions, which never asks for location in that case.
            permissionDialog.locationGranted = if (Constants.huaweiSwitchState) true else hasLocation

            // 设置事件回调
            permissionDialog.userAgreementCallback = {
                permissionDialog.dialog?.hide()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf("url" to if (Constants.huaweiSwitchState) { AgreementUrls.alternateUserAgreementUrl() } else { AgreementUrls.userAgreementUrl() })
                )
            }

            // Same hide-and-return handling as the agreement link, but for the privacy policy URL.
            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf("url" to if (Constants.huaweiSwitchState) { AgreementUrls.alternatePrivacyPolicyUrl() } else { AgreementUrls.privacyPolicyUrl() })
                )
            }

            // Uses the grant flags captured when this method ran, not fresh checks; the dialog is
            // dismissed only if all three were true at that time.
            permissionDialog.closeCallback = {
                val prefs = preferences(Kue.kue)
                prefs.edit {
                    putBoolean("isShowedUserAgreement", true)
                }

                if (hasStorage && hasPhoneState && hasLocation) {
                    permissionDialog.dismissAllowingStateLoss()
                }
            }
            // Passes true for isNeedGoToSettings, so a permission denied without a rationale sends
            // the user to the settings page.
            permissionDialog.openPermissionCallback = {
                requestPermissions(hasStorage, hasPhoneState, hasLocation, true)
            }

            // 使用弹窗管理器来展示弹窗
            fragmentManager?.let { fragmentManager ->
                DialogPoolManager.getPool("main")
                    .show(DialogPool.DialogRequest(permissionDialog, "shoesAddition", fragmentManager, 1))
            }
        } catch (th: Throwable) {
            // Any error while setting up or queueing the dialog is logged under TAG; nothing is
            // shown in that case.
            Timber.tag(TAG).e(th)
        }
    }

    /**
     * 切换动画状态
     * @param isCancel 是否暂停动画
     */
    private fun toggleAnimation(isCancel: Boolean) {
        // Lookups use view?., so a call after the view is destroyed leaves the Lottie view alone.
        if (isCancel) {
            animatorSet.pause()
            view?.findViewById<LottieAnimationView>(R.id.lottie_clean_top)?.pauseAnimation()
        } else {
            animatorSet.resume()
            view?.findViewById<LottieAnimationView>(R.id.lottie_clean_top)?.resumeAnimation()
        }
    }

    override fun onStart() {
        super.onStart()
        // Every start except the first calls shakeView.
        if (isFirstStart.not()) {
            shakeView()
        }
        isFirstStart = false
    }

    override fun onStop() {
        super.onStop()
        // Stops the animator, if one is set, whenever the fragment leaves the screen.
        animator?.cancel()
    }

    /**
     * Switches the header to scanning and asks CleanPresenter for garbage data. The callback
     * updates the running size while the scan runs and switches to scanned when it ends.
     */
    private fun startScan() {
        requireView().findViewById<TextView>(R.id.clean_garbage_details).text = ""
        requireView().findViewById<TextView>(R.id.clean_btn).text = "扫描中"
        // Hiding the dustbin icon keeps onResume and the icon click handlers from starting a
        // second scan while this one runs.
        requireView().findViewById<ImageView>(R.id.img_clean_dustbin).isGone = true

        // The state is set before updateButtonsVisibility so the number, unit and content views
        // are shown during the scan.
        Constants.setScanState(STATE_SCANNING)
        updateButtonsVisibility()
        cleanPresenter.loadGarbageData(object : CleanPresenter.DataCallback {

            // Uses view?. because presenter callbacks may arrive after the view is gone.
            // formatSize returns the number at index 0 and the unit at index 1.
            override fun onSizeChanged(size: Long) {
                val formattedGarbageSize = FileDeleter.formatSize(size)
                view?.findViewById<TextView>(R.id.clean_garbage_num)?.text = formattedGarbageSize[0]
                view?.findViewById<TextView>(R.id.clean_garbage_unit)?.text = formattedGarbageSize[1]
            }

            override fun onDataLoaded(dataList: List<BaseNode>?) {
                // A null result counts as an empty list here, and the size total below stays 0.
                nodeList = dataList ?: ArrayList()
                // 读取 nodeList 中的 CleanSpicialAppItemInfo 类型计算出对应size的总大小
                var currentGarbageSize = 0L
                dataList?.let {
                    // Only top-level nodes of type CleanSpicialAppItemInfo are added up. Two such
                    // nodes of sizes 1000 and 2500 give 3500, while child nodes nested inside them
                    // are not visited.
                    for (node in it) {
                        if (node is CleanSpicialAppItemInfo) {
                            currentGarbageSize += node.size
                        }
                    }
                }

                // The unformatted total is sent as the last field of the scan-complete event.
                ActionLogSender.send(
                    "user_action",
                    listOf("qingli_func_menu", "ql_scan_complete", "null", "null", "null",
                        "${currentGarbageSize}")
                )
                val formattedGarbageSize = FileDeleter.formatSize(currentGarbageSize)

                // The state is set to scanned before the details text is written, and the click
                // handlers check that text to allow the detail page.
                Constants.setScanState(STATE_SCANNED)
                view?.findViewById<TextView>(R.id.clean_garbage_details)?.text = "查看垃圾详情 >"
                updateButtonsVisibility()
                view?.findViewById<TextView>(R.id.clean_garbage_num)?.text = formattedGarbageSize[0]
                view?.findViewById<TextView>(R.id.clean_garbage_unit)?.text = formattedGarbageSize[1]

                // The formatted number and unit are joined into one string in appSettings, then
                // the widgets are refreshed.
                Constants.appSettings.garbageSize = formattedGarbageSize[0] + formattedGarbageSize[1]

                // 刷新桌面小部件
                context?.let { AppWidgetUpdater.update(it) }
                context?.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) // 广播刷新小部件

                view?.findViewById<TextView>(R.id.clean_btn)?.text = "立即清理"

                // Switches the header from the scanning animation to the result animation.
                view?.findViewById<LottieAnimationView>(R.id.lottie_clean_top)?.setAnimation("clean_main_uncheck.json")
                view?.findViewById<LottieAnimationView>(R.id.lottie_clean_top)?.playAnimation()
            }
        })

        // Started after loadGarbageData returns, so the scanning animation plays while the
        // presenter works; onDataLoaded replaces it when it runs.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_clean_top)?.setAnimation("clean_main.zip")
        requireView().findViewById<LottieAnimationView>(R.id.lottie_clean_top)?.playAnimation()
    }

    /**
     * Wires the header, the fixed tool rows, both list adapters and the scroll view. Most rows
     * call checkAndRequestPermissions first and show the permission dialog instead of navigating
     * when it returns false.
     */
    private fun setupClickListeners() {
        // 垃圾详情
        requireView().findViewById<TextView>(R.id.clean_garbage_details).setOnClickListener {
            // The details text doubles as a state flag. It says "查看垃圾详情" only after
            // onDataLoaded.
            if (requireView().findViewById<TextView>(R.id.clean_garbage_details).text.contains("查看垃圾详情")) {
                ActionLogSender.send(
                    "user_action",
                    listOf("qingli_func_menu", "ql_qingli_detail_click", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qd_c")
                router.navigate("/module_clean/garbage_detail")
            }
        }

        // Acts on whichever view is showing: the dustbin icon (initial) starts a scan, the details
        // text (scanned) opens the detail page, and tv_clean_complete (cleaned) opens the success
        // page. During a scan none of these match and the tap does nothing.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_clean_top).setOnClickListener {
            if (requireView().findViewById<ImageView>(R.id.img_clean_dustbin).isVisible) {
                if (checkAndRequestPermissions()) {
                    startScan()
                }
            } else if (requireView().findViewById<TextView>(R.id.clean_garbage_details).text.contains("查看垃圾详情")) {
                ActionLogSender.send(
                    "user_action",
                    listOf("qingli_func_menu", "ql_qingli_detail_click", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qd_c")
                router.navigate("/module_clean/garbage_detail")
            } else if (requireView().findViewById<TextView>(R.id.tv_clean_complete).isVisible) {
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 0, "title" to "垃圾清理", "contentText" to "手机已经很干净了")
                )
            }
        }

        requireView().findViewById<ImageView>(R.id.img_clean_dustbin).setOnClickListener {
            if (checkAndRequestPermissions()) {
                startScan()
            }
        }

        // Every main-button tap goes through onCleanClick with type 0, the top-button events.
        requireView().findViewById<TextView>(R.id.clean_btn).setOnClickListener {
            onCleanClick(0)
        }

        // 手机加速
        requireView().findViewById<LinearLayout>(R.id.acceleration_layout).setOnClickListener {
            // Events are sent before the permission check, so they count taps even when the
            // permission dialog blocks navigation.
            ActionLogSender.send(
                "user_action",
                listOf("phonespeed_func_menu", "ql_phonespeed_click", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.QL_PHONE_ACCELERATION_EN.value, "js_c")
            if (checkAndRequestPermissions()) {
                router.navigate("/module_clean/phone_add_speed")
            }
        }

        // 微信专清
        requireView().findViewById<LinearLayout>(R.id.wechat_clean_layout).setOnClickListener {
            // Unlike the neighbouring rows, the events here are sent only after the permission
            // check passes.
            if (checkAndRequestPermissions()) {
                ActionLogSender.send(
                    "user_action",
                    listOf("wechat_func_menu", "ql_wechat_click", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.value, "wx_c")
                // CleanStats decides between the special clean list and the success page; both
                // routes get type 4.
                if (CleanStats.hasWechatGarbage()) {
                    router.navigate("/module_clean/main/spicial_clean", mapOf("type" to 4))
                } else {
                    router.navigate(
                        "/module_clean/main/clean_succ",
                        mapOf("type" to 4, "title" to "微信专清", "contentText" to "手机已经很干净了")
                    )
                }
            }
        }

        // 短视频专清
        requireView().findViewById<LinearLayout>(R.id.short_video_layout).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf(
                    "shortvideo_func_menu",
                    "ql_shortvideo_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.QL_SHORT_VIDEO_EN.value, "ds_c")
            if (checkAndRequestPermissions()) {
                // Same choice as the row above, with type 2 on both routes.
                if (CleanStats.hasVideoGarbage()) {
                    router.navigate("/module_clean/main/spicial_clean", mapOf("type" to 2))
                } else {
                    router.navigate(
                        "/module_clean/main/clean_succ",
                        mapOf("type" to 2, "title" to "短视频专清", "contentText" to "手机已经很干净了")
                    )
                }
            }
        }

        // 杀毒
        requireView().findViewById<LinearLayout>(R.id.virus_layout).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("shadu_func_menu", "ql_shadu_click", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.QL_KILL_VIRUS_EN.value, "sd_c")
            if (checkAndRequestPermissions()) {
                // No garbage check here; with permissions it always opens the virus scan page.
                router.navigate("/module_clean/kill_virus", mapOf("type" to 7))
            }
        }

        // Rows are matched by their title text, so each title must equal, character for character,
        // the string set in refreshContent, or the row does nothing. A null item makes equals
        // return false.
        mainAdapter?.setOnItemClickListener(OnItemClickListener { _, _, position ->
            val item = mainAdapter?.getItem(position)
            when {
                item?.title.equals("图片专清") -> {
                    // Only after the permission check are the events sent and the route chosen by
                    // CleanStats.hasPictureGarbage, with type 1 on both routes.
                    if (checkAndRequestPermissions()) {
                        ActionLogSender.send(
                            "user_action",
                            listOf(
                                "picture_func_menu",
                                "ql_picture_click",
                                "null",
                                "null"
                            )
                        )
                        BigDataReportV2.report(BigDataReportKey.QL_PIC_EN.value, "tp_c")
                        if (CleanStats.hasPictureGarbage()) {
                            router.navigate("/module_clean/main/spicial_clean", mapOf("type" to 1))
                        } else {
                            router.navigate(
                                "/module_clean/main/clean_succ",
                                mapOf("type" to 1, "title" to "图片专清", "contentText" to "手机已经很干净了")
                            )
                        }
                    }
                }
                item?.title.equals("网络加速") -> {
                    ActionLogSender.send(
                        "user_action",
                        listOf(
                            "netspeed_func_menu",
                            "ql_netspeed_click",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(BigDataReportKey.QL_NETWORK_EN.value, "wl_c")
                    if (checkAndRequestPermissions()) {
                        // With permissions granted this always opens the network speed page with
                        // type 8.
                        router.navigate("/module_clean/net_speed", mapOf("type" to 8))
                    }
                }
                item?.title.equals("卸载残留") -> {
                    ActionLogSender.send(
                        "user_action",
                        listOf(
                            "uninstall_func_menu",
                            "ql_uninstall_click",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(BigDataReportKey.QL_UNINSTALL_EN.value, "xz_c")
                    if (checkAndRequestPermissions()) {
                        // CleanStats.hasResidualGarbage picks the route; both routes get type 5.
                        if (CleanStats.hasResidualGarbage()) {
                            router.navigate("/module_clean/main/spicial_clean", mapOf("type" to 5))
                        } else {
                            router.navigate(
                                "/module_clean/main/clean_succ",
                                mapOf(
                                    "type" to 5,
                                    "title" to "卸载残留",
                                    "contentText" to "手机已经很干净了"
                                )
                            )
                        }
                    }
                }
                // The permission check is part of this branch's condition, so with permissions
                // missing the dialog is shown and no events are sent.
                item?.title.equals("QQ专清") && checkAndRequestPermissions() -> {
                    ActionLogSender.send(
                        "user_action",
                        listOf(
                            "qq_func_menu",
                            "ql_qq_click",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.value, "qq_c")
                    // CleanStats.hasQqGarbage picks the route; both routes get type 3.
                    if (CleanStats.hasQqGarbage()) {
                        router.navigate("/module_clean/main/spicial_clean", mapOf("type" to 3))
                    } else {
                        router.navigate(
                            "/module_clean/main/clean_succ",
                            mapOf("type" to 3, "title" to "QQ专清", "contentText" to "手机已经很干净了")
                        )
                    }
                }
            }
        })

        // Same title matching as the main list, against the three titles refreshContent sets for
        // subAdapter.
        subAdapter?.setOnItemClickListener(OnItemClickListener { _, _, position ->
            val item = subAdapter?.getItem(position)
            when {
                item?.title.equals("实时保护") -> {
                    ActionLogSender.send(
                        "user_action",
                        listOf(
                            "protect_func_menu",
                            "ql_protect_click",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(BigDataReportKey.QL_PROTECT_EN.value, "bh_e")
                    // This row navigates without a permission check.
                    router.navigate("/module_clean/main/permission")
                }
                item?.title.equals("软件管理") -> {
                    ActionLogSender.send(
                        "user_action",
                        listOf(
                            "sw_manger_menu",
                            "ql_sw_manger_click",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(BigDataReportKey.QL_SOFT_MANAGER_EN.value, "gl_e")
                    // Events are sent first, then navigation needs storage and phone-state access.
                    if (checkAndRequestPermissions()) {
                        router.navigate("/module_clean/main/soft_manager")
                    }
                }
                item?.title.equals("通知栏清理") -> {
                    ActionLogSender.send(
                        "user_action",
                        listOf(
                            "notice_clean",
                            "ql_notice_click",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(BigDataReportKey.QL_NOTIFICATION_CLEAN_EN.value, "nt_c")
                    if (checkAndRequestPermissions()) {
                        router.navigate("/module_clean/main/notification_clean")
                    }
                }
            }
        })

        // Saves the offset on every scroll, checks once whether to reveal the ad container, then
        // updates the toolbar alpha.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                lastScrollY = scrollY
                if (!isAdShown) {
                    // Writes the list's on-screen x and y into location; only y is used below.
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_item2).getLocationOnScreen(location)
                    val halfScreenHeight = ScreenUtils.screenHeight / 2
                    // 列表滚动到屏幕一半时展示广告位
                    if (location[1] <= halfScreenHeight) {
                        requireView().findViewById<FrameLayout>(R.id.fl_ad).visibility = View.VISIBLE
                        isAdShown = true
                        // isAdShown is set first, so later scroll events skip this whole block,
                        // including the log line below.
                        refreshAdLayout()
                    }
                    LogUtils2.tag(javaClass.simpleName).i(
                        "==============$scrollY=======flad_top===" + requireView().findViewById<RecyclerView>(
                            R.id.recyclerView_item2
                        ).top + "====flad_scrollY==" + requireView().findViewById<RecyclerView>(
                            R.id.recyclerView_item2
                        ).scrollY + "========flad_position==" + location[1] + "=screen height==" + ScreenUtils.screenHeight
                    )
                }
                // 更新 Toolbar 透明度
                updateToolbarAlpha(scrollY)
            })
    }

    /**
     * 刷新微信清理视图
     */
    private fun refreshWechatClean() {
    }

    /**
     * 刷新视频清理视图
     */
    private fun refreshVideoClean() {
    }

    /**
     * Only storage and phone state are required. The dialog is shown with location marked granted,
     * so its open button does not request location on this path.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val hasStorage = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasPhoneState = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)
        return if (hasStorage && hasPhoneState) {
            true
        } else {
            // Shows the dialog and returns false, so each caller stops before navigating or
            // scanning.
            showUserAgreementDialog(hasStorage, hasPhoneState, true)
            false
        }
    }

    /**
     * Fills acceleration_content with the memory_used_str template and a percent value;
     * Constants.percent of 63 is passed as 63%.
     */
    private fun updateMemoryInfo() {
        requireView().findViewById<TextView>(R.id.acceleration_content)
            .text = String.format(
            resources.getString(R.string.memory_used_str),
            Constants.percent.toString() + "%"
        )

        // Both branches set the same drawable, so the icon does not depend on the percent.
        if (Constants.percent < 50) {
            requireView().findViewById<ImageView>(R.id.img_acceleration)
                .setImageResource(R.drawable.ic_icon_main_acceleration)
        } else {
            requireView().findViewById<ImageView>(R.id.img_acceleration)
                .setImageResource(R.drawable.ic_icon_main_acceleration)
        }
        // The same percent also drives the float ball's progress, and the home-screen widgets are
        // refreshed.
        FloatBall.getInstance(context).updateProgress(Constants.percent)
        context?.let { AppWidgetUpdater.update(it) }
    }

    /**
     * The single place that maps the scan state to header views: number, unit and content show
     * while scanning and when scanned; the dustbin shows only in initial; tv_clean_complete only
     * in cleaned; the details text in every state except scanning.
     */
    private fun updateButtonsVisibility() {
        view?.findViewById<TextView>(R.id.clean_garbage_num)?.isVisible =
            Constants.getScanState() == STATE_SCANNING
                    || Constants.getScanState() == STATE_SCANNED

        view?.findViewById<TextView>(R.id.clean_garbage_unit)?.isVisible =
            Constants.getScanState() == STATE_SCANNING
                    || Constants.getScanState() == STATE_SCANNED

        view?.findViewById<TextView>(R.id.clean_garbage_content)?.isVisible =
            Constants.getScanState() == STATE_SCANNING
                    || Constants.getScanState() == STATE_SCANNED

        view?.findViewById<ImageView>(R.id.img_clean_dustbin)?.apply {
            isVisible = Constants.getScanState() == STATE_INITIAL
        }

        view?.findViewById<TextView>(R.id.tv_clean_complete)?.apply {
            isVisible = Constants.getScanState() == STATE_CLEANED
        }

        view?.findViewById<TextView>(R.id.clean_garbage_details)?.isVisible =
            Constants.getScanState() == STATE_INITIAL
                    || Constants.getScanState() == STATE_SCANNED
                    || Constants.getScanState() == STATE_CLEANED

        // Green text and background on the button in the cleaned state, red in every other state.
        if (Constants.getScanState() == STATE_CLEANED) {
            // clean_btn is read through requireView(), which throws if this runs while the
            // fragment has no view, unlike the view?. lookups above.
            context?.let { requireView().findViewById<TextView>(R.id.clean_btn).setTextColor(it.resources.getColor(R.color.color_2CAE40)) }
            requireView().findViewById<TextView>(R.id.clean_btn).setBackgroundResource(R.drawable.bg_main_top_btn_clean_complete)
        } else {
            context?.let { requireView().findViewById<TextView>(R.id.clean_btn).setTextColor(it.resources.getColor(R.color.color_FC5C5C)) }
            requireView().findViewById<TextView>(R.id.clean_btn).setBackgroundResource(R.drawable.bg_main_top_btn_clean)
        }
    }

    /**
     * Same check as checkAndRequestPermissions, but it never shows a dialog; onResume uses it to
     * decide on an automatic scan.
     */
    private fun hasRequiredPermissions(): Boolean {
        val hasStorage = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasPhoneState = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)
        return hasStorage && hasPhoneState
    }

    private fun refreshContent() {
        // The tool rows; the item listeners in setupClickListeners route them by title.
        mainAdapter?.setNewData(listOf("图片专清", "网络加速", "卸载残留", "QQ专清").map { CleanMainItemEntity(it) }.toMutableList())
        subAdapter?.setNewData(listOf("实时保护", "软件管理", "通知栏清理").map { CleanMainItemEntity(it) }.toMutableList())
    }

    /**
     * Sets up the button animation, both lists and the LiveEventBus observers. It runs once from
     * onFragmentFirstVisible, so the observers are registered once for this fragment.
     */
    private fun initViews() {
        // Replaces the empty AnimatorSet from the field initializer, so later pause, resume and
        // cancel calls act on the running button animation.
        animatorSet = ReverseButtonAnimUtils.startAnim(requireView().findViewById<TextView>(R.id.clean_btn))

        requireView().findViewById<RecyclerView>(R.id.recyclerView_item2).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter is built only when the field is empty and then attached to the list.
            if (mainAdapter == null) {
                mainAdapter = CleanMainAdapter()
            }
            adapter = mainAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView_item3).apply {
            layoutManager = LinearLayoutManager(context)
            if (subAdapter == null) {
                subAdapter = CleanMainAdapter()
            }
            adapter = subAdapter
        }

        // 监听悬浮球更新通知
        LiveEventBus.get("update_suspend_ball_null", Boolean::class.java).observe(this, Observer {
            // A true value repaints memory info, which also updates the float ball and widgets.
            if (it) {
                updateMemoryInfo()
            }
        })

        // 监听微信清理更新
        LiveEventBus.get("update_wechat_clean", Boolean::class.java).observe(this, Observer {
            // A false value records the current time under time_wechat_clean; any value then calls
            // refreshWechatClean.
            if (!it) {
                val prefs = preferences(Kue.kue)
                val timeMillis = System.currentTimeMillis()
                prefs.edit {
                    // 更新微信清理时间
                    putLong("time_wechat_clean", timeMillis)
                }
            }
            refreshWechatClean()
        })

        // 监听视频清理更新
        LiveEventBus.get("update_video_clean", Boolean::class.java).observe(this, Observer {
            // A false value records the current time under time_video_clean; any value then calls
            // refreshVideoClean.
            if (!it) {
                val prefs = preferences(Kue.kue)
                val timeMillis = System.currentTimeMillis()
                prefs.edit {
                    // 更新视频清理时间
                    putLong("time_video_clean", timeMillis)
                }
            }
            refreshVideoClean()
        })

        // 监听垃圾未全选清理
        LiveEventBus.get("update_garbage_notcheckall_clean", Boolean::class.java).observe(this, Observer {
            // A true value starts a fresh scan, whatever the current scan state is.
            if (it) {
                startScan()
            }
        })

        // 监听日常垃圾顶部点击
        LiveEventBus.get("slimming_top_click", Boolean::class.java).observe(this, Observer {
            if (it) {
                // A true value runs the clean action with type 2, which reports the bottom-click
                // events.
                onCleanClick(2)
            }
        })
    }

    // 设置 Observer
    private fun setupObservers() {

        // Until set_widget is true, the widget events are sent on every first visit of this
        // fragment.
        if (preferences(Kue.kue).getBoolean("set_widget", false).not()) {
            ActionLogSender.send(
                "user_action",
                listOf(
                    "appwidget",
                    "ql_appwidget_set_success_all",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "st_o")
        }

        // The check is triggered before the observer is attached, so its result is delivered to
        // WidgetTipObserver once it arrives.
        viewModel.triggerWidgetCheck()

        viewModel.widgetCheck.observe(this, WidgetTipObserver())

        // Also receives the result of loadTasks from checkNewcomer. This observer is registered
        // before that call.
        viewModel.taskData.observe(this, Observer { list ->
            handleTasks(list)
        })
    }

    @SuppressLint("SetTextI18n")
    private fun handleTasks(tasks: List<TaskEntity>?) {
        // A null list is reported as a failed request; any non-null list, even an empty one, is
        // reported as a success.
        if (tasks == null) {
            ActionLogSender.send(
                "user_action",
                listOf(
                    "newred",
                    "newred_request_failure",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.NEW_COMER_EN.value, "nr_f")
        } else {
            ActionLogSender.send(
                "user_action",
                listOf(
                    "newred",
                    "newred_request_success",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.NEW_COMER_EN.value, "nr_o")
        }
        // 处理任务 ID 5 的状态
        tasks?.let { taskList ->
            taskList.toList().forEach { task ->
                when (task.id) {
                    5 -> {
                        // Status 0: NEWCOMER is set true. If NEWCOMER_COMPLETE holds "finish" it
                        // is set back to false and broadcast, otherwise the newcomer dialog is
                        // shown for this task.
                        if (task.receive_coin_status == 0) {
                            val prefs = preferences(Kue.kue)
                            prefs.edit {
                                putBoolean("NEWCOMER", true)
                            }
                            if (preferences(Kue.kue).getString("NEWCOMER_COMPLETE", "") == "finish") {
                                preferences(Kue.kue).edit {
                                    putBoolean("NEWCOMER", false)
                                }
                                // Work is launched on the main dispatcher through GlobalScope, so
                                // it is not cancelled when this fragment's lifecycle ends.
                                GlobalScope.launch(Dispatchers.Main) {
                                    broadcastNewcomerFalse()
                                }
                            } else {
                                GlobalScope.launch(Dispatchers.Main) {
                                    showNewcomerDialog(task)
                                }
                            }
                        } else if (task.receive_coin_status == 1) {
                            val prefs = preferences(Kue.kue)
                            prefs.edit {
                                putBoolean("NEWCOMER", false)
                            }
                            GlobalScope.launch(Dispatchers.Main) {
                                broadcastNewcomerFalse()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the float ball warning through the shared main dialog pool; its button dismisses the
     * dialog and opens the permission page.
     */
    private fun showBallTipDialog() {
        // No activity means no fragment manager, so the dialog is not queued.
        if (activity?.supportFragmentManager == null) {
            return
        }

        // The single instance is dismissed first so it can be queued again.
        if (tipDialog.isAdded) {
            tipDialog.dismissAllowingStateLoss()
        }

        tipDialog.title = "悬浮球提醒失效"
        tipDialog.content = "修复后可以提升300%清理效果"
        tipDialog.clickCallback = {
            tipDialog.dismissAllowingStateLoss()
            router.navigate("/module_clean/main/permission")
        }

        fragmentManager?.let {
            // Queued in the same main pool as the permission dialog, under the tag textTips.
            DialogPoolManager.getPool("main")
                .show(DialogPool.DialogRequest(tipDialog, "textTips", it, 3))
        }
    }

    private fun requestSspAd(sspName: String) {
        // Marked before the network check, so a call with no network still counts as the one
        // request.
        isAdRequested = true

        val networkTypeHelper = NetWorkTypeHelper.getInstance(context)
        // A network type of 0 from NetWorkTypeHelper ends the request here, before the time is
        // recorded.
        if (networkTypeHelper.getNetworkType() == 0) {
            return
        }

        // Records the current time on the Router class, unlike the router instance call with 0 in
        // onCleanClick.
        Router.recordTime(System.currentTimeMillis())
    }

    private fun refreshAdLayout() {
    }

    private fun shakeView(shakeDegrees: Float = 30f) {
    }

    /**
     * Skipped in review mode. The task list comes back through the taskData observer, so
     * setupObservers must run first.
     */
    private fun checkNewcomer() {
        if (Constants.huaweiSwitchState) {
            return
        }
        // The request events are sent before loadTasks; handleTasks later reports success or
        // failure.
        ActionLogSender.send(
            "user_action",
            listOf(
                "newred",
                "newred_request",
                "null",
                "null"
            )
        )
        BigDataReportV2.report(BigDataReportKey.NEW_COMER_EN.value, "nr_r")
        viewModel.loadTasks()
    }

}

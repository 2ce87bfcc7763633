/*
 * Hosts one screen combining storage-category tiles with security-center checks. Every tile
 * reports a click to ActionLogSender and BigDataReportV2 and then routes through router, and some
 * checks branch on a CleanStats result. When there is no risk, those checks open the shared
 * clean_succ page instead of the feature page. Each onVisible repaints the header from
 * CleanStats.hasSecurityRisk, but the media scan, permission check and size scan run only while
 * router's top fragment is this fragment's parent. Missing permissions lead from checkPermissions
 * to showPermissionDialog, then through the dialog's openPermissionCallback to requestPermissions.
 * A storage grant there calls loadTypeSizes again, whose background results are posted through
 * handler onto the size TextViews.
 */
package com.zm.module.clean.component

import reporting.EventTracker.ActionLogSender
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.component.TabFragment
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils2
import com.zm.module.clean.R
import component.PermissionDialog
import configs.AgreementUrls
import configs.Constants
import configs.preferences
import io.reactivex.functions.Consumer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import utils.AppSettingsOpener
import utils.CleanStats
import utils.file.FileCategoryHelper
import utils.file.FileSizeListener
import utils.file.FileUtils

/**
 * Registers the fragment under this ARouter path so it can be built by route name rather than by
 * class.
 */
@Route(path = "/module_clean/slimming")
class SecurityOptimizationFragment : TabFragment() {
    /**
     * Held as a Lazy, so the RxPermissions instance bound to this fragment is built on the first
     * .value read, in checkPermissions or requestPermissions. Its own logging is switched off.
     */
    private val rxPermissions = lazy {
        RxPermissions(this).apply {
            setLogging(false)
        }
    }
    /**
     * Lazy so that context is read on first .value use in loadTypeSizes, when the fragment is
     * attached. Before attach, a fragment's context is null.
     */
    private val fileCategoryHelper = lazy { FileCategoryHelper(context) }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. The
     * size callbacks post through it, so TextView updates run there and not on the coroutine
     * thread doing the scan.
     */
    private val handler = Handler()
    /**
     * A single dialog instance is reused for every prompt. showPermissionDialog dismisses it first
     * if it is still added, so the same object is never shown twice at once.
     */
    private var permissionDialog: PermissionDialog = PermissionDialog.create()

    /**
     * Reads the current grant state of the three permissions without prompting, and shows the
     * dialog only when at least one is missing.
     */
    private fun checkPermissions() {
        val hasStoragePermission =
            rxPermissions.value.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasPhoneStatePermission =
            rxPermissions.value.isGranted(Manifest.permission.READ_PHONE_STATE)

        var hasLocationPermission =
            rxPermissions.value.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        // With huaweiSwitchState set, location counts as granted no matter its real state, which
        // matches requestPermissions leaving location out of the request. Example: storage
        // granted, phone state denied, location denied and the flag on gives
        // showPermissionDialog(true, false, true).
        if (Constants.huaweiSwitchState) {
            hasLocationPermission = true
        }
        if (hasStoragePermission && hasPhoneStatePermission && hasLocationPermission) {
            doNothing()
        } else {
            showPermissionDialog(
                hasStoragePermission,
                hasPhoneStatePermission,
                hasLocationPermission
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only the second inflation is returned, so every findViewById in this class resolves
        // against fragment_security_center.
        inflater.inflate(R.layout.fragment_slimming, container, false)
        return inflater.inflate(R.layout.fragment_security_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Both binders call requireView(), which throws until onCreateView has returned a view, so
     * this must run from onViewCreated or later.
     */
    private fun initViews() {
        bindCategoryClicks()
        bindSafetyClicks()
    }

    /**
     * Each of the seven tiles follows the same order: a user_action event under qingli_ss with its
     * own click id, then a SLIMMING_PAGE_EN report with a short code, then navigation. Music,
     * document and install-package pass a FileCategory as "type"; album and video pass nothing.
     */
    private fun bindCategoryClicks() {
        requireView().findViewById<LinearLayout>(R.id.album_layout).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("qingli_ss", "ql_ss_picture_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                "tp_c"
            )
            router.navigate("/module_clean/slimming/album")
        }

        requireView().findViewById<LinearLayout>(R.id.video_layout).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("qingli_ss", "ql_ss_video_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                "vd_c"
            )
            router.navigate("/module_clean/slimming/video")
        }

        requireView().findViewById<LinearLayout>(R.id.music_layout).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("qingli_ss", "ql_ss_audio_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                "yy_c"
            )
                router.navigate("/module_clean/slimming/music", mapOf("type" to FileCategoryHelper.FileCategory.Music))
        }

        requireView().findViewById<LinearLayout>(R.id.doc_layout).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("qingli_ss", "ql_ss_doc_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                "wd_c"
            )
            router.navigate("/module_clean/slimming/document", mapOf("type" to FileCategoryHelper.FileCategory.Doc))
        }

        // WeChat and QQ share the /module_clean/slimming/qq route with index 0 and are told apart
        // only by type, 19 here and 20 for QQ.
        requireView().findViewById<LinearLayout>(R.id.wechat_layout).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("qingli_ss", "ql_ss_wx_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                "wx_c"
            )
            router.navigate(
                "/module_clean/slimming/qq",
                mapOf("index" to 0, "type" to 19)
            )
        }

        requireView().findViewById<LinearLayout>(R.id.qq_layout).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("qingli_ss", "ql_ss_qq_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                "qq_c"
            )
            router.navigate(
                "/module_clean/slimming/qq",
                mapOf("index" to 0, "type" to 20)
            )
        }

        requireView().findViewById<LinearLayout>(R.id.install_package_layout).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("qingli_ss", "ql_ss_install_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SLIMMING_PAGE_EN.value,
                "az_c"
            )
            router.navigate(
                "/module_clean/slimming/install_package",
                mapOf("type" to FileCategoryHelper.FileCategory.Apk)
            )
        }
    }

    /**
     * Most security items log under safe_center with SAFE_CENTER_EN, then ask CleanStats for a
     * risk. A risk opens the feature page; no risk opens clean_succ with a per-item type (25 to
     * 29), a title and a contentText.
     */
    private fun bindSafetyClicks() {
        // The full-scan button has no risk check: it always opens kill_virus with type 24 and its
        // title.
        requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("safe_center", "ql_safe_center_quanpan_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SAFE_CENTER_EN.value,
                "qp_c"
            )
            router.navigate(
                "/module_clean/kill_virus",
                mapOf("title" to "全盘杀毒", "type" to 24)
            )
        }

        requireView().findViewById<LinearLayout>(R.id.layout_account).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("safe_center", "ql_safe_center_account_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SAFE_CENTER_EN.value,
                "zh_c"
            )
            // Account, payment and software detection all use /module_security/main/account and
            // differ only in the index constant taken from FragmentAccountOrPay.
            if (CleanStats.hasAccountRisk()) {
                router.navigate("/module_security/main/account", mapOf("index" to FragmentAccountOrPay.TYPE_ACCOUNT))
            } else {
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 25, "title" to "账号检测", "contentText" to "账号检测安全")
                )
            }
        }
        requireView().findViewById<LinearLayout>(R.id.layout_pay_environment).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("safe_center", "ql_safe_center_pay_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SAFE_CENTER_EN.value,
                "zf_c"
            )
            if (CleanStats.hasPayRisk()) {
                router.navigate("/module_security/main/account", mapOf("index" to FragmentAccountOrPay.TYPE_PAY))
            } else {
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 26, "title" to "支付环境", "contentText" to "支付环境检测安全")
                )
            }
        }
        requireView().findViewById<LinearLayout>(R.id.layout_battery_doctor).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("safe_center", "ql_safe_center_battery_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SAFE_CENTER_EN.value,
                "dc_c"
            )
            if (CleanStats.needsBatteryOptimize()) {
                router.navigate("/module_security/main/battery_doctor")
            } else {
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 27, "title" to "电池优化", "contentText" to "已达到最佳状态")
                )
            }
        }
        // Unlike the other items, no events are sent here when CleanStats finds no software risk.
        // With a risk, the "isOpen" preference chooses between two event pairs and two
        // destinations.
        requireView().findViewById<LinearLayout>(R.id.layout_soft_detection).setOnClickListener {
            if (CleanStats.hasSoftRisk()) {
                // Defaults to false when unset, so the soft_first page with the refine event and
                // "rj_k" code is taken until "isOpen" is stored as true. Nothing in this class
                // writes that key.
                val isOpen = preferences(Kue.kue).getBoolean("isOpen", false)
                if (isOpen) {
                    ActionLogSender.send(
                        "user_action",
                        listOf("safe_center", "ql_safe_center_software_click", "null", "null")
                    )
                    BigDataReportV2.report(
                        BigDataReportKey.SAFE_CENTER_EN.value,
                        "rj_c"
                    )
                    router.navigate("/module_security/main/account", mapOf("index" to FragmentAccountOrPay.TYPE_SOFTWARE))
                } else {
                    ActionLogSender.send(
                        "user_action",
                        listOf(
                            "safe_center",
                            "ql_safe_center_software_refine_click",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(
                        BigDataReportKey.SAFE_CENTER_EN.value,
                        "rj_k"
                    )
                    router.navigate("/module_security/main/soft_first")
                }
            } else {
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 28, "title" to "软件检测", "contentText" to "未发现恶意软件")
                )
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layout_wifi_security).setOnClickListener {
            ActionLogSender.send(
                "user_action",
                listOf("safe_center", "ql_safe_center_wifi_click", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.SAFE_CENTER_EN.value,
                "wf_c"
            )
            // The wifi_click events are always sent. The link-success events and navigation happen
            // only when NetworkUtils.isWifiConnected() is true; otherwise only the toast is shown.
            if (NetworkUtils.isWifiConnected()) {
                ActionLogSender.send(
                    "user_action",
                    listOf(
                        "safe_center",
                        "ql_safe_center_wifi_link_success_click",
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(
                    BigDataReportKey.SAFE_CENTER_EN.value,
                    "wf_l"
                )
                // Reached only with Wi-Fi connected, so a Wi-Fi risk page is never opened while
                // offline.
                if (CleanStats.hasWifiRisk()) {
                    router.navigate("/module_security/main/wifi_safety")
                } else {
                    router.navigate(
                        "/module_clean/main/clean_succ",
                        mapOf(
                            "type" to 29,
                            "title" to "WIFI安全",
                            "contentText" to "WIFI检测安全"
                        )
                    )
                }
            } else {
                ToastUtils.showShort("请先连接wifi后使用")
            }
        }

        // Phone cooling sends no events and does not navigate; it only shows a toast.
        requireView().findViewById<LinearLayout>(R.id.layout_phone_cooling).setOnClickListener {
            ToastUtils.showShort("手机降温")
        }
    }

    /**
     * Error consumer for the requestEach subscription. Supplying it makes a stream error print a
     * stack trace, whereas RxJava 2 reports an unhandled onError to its global error handler.
     */
    private object ThrowablePrinter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Runs each time the tab becomes visible, so the header always reflects the latest
     * CleanStats.hasSecurityRisk result.
     */
    override fun onVisible() {
        super.onVisible()

        if (CleanStats.hasSecurityRisk()) {
            requireView().findViewById<AppCompatImageView>(R.id.security_top_bg)
                .setImageResource(R.drawable.bg_main_top)
            requireView().findViewById<AppCompatTextView>(R.id.tv_security_desc)
                .setText("安全等级偏低")
            // Only the color lookup needs a Context and is skipped when detached. The background
            // resource call right after it does not need one.
            context?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)
                    .setTextColor(it.resources.getColor(R.color.color_F77120))
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)
                .setBackgroundResource(R.drawable.bg_text_security_kill_21)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.security_top_bg)
                .setImageResource(R.drawable.bg_main_top2)
            requireView().findViewById<AppCompatTextView>(R.id.tv_security_desc)
                .setText("全盘保护已开启")
            context?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)
                    .setTextColor(it.resources.getColor(R.color.color_36B36E))
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)
                .setBackgroundResource(R.drawable.bg_text_security_health_21)
        }

        // The media scan, permission check and size scan start only when the container holding
        // this tab is router's top fragment, not when the tab shows beneath another page.
        if (router.topFragment() == this@SecurityOptimizationFragment.parentFragment) {
            context?.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())
                )
            )
            checkPermissions()
            // Runs whatever checkPermissions decided. If the user then grants storage,
            // requestPermissions calls loadTypeSizes again, so the scan can run twice for one
            // visit.
            loadTypeSizes()
        }
    }

    override fun getPageName(): String {
        return "ss_page"
    }

    private fun doNothing() {

    }

    /**
     * GlobalScope.launch is not tied to the fragment lifecycle, so callbacks can arrive after the
     * view is destroyed. Each post therefore reads view with safe calls and drops the update when
     * it is null. The try block only covers starting the coroutine; exceptions thrown inside it go
     * to the coroutine's exception handling instead.
     */
    private fun loadTypeSizes() {
        try {
            GlobalScope.launch {
                fileCategoryHelper.value.scanCategorySizes(object : FileSizeListener() {
                    /**
                     * 文件size大小
                     */
                    override fun onSizeCalculated(category: FileCategoryHelper.FileCategory, size: Long) {
                        // Maps each reported category to its size TextView and formats the byte
                        // count with FileUtils.formatFileSize. For example, a Video result of size
                        // goes to tv_video_size. Categories not listed reach the empty else branch
                        // and are ignored.
                        when (category) {
                            FileCategoryHelper.FileCategory.ALBUM ->
                                handler.post {
                                    view?.findViewById<TextView>(R.id.tv_album_size)?.text =
                                        FileUtils.formatFileSize(size)
                                }

                            FileCategoryHelper.FileCategory.Video -> {
                                handler.post {
                                    view?.findViewById<TextView>(R.id.tv_video_size)?.text =
                                        FileUtils.formatFileSize(size)
                                }
                            }

                            FileCategoryHelper.FileCategory.Music -> {
                                handler.post {
                                    view?.findViewById<TextView>(R.id.tv_music_size)?.text =
                                        FileUtils.formatFileSize(size)
                                }
                            }

                            FileCategoryHelper.FileCategory.Doc -> {
                                handler.post {
                                    view?.findViewById<TextView>(R.id.tv_doc_size)?.text =
                                        FileUtils.formatFileSize(size)
                                }
                            }

                            FileCategoryHelper.FileCategory.QQ -> {
                                handler.post {
                                    view?.findViewById<TextView>(R.id.tv_qq_size)?.text =
                                        FileUtils.formatFileSize(size)
                                }
                            }

                            FileCategoryHelper.FileCategory.WeChat -> {
                                handler.post {
                                    view?.findViewById<TextView>(R.id.tv_wechat_size)?.text =
                                        FileUtils.formatFileSize(size)
                                }
                            }

                            FileCategoryHelper.FileCategory.Apk -> {
                                handler.post {
                                    view?.findViewById<TextView>(R.id.tv_install_package_size)
                                        ?.setText(
                                            FileUtils.formatFileSize(size)
                                        )
                                }
                            }

                            else -> {
                            }
                        }
                    }
                })
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Copies the three grant flags onto the reused dialog so it can show which items are still
     * missing, wires its callbacks, then queues it in the "main" dialog pool. Any throwable along
     * the way is logged under "CleanFragment" instead of propagating.
     */
    private fun showPermissionDialog(
        hasStoragePermission: Boolean,
        hasPhoneStatePermission: Boolean,
        hasLocationPermission: Boolean
    ) {
        try {
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            permissionDialog.storageGranted = hasStoragePermission
            permissionDialog.deviceGranted = hasPhoneStatePermission
            permissionDialog.locationGranted = hasLocationPermission
            // Both link callbacks use hide(), which only hides the dialog's window and leaves the
            // DialogFragment added, then open the secrets page. The URL is chosen by
            // huaweiSwitchState.
            permissionDialog.userAgreementCallback = {
                permissionDialog.dialog?.hide()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf(
                        "url" to
                        if (Constants.huaweiSwitchState) AgreementUrls.alternateUserAgreementUrl() else AgreementUrls.userAgreementUrl()
                    )
                )
            }
            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf(
                        "url" to
                        if (Constants.huaweiSwitchState) AgreementUrls.alternatePrivacyPolicyUrl() else AgreementUrls.privacyPolicyUrl()
                    )
                )
            }
            // The only path in this class from the dialog to a real system permission request.
            permissionDialog.openPermissionCallback = {
                requestPermissions()
            }
            // fragmentManager is null once the fragment is detached, and then nothing is queued.
            // The request carries the tag "shoesAddition" and the value 1 as given.
            this.fragmentManager?.let {
                DialogPoolManager.getPool("main")
                    .show(
                        DialogPool.DialogRequest(
                            permissionDialog,
                            "shoesAddition",
                            it,
                            1
                        )
                    )
            }
        } catch (e: Throwable) {
            Timber.tag("CleanFragment").e(e)
        }
    }

    /**
     * Public so the dialog's openPermissionCallback can call it. CheckResult is suppressed because
     * the Disposable returned by subscribe is discarded, so the subscription is not cancelled with
     * the fragment.
     */
    @SuppressLint("CheckResult")
    fun requestPermissions() {
        // Storage and phone state are always requested; location is added only when
        // huaweiSwitchState is off. With the flag on, two permissions are requested and no
        // ACCESS_FINE_LOCATION result ever arrives.
        val permissions = arrayListOf<String>()
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.READ_PHONE_STATE)
        if (!Constants.huaweiSwitchState) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (permissions.isEmpty()) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        // requestEach emits one Permission per requested name, and each emission is matched by
        // name below. Each permission has three outcomes: granted, denied while the system would
        // still show a rationale (logged only), or denied without a rationale, which opens the app
        // settings page.
        rxPermissions.value.requestEach(*permissions.toTypedArray())
            .subscribe({ permission: Permission ->
                LogUtils2.tag("CleanFragment")
                    .d("checkPermissionRequestEach--:-permission-:" + permission.name + "---------------")
                if (permission.name == Manifest.permission.READ_PHONE_STATE) {
                    if (permission.granted) {
                        LogUtils2.tag("CleanFragment")
                            .d("checkPermissionRequestEach--:-READ_PHONE_STATE-:" + true)
                        // 用户同意授权
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        LogUtils2.tag("CleanFragment")
                            .d("checkPermissionRequestEach--:-READ_PHONE_STATE-shouldShowRequestPermissionRationale:" + false)
                        // 用户拒绝了授权
                    } else {
                        // 用户拒绝授权并勾选了不再提示
                        context?.let {
                            // A denial with no rationale means the system will no longer show the
                            // prompt, so the app settings page is the remaining way to grant it.
                            // Several denials in one request can each open that page.
                            AppSettingsOpener.open(
                                it,
                                BaseApplication.app.packageName
                            )
                        }
                    }
                }
                if (permission.name == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    if (permission.granted) {
                        // A storage grant reruns the category size scan at once, so the tiles fill
                        // in without waiting for the next onVisible.
                        loadTypeSizes()
                        LogUtils2.tag("CleanFragment")
                            .d("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:" + true)
                        // 用户同意授权
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        LogUtils2.tag("CleanFragment")
                            .d("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-shouldShowRequestPermissionRationale:" + false)
                        // 用户拒绝了授权
                    } else {
                        // 用户拒绝授权并勾选了不再提示
                        context?.let {
                            AppSettingsOpener.open(
                                it,
                                BaseApplication.app.packageName
                            )
                        }
                        LogUtils2.tag("CleanFragment")
                            .d("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:" + false)
                    }
                }
                if (permission.name == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (permission.granted) {
                        LogUtils2.tag("CleanFragment")
                            .d("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:" + true)
                        // 用户同意授权
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        LogUtils2.tag("CleanFragment")
                            .d("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-shouldShowRequestPermissionRationale:" + false)
                        // 用户拒绝了授权
                    } else {
                        // 用户拒绝授权并勾选了不再提示
                        context?.let {
                            AppSettingsOpener.open(
                                it,
                                BaseApplication.app.packageName
                            )
                        }
                        LogUtils2.tag("CleanFragment")
                            .d("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:" + false)
                    }
                }
            }, ThrowablePrinter)
    }
}

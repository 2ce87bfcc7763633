/*
 * Shows the detail screen for junk cleaning, once storage and phone-state permissions are held. It
 * puts a presenter-built list into the content frame and keeps the clean button's label and
 * enabled state in step with the checked size. lazyLoad drives the flow: it sets up the toolbar,
 * then checkPermissions either builds the views at once or goes through the permission dialog and
 * a runtime request, going back on denial. Pressing the button removes the checked items, starts
 * loading, leaves this screen and opens the speed-up result route. cleanSize is shared by the size
 * listeners, the button and the success text.
 */
package com.zm.module.clean.component

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.module.clean.R
import com.zm.module.clean.presenter.CleanPresenter
import component.PermissionDialog
import configs.AgreementUrls
import configs.Constants
import kotlinx.android.synthetic.main.fragment_garbagedetail.*
import reporting.EventTracker
import timber.log.Timber
import utils.AppSettingsOpener

@Route(path = "/module_clean/garbage_detail")
class GarbageDetailFragment : BaseFragment() {
    /**
     * Built on first access rather than at fragment construction, so it takes the activity
     * attached at that moment.
     */
    private val cleanPresenter: CleanPresenter by lazy { CleanPresenter(activity, router) }
    /**
     * Checked total as last computed; zero disables the button.
     */
    private var cleanSize: Long = 0L
    /**
     * Lazy because RxPermissions needs this fragment instance, with its logging turned off.
     */
    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this).apply { setLogging(false) }
    }
    /**
     * One dialog instance is reused; showPermissionDialog dismisses it before reconfiguring it if
     * it is already added.
     */
    private var permissionDialog: PermissionDialog = PermissionDialog.create()
    private var isFirstLoad = true

    override fun isFullScreen(): Boolean = !isFirstLoad

    /**
     * Turns the immersion bar on for BaseActivity hosts; onDestroyView turns it off again.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_garbagedetail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(false)
        }
    }

    /**
     * The list is built only after both permissions are held; any denial leaves the screen through
     * router.back.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        initToolbar()
        checkPermissions({
            initViews()
        }, {
            router.back()
        })
    }

    /**
     * The agreement links hide the dialog rather than dismiss it, so coming back to this screen
     * shows it again.
     */
    override fun onShow() {
        super.onShow()
        if (permissionDialog.isAdded) {
            permissionDialog.dialog?.show()
        }
    }

    private fun initToolbar() {
        toolbar?.setNavigationOnClickListener {
            if (isFirstLoad) {
                router.back()
            }
        }
    }

    /**
     * The size is computed right after the list is added, so the button matches the items already
     * checked.
     */
    private fun initViews() {
        fl_content.addView(createRecyclerView(),
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        cleanSize = CleanPresenter.computeCheckedSize()
        tv_doClean.setText("立即清理${CleanPresenter.formatSize(cleanSize)}")
        tv_doClean.setEnabled(cleanSize > 0)
        tv_doClean.setOnClickListener {
            EventTracker.ActionLogSender.send("user_action", listOf("qingli_func_menu", "ql_qingli_detail_button_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "bt_c")
            navigateToAddSpeed()
        }
    }

    /**
     * removeCheckedItems reports whether every item was checked. The screen goes back before
     * navigating, so the result screen replaces this one. The success text uses cleanSize as it
     * was before removal.
     */
    private fun navigateToAddSpeed() {
        val isAllChecked = cleanPresenter.removeCheckedItems()
        cleanPresenter.startLoading()
        router.back()
        router.navigate(
            "/module_clean/phone_add_speed", mapOf(
                "type" to 0,
                "isAllChecked" to isAllChecked,
                "title" to "垃圾清理",
                "cleanValue" to 0,
                "cleanValueUnit" to "",
                "cleanValueName" to "垃圾",
                "cleanSucText" to "已清理" + CleanPresenter.formatSize(cleanSize) + "垃圾",
                "cleanSkipText" to "手机很干净"
            )
        )
    }

    /**
     * Two paths update the button: the size listener takes totals pushed by the presenter, and the
     * completion callback recomputes from all checked items.
     */
    private fun createRecyclerView(): RecyclerView {
        cleanPresenter.setSizeListener(object : CleanPresenter.SizeListener {
            override fun onSizeChanged(totalSize: Long) {
                cleanSize = totalSize
                tv_doClean.setText("立即清理" + CleanPresenter.formatSize(cleanSize))
                tv_doClean.setEnabled(cleanSize > 0)
            }
        })
        return cleanPresenter.createRecyclerView(object : CleanPresenter.CompleteCallback {
            override fun onComplete() {
                try {
                    cleanSize = CleanPresenter.computeCheckedSize()
                    // The view may already be gone when loading completes, so the button is
                    // touched only if it still exists, and errors are swallowed.
                    if (tv_doClean != null) {
                        tv_doClean.setText("立即清理" + CleanPresenter.formatSize(cleanSize))
                        tv_doClean.setEnabled(cleanSize > 0)
                    }
                } catch (e: Exception) {
                }
            }
        }) as RecyclerView
    }

    /**
     * Both permissions must be granted to skip the dialog. For example, with storage granted and
     * phone state denied, the dialog gets storageGranted true and deviceGranted false, and both
     * permissions are still requested together.
     */
    private fun checkPermissions(
        success: () -> Unit = {},
        fail: () -> Unit = {}
    ) {
        val storagePermission = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val devicePermission = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)
        val shouldShowPermissionDialog = !(storagePermission && devicePermission)
        if (shouldShowPermissionDialog) {
            showPermissionDialog(
                storagePermission,
                devicePermission,
                success,
                fail,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
        } else {
            success.invoke()
        }
    }


    /**
     * requestEachCombined emits one combined result for all permissions. A denial with no
     * rationale to show means the user has blocked further prompts, so app settings are opened
     * before fail runs. A stream error goes back.
     */
    @SuppressLint("CheckResult")
    fun requestPermissions(
        success: () -> Unit = {},
        fail: () -> Unit = {},
        vararg permissions: String
    ) {
        rxPermissions.requestEachCombined(*permissions).subscribe({
            if (it.granted) {
                // All permissions are granted
                success.invoke()
            } else {
                if (!it.shouldShowRequestPermissionRationale) {
                    context?.let { context ->
                        val packageName = BaseApplication.app.packageName
                        AppSettingsOpener.open(context, packageName)
                    }
                }
                fail.invoke()
            }
        }, {
            it.printStackTrace()
            router.back()
        })
    }

    /**
     * Only storage and phone state matter here: the location flag is forced to true.
     */
    private fun showPermissionDialog(
        storagePermission: Boolean, devicePermission: Boolean, success: () -> Unit = {}, fail: () -> Unit = {},
        vararg permissions: String
    ) {
        try {
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }

            permissionDialog.storageGranted = storagePermission
            permissionDialog.deviceGranted = devicePermission
            permissionDialog.locationGranted = true
            // The URL is picked by the switch flag in Constants, and the dialog is only hidden so
            // it can return.
            permissionDialog.userAgreementCallback = {
                permissionDialog.dialog?.hide()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf("url" to if (Constants.huaweiSwitchState) AgreementUrls.alternateUserAgreementUrl() else AgreementUrls.userAgreementUrl())
                )
            }
            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf("url" to if (Constants.huaweiSwitchState) AgreementUrls.alternatePrivacyPolicyUrl() else AgreementUrls.privacyPolicyUrl())
                )
            }

            // Tapping the dialog's open button starts the runtime request with the same callbacks
            // and permissions.
            permissionDialog.openPermissionCallback = {
                requestPermissions(success, fail, *permissions)
            }
            // With no fragment manager, nothing is shown and neither callback runs.
            fragmentManager?.let {
                DialogPoolManager.getPool("main")
                    .show(DialogPool.DialogRequest(permissionDialog, "shoesAddition", it, 1))
            }

        } catch (e: Throwable) {
            // Failures are only logged, so neither success nor fail is invoked.
            Timber.tag(TAG).e(e)
        }
    }

    companion object {
        const val TAG = "GarbageDetailFragment"
    }
}

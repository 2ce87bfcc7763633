/*
 * Shows whether the app holds the phone-state, storage and fine-location permissions, and lets the
 * user change each one from its own row. updatePermissionStatus reads the grants into three public
 * flags and writes them to the row labels. onStart runs it, so the labels refresh whenever the
 * page comes back, such as after a visit to system settings. The row clicks wired in lazyLoad
 * either open the app's settings page for a permission already held, or ask for it through
 * requestPermission. Each request result then flows into checkResult. The flags must be current
 * before a click, because they decide which of the two paths a row takes.
 */
package com.zm.module.mine.component

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.util.LogUtils2
import com.zm.module.mine.R
import component.PermissionDialog
import reporting.EventTracker
import timber.log.Timber
import utils.AppSettingsOpener

@Route(path = "/module_mine/index/privacy_setting")
class PrivacySettingFragment : BaseFragment() {
    /**
     * Created on first use and bound to this fragment, with the library's own logging turned off.
     */
    private val rxPermissions by lazy {
        RxPermissions(this).apply {
            setLogging(false)
        }
    }
    /**
     * A single dialog instance is reused every time the permission info sheet is opened;
     * showPermissionDialog dismisses it before showing it again.
     */
    private var permissionDialog = PermissionDialog.create()
    /**
     * Written only by updatePermissionStatus; the matching row's click handler reads it to choose
     * between opening settings and requesting the permission.
     */
    var isPhoneGranted = false
    var isStorageGranted = false
    var isLocationGranted = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_privacy_setting, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first, so a permission granted or revoked in system
        // settings shows up as soon as the user returns.
        updatePermissionStatus()
    }

    /**
     * Needs the view to exist, which holds from onStart onward because onCreateView inflates the
     * layout. Each row label gets the first text when its permission is granted and the second
     * otherwise.
     */
    private fun updatePermissionStatus() {
        isPhoneGranted = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)
        isStorageGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        isLocationGranted = rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        requireView().findViewById<TextView>(R.id.tv_arrow_phone)
            .text = if (isPhoneGranted) "已开启" else "去设置"
        requireView().findViewById<TextView>(R.id.tv_arrow_storage)
            .text = if (isStorageGranted) "已开启" else "去设置"
        requireView().findViewById<TextView>(R.id.tv_arrow_location)
            .text = if (isLocationGranted) "已开启" else "去设置"
    }

    /**
     * The subscription is neither stored nor disposed, and the lint warning about the ignored
     * result is suppressed.
     */
    @SuppressLint("CheckResult")
    private fun requestPermission(permission: String) {
        // requestEach emits one Permission per requested name; only one name is passed here, so
        // checkResult runs once per request.
        rxPermissions.requestEach(permission)
            .subscribe { permission ->
                checkResult(permission)
            }
    }

    // A permission that is denied without a rationale sends the user to the app's settings page.
    private fun checkResult(permission: Permission) {
        LogUtils2.tag(TAG)
            .d("checkPermissionRequestEach--:-permission-:" + permission.name + "---------------")
        // Each of the three blocks handles one permission name; a name that matches none of them
        // is only logged. The order of tests matters: granted first, then rationale, and what
        // remains is a denial the system will no longer prompt for.
        if (permission.name == Manifest.permission.READ_PHONE_STATE) {
            if (permission.granted) {
                // Re-reads all three grants and relabels every row, not just this one.
                updatePermissionStatus()
                LogUtils2.tag(TAG).d("checkPermissionRequestEach--:-READ_PHONE_STATE-:true")
            } else if (permission.shouldShowRequestPermissionRationale) {
                // A rationale means the user denied once but can still be asked again, so nothing
                // opens and the row label stays unchanged.
                LogUtils2.tag(TAG)
                    .d("checkPermissionRequestEach--:-READ_PHONE_STATE-shouldShowRequestPermissionRationale:false")
            } else {
                // context is null once the fragment is detached; in that case the settings page is
                // skipped and only the log line runs.
                if (context != null) AppSettingsOpener.open(
                    context as Context,
                    BaseApplication.app.packageName
                )
                LogUtils2.tag(TAG).d("checkPermissionRequestEach--:-READ_PHONE_STATE-:false")
            }
        }
        if (permission.name == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            if (permission.granted) {
                updatePermissionStatus()
                LogUtils2.tag(TAG).d("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:true")
            } else if (permission.shouldShowRequestPermissionRationale) {
                LogUtils2.tag(TAG)
                    .d("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-shouldShowRequestPermissionRationale:false")
            } else {
                if (context != null) AppSettingsOpener.open(
                    context as Context,
                    BaseApplication.app.packageName
                )
                LogUtils2.tag(TAG).d("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:false")
            }
        }
        if (permission.name == Manifest.permission.ACCESS_FINE_LOCATION) {
            if (permission.granted) {
                updatePermissionStatus()
                LogUtils2.tag(TAG).d("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:true")
            } else if (permission.shouldShowRequestPermissionRationale) {
                LogUtils2.tag(TAG)
                    .d("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-shouldShowRequestPermissionRationale:false")
            } else {
                if (context != null) AppSettingsOpener.open(
                    context as Context,
                    BaseApplication.app.packageName
                )
                LogUtils2.tag(TAG).d("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:false")
            }
        }
    }

    /**
     * An instance that is already added is dismissed first, so show never adds the same fragment a
     * second time.
     */
    private fun showPermissionDialog() {
        try {
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            permissionDialog.keepAlive = true
            // With no fragment manager, as when the fragment is not attached, the dialog is simply
            // not shown.
            fragmentManager?.let {
                permissionDialog.show(it, "privacySetting")
            }
        } catch (t: Throwable) {
            // Any failure while dismissing or showing is logged rather than rethrown, so a tap on
            // the row cannot crash the page.
            Timber.tag(TAG).e(t)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Wires every click handler on the page; it calls requireView, so it must run after the view
     * has been created.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        // Back sends two tracking events and then leaves the page through the router.
        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            EventTracker.ActionLogSender.send(
                "user_action",
                listOf("my_func_menu", "ql_my_secret_return", "null", "null")
            )
            BigDataReportV2.report(
                BigDataReportKey.MINE_EN.value,
                "ys_f"
            )
            router.back()
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_permission_phone)
            .setOnClickListener {
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("my_func_menu", "ql_my_secret_set_phone_click", "null", "null")
                )
                BigDataReportV2.report(
                    BigDataReportKey.MINE_EN.value,
                    "dh_c"
                )
                // A granted permission cannot be revoked from inside the app, so the row opens the
                // app's settings page instead. When the permission is not held, the system prompt
                // is requested.
                if (isPhoneGranted) {
                    if (context != null) AppSettingsOpener.open(
                        context as Context,
                        BaseApplication.app.packageName
                    )
                } else {
                    requestPermission(Manifest.permission.READ_PHONE_STATE)
                }
            }
        requireView().findViewById<ConstraintLayout>(R.id.layout_permission_storage)
            .setOnClickListener {
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("my_func_menu", "ql_my_secret_set_storage_click", "null", "null")
                )
                BigDataReportV2.report(
                    BigDataReportKey.MINE_EN.value,
                    "cc_c"
                )
                // Same pattern as the phone row, applied to storage.
                if (isStorageGranted) {
                    if (context != null) AppSettingsOpener.open(
                        context as Context,
                        BaseApplication.app.packageName
                    )
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        requireView().findViewById<ConstraintLayout>(R.id.layout_permission_location)
            .setOnClickListener {
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("my_func_menu", "ql_my_secret_set_position_click", "null", "null")
                )
                BigDataReportV2.report(
                    BigDataReportKey.MINE_EN.value,
                    "dw_c"
                )
                // Same pattern as the phone row, applied to fine location.
                if (isLocationGranted) {
                    if (context != null) AppSettingsOpener.open(
                        context as Context,
                        BaseApplication.app.packageName
                    )
                } else {
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }
        // Only opens the info dialog; unlike the other rows, no tracking event is sent.
        requireView().findViewById<ConstraintLayout>(R.id.layout_look_permission)
            .setOnClickListener {
                showPermissionDialog()
            }
    }

    companion object {
        const val TAG = "PrivacySettingFragment"
    }
}

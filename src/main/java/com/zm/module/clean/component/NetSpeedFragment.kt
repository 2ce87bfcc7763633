/*
 * Runs an animated network speed-up screen and then hands off to a shared result screen. When the
 * fragment first becomes visible it reads its arguments into the toolbar and fields. If CleanStats
 * reports no speed-up is possible, it jumps straight to the result screen; otherwise it checks
 * permissions, possibly through the agreement dialog and an RxPermissions request, before the
 * animation starts. The idle flag is shared by the toolbar, isFullScreen and the animation
 * callbacks. Every navigation picks router2 when the host is a BaseActivity2 and router otherwise.
 */
package com.zm.module.clean.component

import android.Manifest
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.fragment.app.viewModels

import com.alibaba.android.arouter.facade.annotation.Route
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity2
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.module.clean.R
import com.zm.module.clean.view.NetSpeedBottomView
import com.zm.module.clean.view.NetSpeedView
import com.zm.module.clean.viewmodel.CleanViewModel

import component.PermissionDialog

import configs.AgreementUrls
import configs.Constants
import configs.preferences

import io.reactivex.functions.Consumer

import timber.log.Timber

import utils.AppSettingsOpener
import utils.CleanStats
import utils.AppWidgetUpdater

@Route(path = "/module_clean/net_speed")
class NetSpeedFragment : BaseFragment() {
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. The
     * delayed hand-off to the result screen is posted here.
     */
    private val uiHandler = Handler()
    /**
     * This is false from beginSpeedTest until one second after the animation's second callback.
     * While it is false, the toolbar back button does nothing and isFullScreen returns true.
     */
    private var idle = true
    private var dataId = -1
    /**
     * initToolbar overwrites this initial value before any use, because onFragmentFirstVisible
     * calls it first.
     */
    private var type = 8
    private val cleanViewModel: CleanViewModel by viewModels()
    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this).apply { setLogging(false) }
    }
    /**
     * One dialog instance is reused. showUserAgreementDialog reconfigures it on every call, and
     * onShow may show it again.
     */
    private var permissionDialog = PermissionDialog.create()

    /**
     * Returns a value from 0.096 up to but not including 0.128. For example, a random draw of 0.5
     * gives (1.6 + 9.6) / 100 = 0.112.
     */
    private fun randomSpeedStep() = ((Math.random() * 3.2 + 9.6) / 100).toFloat()

    /**
     * Returns a value from 1.8 up to but not including 2.6. For example, a random draw of 0.5
     * gives 2.2.
     */
    private fun randomSpeedScale() = (Math.random() * 0.8 + 1.8).toFloat()

    /**
     * Calls success directly when both storage and phone-state permissions are already granted, or
     * when the host is a BaseActivity2. Otherwise it shows the agreement dialog, which can request
     * the two permissions and later calls success or fail.
     */
    private fun checkPermissions(success: () -> Unit = {}, fail: () -> Unit = {}) {
        val hasStorage = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasPhoneState = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)
        if (!hasStorage || !hasPhoneState) {
            if (activity is BaseActivity2) {
                success()
            } else {
                showUserAgreementDialog(hasStorage, hasPhoneState, success, fail, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
            }
        } else {
            success()
        }
    }

    private fun initToolbar() {
        view?.findViewById<Toolbar>(R.id.toolbar)
            ?.setNavigationOnClickListener {
                if (idle) {
                    if (activity is BaseActivity2) {
                        activity?.finish()
                    } else {
                        router.setDelay(0)
                        router.open("/module_clean/main")
                    }
                }
            }
        // getInt with a default never returns null, so the 29 after the elvis only applies when
        // there is no arguments bundle at all.
        type = arguments?.getInt("type", 29)
                ?: 29
        dataId = arguments?.getInt("id", -1) ?: -1
        var title = "网络加速"
        // The default title is kept when there are no arguments or the title entry is null.
        arguments?.getString("title", "网络加速")?.let { title = it }
        view?.findViewById<TextView>(R.id.name_toolbar)
            ?.text = title
    }

    /**
     * Dismisses an instance that is already added, so the same object can be queued again.
     * Location is marked as granted because only storage and phone state are checked here.
     */
    private fun showUserAgreementDialog(hasStorage: Boolean, hasPhoneState: Boolean, success: () -> Unit = {}, fail: () -> Unit = {}, vararg permissions: String) {
        try {
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            with(permissionDialog) {
                storageGranted = hasStorage
                deviceGranted = hasPhoneState
                locationGranted = true
                // The dialog is hidden, not dismissed, before opening the agreement page, so
                // onShow can show it again when the user comes back.
                userAgreementCallback = {
                    dialog?.hide()
                    if (this@NetSpeedFragment.activity is BaseActivity2) {
                        // The URL variant depends on Constants.huaweiSwitchState.
                        this@NetSpeedFragment.router2.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.huaweiSwitchState) AgreementUrls.alternateUserAgreementUrl() else AgreementUrls.userAgreementUrl()))
                    } else {
                        this@NetSpeedFragment.router.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.huaweiSwitchState) AgreementUrls.alternateUserAgreementUrl() else AgreementUrls.userAgreementUrl()))
                    }
                }
                privacyPolicyCallback = {
                    dialog?.hide()
                    if (this@NetSpeedFragment.activity is BaseActivity2) {
                        this@NetSpeedFragment.router2.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.huaweiSwitchState) AgreementUrls.alternatePrivacyPolicyUrl() else AgreementUrls.privacyPolicyUrl()))
                    } else {
                        this@NetSpeedFragment.router.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.huaweiSwitchState) AgreementUrls.alternatePrivacyPolicyUrl() else AgreementUrls.privacyPolicyUrl()))
                    }
                }
                // The original callbacks and permission list pass through to requestPermissions
                // when the user agrees to grant access.
                openPermissionCallback = {
                    this@NetSpeedFragment.requestPermissions(success, fail, *permissions)
                }
            }
            // If fragmentManager is null, nothing is shown, and neither success nor fail is ever
            // called.
            fragmentManager?.let {
                DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(permissionDialog, "shoesAddition",
                        it, 1))
            }
        } catch (e: Throwable) {
            // Any exception is only logged, which leaves the screen without starting the speed-up.
            Timber.tag("NetSpeedFragment").e(e)
        }
    }

    private fun beginSpeedTest() {
        // Clearing idle locks the back button and switches to full screen for the whole animation.
        idle = false
        requireView().findViewById<NetSpeedBottomView>(R.id.bottomAnimView).visibility = View.VISIBLE
        requireView().findViewById<NetSpeedBottomView>(R.id.bottomAnimView).startWaveAnimation()
        // The random scale and step change on every run. 1000 and 2500 pass through unchanged to
        // NetSpeedView.
        requireView().findViewById<NetSpeedView>(R.id.netSpeedView).startAnimation(
                randomSpeedScale(),
                randomSpeedStep(),
                1000,
                2500,
                {
                    // The first completion callback only hides and stops the bottom wave view.
                    requireView().findViewById<NetSpeedBottomView>(R.id.bottomAnimView).visibility = View.GONE
                    requireView().findViewById<NetSpeedBottomView>(R.id.bottomAnimView).cancelAnimator()
                },
                {
                    // The second callback receives a value that is forwarded as contentText to the
                    // result screen.
                    requireView().findViewById<NetSpeedBottomView>(R.id.bottomAnimView).visibility = View.GONE
                    requireView().findViewById<NetSpeedBottomView>(R.id.bottomAnimView).cancelAnimator()
                    // idle is restored one second later, then this screen is popped and the result
                    // screen opens. If the view is already gone, the title falls back to the
                    // default.
                    uiHandler.postDelayed({
                        idle = true
                        if (activity is BaseActivity2) {
                            router2.back()
                            router2.setDelay(0)
                            router2.navigate("/module_clean/main/clean_succ", mapOf("type" to type, "title" to (view?.findViewById<TextView>(R.id.name_toolbar)?.text
                                    ?: "网络加速"), "contentText" to it, "id" to dataId))
                        } else {
                            router.back()
                            router.setDelay(0)
                            router.navigate("/module_clean/main/clean_succ", mapOf("type" to type, "title" to (view?.findViewById<TextView>(R.id.name_toolbar)?.text
                                    ?: "网络加速"), "contentText" to it, "id" to dataId))
                        }
                    }, 1000)
                })
    }

    /**
     * requestEachCombined emits a single Permission that merges all the requested ones.
     */
    @SuppressLint("CheckResult")
    fun requestPermissions(success: () -> Unit = {}, fail: () -> Unit = {}, vararg permissions: String) {
        rxPermissions.requestEachCombined(*permissions)
                .subscribe(Consumer<Permission> { permission ->
                    if (permission.granted) {
                        success.invoke()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        fail.invoke()
                    } else {
                        context?.let { AppSettingsOpener.open(it, BaseApplication.app.packageName) }
                        fail.invoke()
                    }
                }, Consumer<Throwable> {
                    // On a stream error the screen is left by finishing the BaseActivity2 host or
                    // going back through router.
                    it.printStackTrace()
                    if (activity is BaseActivity2) {
                        activity?.finish()
                    } else {
                        router.back()
                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_netspeed, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the speed view's resources together with the view hierarchy.
        view?.findViewById<NetSpeedView>(R.id.netSpeedView)?.release()
    }

    override fun isFullScreen(): Boolean {
        return !idle
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initToolbar()
        // When no speed-up is possible, this screen is replaced by the result screen with a fixed
        // content text.
        if (!CleanStats.canSpeedUp()) {
            if (activity is BaseActivity2) {
                router2.back()
                router2.setDelay(0)
                router2.navigate("/module_clean/main/clean_succ", mapOf("type" to type, "title" to (view?.findViewById<TextView>(R.id.name_toolbar)?.text
                        ?: "网络加速"), "contentText" to "已加速至最佳状态!", "id" to dataId))
            } else {
                router.back()
                router.setDelay(0)
                router.navigate("/module_clean/main/clean_succ", mapOf("type" to type, "title" to (view?.findViewById<TextView>(R.id.name_toolbar)?.text
                        ?: "网络加速"), "contentText" to "已加速至最佳状态!", "id" to dataId))
            }
            // Returning here skips the permission check, the preference write and the animation.
            return
        }
        checkPermissions({
            // Before the animation starts, a count of 1 and the current time are stored under the
            // net-speed keys.
            Kue.kue.preferences.edit {
                putInt("num_net_speed", 1)
                putLong("time_net_speed", System.currentTimeMillis())
            }
            // Widgets are refreshed twice: once directly through AppWidgetUpdater and once through
            // an ACTION_APPWIDGET_UPDATE broadcast.
            context?.let { AppWidgetUpdater.update(it) }
            context?.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
            beginSpeedTest()
        }, {
            // If the permissions are refused, the screen closes the same way as on a request
            // error.
            if (activity is BaseActivity2) {
                activity?.finish()
            } else {
                router.back()
            }
        })
    }

    override fun onShow() {
        super.onShow()
        // This shows a dialog that an agreement callback hid, so it comes back after returning
        // from the agreement page.
        if (permissionDialog.isAdded) {
            permissionDialog.dialog?.show()
        }
    }

    companion object {
        const val TAG = "NetSpeedFragment"
    }
}

/*
 * Runs a timed, animated virus-scan screen and then hands off to a result route. On first
 * visibility it checks the storage and phone-state permissions. It then either leaves at once, or
 * records the scan in preferences, refreshes widgets and starts the scan. KillVirusViewModel
 * drives two timed phases through progress callbacks: a 3500 ms scan, then, one second after it
 * ends, a 1500 ms kill. This fragment turns particular progress values into background,
 * status-text and icon changes. Routing goes through router2 when the host is BaseActivity2 and
 * through router otherwise. The idle flag stays false from the scan start until the final
 * navigation.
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
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.module.clean.R
import com.zm.module.clean.viewmodel.CleanViewModel
import com.zm.module.clean.viewmodel.KillVirusViewModel
import component.PermissionDialog
import configs.AgreementUrls
import configs.Constants
import configs.preferences
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_killvirus.*
import timber.log.Timber
import utils.AppSettingsOpener
import utils.CleanStats
import utils.AppWidgetUpdater

@Route(path = "/module_clean/kill_virus")
class KillVirusFragment : BaseFragment() {

    /**
     * Posts the one-second delayed navigation that follows the end of the kill phase.
     */
    private val handler = Handler()

    /**
     * Cleared in startScanVirus and set again just before the final navigation. While it is false,
     * isFullScreen returns true and the toolbar back button does nothing.
     */
    private var idle = true
    /**
     * These four defaults are replaced by readArguments and forwarded unchanged to the clean_succ
     * route as type, title, contentText and id.
     */
    private var title = "手机杀毒"
    private var type = 7
    private var contentText = "杀毒完成"
    private var recordId = -1

    private val cleanViewModel: CleanViewModel by viewModels()

    /**
     * Posts the delayed start of the kill phase. onDestroyView removes all its pending callbacks,
     * so startDoKill never fires after the view is gone.
     */
    private val mHandler: Handler by lazy {
        Handler()
    }
    /**
     * Scoped to this fragment through ViewModelProviders. It supplies the progress callbacks for
     * both phases and the item lists shown during the scan.
     */
    private val viewModel: KillVirusViewModel by lazy {
        ViewModelProviders.of(this).get(KillVirusViewModel::class.java)
    }
    /**
     * Bound to this fragment with its logging switched off. Being lazy, it is first built by
     * whichever permission check runs first.
     */
    private val rxPermission: RxPermissions by lazy {
        RxPermissions(this)
                .apply {
                    setLogging(false)
                }
    }

    /**
     * A single dialog instance is reused. showUserAgreementDialog dismisses it first if it is
     * still added, and onShow re-shows its window.
     */
    private var permissionDialog = PermissionDialog.create()

    /**
     * Calls success at once when both permissions are granted. Under a BaseActivity2 host it also
     * calls success with permissions missing. Otherwise the dialog receives both permission names,
     * so its open button requests them together.
     */
    private fun initPermissions(success: () -> Unit = {}, fail: () -> Unit = {}) {
        val storageGranted = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val phoneGranted = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)

        if (storageGranted && phoneGranted) {
            success()
        } else {
            if (activity is BaseActivity2) {
                success()
            } else {
                showUserAgreementDialog(
                        storageGranted,
                        phoneGranted,
                        success,
                        fail,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                )
            }
        }
    }

    override fun isFullScreen(): Boolean {
        return !idle
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_killvirus, container, false)
    }

    /**
     * The order matters here: the permission gate runs before readArguments, so a host that fails
     * the gate never reads the arguments or touches the toolbar.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val storageGranted = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val phoneGranted = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)
        // Only a BaseActivity host missing either permission is sent back to the main route with
        // no delay. The return stops every later step.
        if (activity is BaseActivity && !(storageGranted && phoneGranted)) {
            router.setDelay(0L)
            router.backTo("/module_clean/main")
            return
        }

        readArguments()
        // When CleanStats reports no scan is due, the scan is skipped. The result route then gets
        // a fixed content text in place of the contentText argument, while type, title and id
        // still come from the arguments.
        if (!CleanStats.shouldScanVirus())
            if (activity is BaseActivity2) {
                router2.back()
                router2.setDelay(0L)
                router2.navigate("/module_clean/main/clean_succ", mapOf(
                        "type" to type,
                        "title" to title,
                        "contentText" to "手机很安全",
                        "id" to recordId
                ))
            } else {
                router.back()
                router.setDelay(0L)
                router.navigate("/module_clean/main/clean_succ", mapOf(
                        "type" to type,
                        "title" to title,
                        "contentText" to "手机很安全",
                        "id" to recordId
                ))
            }
        else
            initPermissions(success = {
                preferences(Kue.getKue()).edit().apply {
                    // Sets the count to 1 rather than incrementing it, and stores the current time
                    // and CleanStats' date string. apply() writes in the background, and the
                    // widget refresh below follows right after.
                    this.putInt("num_kill_virus", 1)
                    this.putLong("time_kill_virus", System.currentTimeMillis())
                    this.putString("today_first_virus_date", CleanStats.getCurDateStr())
                    this.apply()
                }
                context?.let { AppWidgetUpdater.update(it) }
                context?.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))

                startScanVirus()
            }, fail = {
                if (activity is BaseActivity2) {
                    // Denial or a failed request leaves the screen: a BaseActivity2 host is
                    // finished, any other host goes back.
                    activity?.finish()
                } else {
                    router.back()
                }
            })

    }

    /**
     * Indices 0 to 2 are used by the scan phase, and indices 3 and 4 by the kill phase.
     */
    private val statusTexts = arrayOf("隐私风险扫描中…", "网络安全扫描中…", "扫描已完成", "优化隐私安全", "优化网络安全")

    /**
     * Index 0 is set when each phase starts at progress 0. Index 1 is set halfway through the
     * scan.
     */
    private val backgrounds = arrayOf(R.drawable.bg_netspeed_fragment, R.drawable.bg_killvirus2_fragment)

    /**
     * Scans for 3500 ms. Each progress value updates the percent text, and the when block reacts
     * only to exactly 0, 50, 70 and 100. When the scan completes, startDoKill runs one second
     * later on mHandler.
     */
    @SuppressLint("SetTextI18n")
    private fun startScanVirus() {
        idle = false
        // The animation keeps playing through both phases until onDestroyView cancels it.
        lottie_scan.playAnimation()
        viewModel.startScan(3500L, { progress ->
            tv_percent_kill.text = progress.toString()
            when (progress) {
                0 -> {
                    root_view.setBackgroundResource(backgrounds[0])
                    tv_title_desc.text = statusTexts[0]
                    iv_bottom_private.visibility = View.VISIBLE
                    ll_bottom_private_status.visibility = View.INVISIBLE
                    iv_bottom_private_status.visibility = View.INVISIBLE
                    iv_bottom_virus.visibility = View.VISIBLE
                    iv_bottom_virus_status.visibility = View.INVISIBLE
                    iv_bottom_net.visibility = View.VISIBLE
                    ll_bottom_net_status.visibility = View.INVISIBLE
                    iv_bottom_net_status.visibility = View.INVISIBLE
                }
                50 -> {
                    root_view.setBackgroundResource(backgrounds[1])
                    tv_title_desc.text = statusTexts[1]
                    iv_bottom_private.visibility = View.INVISIBLE
                    ll_bottom_private_status.visibility = View.VISIBLE
                    // The privacy result count shown here is the fixed text "1".
                    tv_bottom_private_status.text = "1"
                    iv_bottom_private_status.visibility = View.INVISIBLE
                }
                70 -> {
                    iv_bottom_virus.visibility = View.INVISIBLE
                    iv_bottom_virus_status.visibility = View.VISIBLE
                }
                100 -> {
                    tv_title_desc.text = statusTexts[2]
                    iv_bottom_net.visibility = View.INVISIBLE
                    ll_bottom_net_status.visibility = View.VISIBLE
                    tv_bottom_net_status.text = "1"
                    iv_bottom_net_status.visibility = View.INVISIBLE
                }
            }

            // Each step of ten percent shows the next item of the current phase
            if (progress in 1..49) {
                // Integer division picks a band of ten. For example, 37 gives index 3, so privacy
                // group 3 is shown. Progress 63 gives (63-50)/10 = 1, a network group. Progress 99
                // gives 4, which is stored but shown for neither phase.
                val index = progress / 10
                // Comparing with the stored index calls setData once per band, not once for every
                // progress value.
                if (currentIndex != index) {
                    currentIndex = index
                    if (currentIndex in 0..3)
                        itemStatusView.setData(viewModel.getPrivacyItems(currentIndex, itemCount))
                }
            } else if (progress in 51..99) {
                val index = (progress - 50) / 10
                if (currentIndex != index) {
                    currentIndex = index
                    if (currentIndex in 0..3)
                        itemStatusView.setData(viewModel.getNetworkItems(currentIndex, itemCount))
                }
            } else {
                // Progress 0, 50 and 100 reset the index to -1. The next band's index 0 then
                // differs from it, so the first group of each phase is shown.
                currentIndex = -1
            }
        }) {
            // One second after the scan ends, the kill phase starts. This callback is dropped if
            // the view is destroyed first.
            mHandler.postDelayed({
                startDoKill()
            }, 1000L)
        }
    }

    /**
     * Passed as the count argument to getPrivacyItems and getNetworkItems.
     */
    private val itemCount = 4
    /**
     * A value of -1 means no band is shown yet. The field is compared in the scan callback so each
     * band loads only once.
     */
    private var currentIndex: Int = -1

    /**
     * The agreement and policy callbacks only hide the dialog window before navigating away. On
     * return, this shows it again if the fragment is still added.
     */
    override fun onShow() {
        super.onShow()
        if (permissionDialog.isAdded) {
            permissionDialog.dialog?.show()
        }
    }

    /**
     * Runs for 1500 ms and clears the item list on every progress value. It acts on exactly 0, 50
     * and 90. One second after completion it sets idle and replaces this screen with the result
     * route, which receives the argument-derived contentText.
     */
    fun startDoKill() {
        viewModel.startKill(1500L, {
            tv_percent_kill.text = it.toString()
            itemStatusView.setData(null)
            if (it == 0) {
                root_view.setBackgroundResource(backgrounds[0])
                tv_title_desc.text = statusTexts[3]
            }
            if (it == 50) {
                tv_title_desc.text = statusTexts[4]
                iv_bottom_private.visibility = View.INVISIBLE
                ll_bottom_private_status.visibility = View.INVISIBLE
                iv_bottom_private_status.visibility = View.VISIBLE
            }
            if (it == 90) {
                iv_bottom_net.visibility = View.INVISIBLE
                ll_bottom_net_status.visibility = View.INVISIBLE
                iv_bottom_net_status.visibility = View.VISIBLE
            }
        }) {
            handler.postDelayed({
                // Set before routing so that the toolbar back button and isFullScreen act as idle
                // again.
                idle = true
                if (activity is BaseActivity2) {
                    router2.back()
                    router2.navigate("/module_clean/main/clean_succ", mapOf(
                            "type" to type,
                            "title" to title,
                            "contentText" to contentText,
                            "id" to recordId
                    ))
                } else {
                    router.back()
                    router.navigate("/module_clean/main/clean_succ", mapOf(
                            "type" to type,
                            "title" to title,
                            "contentText" to contentText,
                            "id" to recordId
                    ))
                }

            }, 1000L)
        }
    }

    /**
     * Stops pending work tied to the view: the queued kill start, the view model's timers and the
     * animation. lottie_scan uses ?. because the synthetic lookup can return null once the view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mHandler.removeCallbacksAndMessages(null)
        viewModel.cancel()
        lottie_scan?.cancelAnimation()
    }

    /**
     * Sets the granted flags shown in the dialog and treats location as already granted. It wires
     * three callbacks and queues the dialog in the "main" DialogPool. Any exception is only
     * logged, so in that case neither success nor fail runs.
     */
    private fun showUserAgreementDialog(
            isStorageChecked: Boolean,
            isDeviceChecked: Boolean,
            success: () -> Unit = {},
            fail: () -> Unit = {},
            vararg permissions: String
    ) {
        try {
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            permissionDialog.storageGranted = isStorageChecked
            permissionDialog.deviceGranted = isDeviceChecked
            permissionDialog.locationGranted = true
            // The Constants switch picks the alternate or the standard agreement URL for the
            // secrets route.
            permissionDialog.userAgreementCallback = {
                permissionDialog.dialog?.hide()
                if (activity is BaseActivity2) {
                    router2.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.huaweiSwitchState) {
                        AgreementUrls.alternateUserAgreementUrl()
                    } else {
                        AgreementUrls.userAgreementUrl()
                    }))
                } else {
                    router.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.huaweiSwitchState) {
                        AgreementUrls.alternateUserAgreementUrl()
                    } else {
                        AgreementUrls.userAgreementUrl()
                    }))
                }
            }
            // The same pattern as the agreement callback, using the privacy policy URLs.
            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                if (activity is BaseActivity2) {
                    router2.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.huaweiSwitchState) {
                        AgreementUrls.alternatePrivacyPolicyUrl()
                    } else {
                        AgreementUrls.privacyPolicyUrl()
                    }))
                } else {
                    router.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.huaweiSwitchState) {
                        AgreementUrls.alternatePrivacyPolicyUrl()
                    } else {
                        AgreementUrls.privacyPolicyUrl()
                    }))
                }
            }
            // Only an explicit press in the dialog starts the system request, with the same
            // success and fail handlers.
            permissionDialog.openPermissionCallback = {
                checkPermissionRequestEachCombined(success, fail, *permissions)
            }
            // With no fragment manager nothing is shown, and neither handler is ever called.
            fragmentManager?.let {
                DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(permissionDialog, "shoesAddition", it, 1))
            }
        } catch (e: Throwable) {
            Timber.tag("KillVirusFragment").e(e)
        }
    }

    /**
     * RxPermissions' requestEachCombined emits one combined result. It counts as granted only when
     * every requested permission is granted, so one denial leads to fail.
     */
    @SuppressLint("CheckResult")
    fun checkPermissionRequestEachCombined(
            success: () -> Unit = {},
            fail: () -> Unit = {},
            vararg permissions: String
    ) {
        rxPermission
                .requestEachCombined(*permissions)
                .subscribe(Consumer<Permission> {
                    if (it.granted) {
                        success()
                    } else {
                        // With no rationale to show, the app settings page opens before fail runs.
                        if (!it.shouldShowRequestPermissionRationale) {
                            //勾选了不再提示
                            context?.let {
                                AppSettingsOpener.open(it, BaseApplication.app.packageName)
                            }
                        }
                        fail()
                    }
                }, Consumer<Throwable> {
                    // If the request stream errors, the screen is left the same way fail leaves
                    // it.
                    it.printStackTrace()
                    if (activity is BaseActivity2) {
                        activity?.finish()
                    } else {
                        router.back()
                    }
                })
    }


    /**
     * Also wires the toolbar back button, which ignores clicks while a phase runs. A missing
     * arguments bundle or key falls back to the defaults: with no arguments, type is 7 and id is
     * -1.
     */
    private fun readArguments() {
        toolbar?.setNavigationOnClickListener {
            if (idle) {
                if (activity is BaseActivity2) {
                    activity?.finish()
                } else {
                    router.back()
                }
            }
        }
        title = arguments?.getString("title") ?: "手机杀毒"
        type = arguments?.getInt("type", 7) ?: 7
        contentText = arguments?.getString("contentText") ?: "杀毒完成"
        recordId = arguments?.getInt("id", -1) ?: -1
        name_toolbar.text = title
    }

    companion object {
        const val TAG = "KillVirusFragment"
    }
}

/*
 * Runs the splash screen's startup once the fragment is lazily loaded: it starts push setup, then
 * either checks login (when no device id exists) or refreshes the token, registers a device-sync
 * logger and requests navigation tabs. Leaving the splash waits on MainViewModel.navTabs: the
 * first non-null value calls navigateNext, which picks a route from hotStartBack and
 * Constants.huaweiSwitchState. The view model is scoped to the host activity, so onDestroyView
 * removes this fragment's observers and shuts down the executor. showUserAgreement builds a
 * PermissionDialog whose accept and close callbacks rerun the same startup checks.
 */
package com.zm.clean.component

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jy.cleanswift.R
import com.zm.clean.viewmodule.MainViewModel
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.router.Router
import com.zm.common.util.TaskExecutor
import com.zm.common.util.LogUtils2

import app.device.DeviceReporter

import component.PermissionDialog

import configs.AgreementUrls
import configs.Constants
import configs.DeviceIdHelper
import configs.preferences

import kotlin.jvm.JvmField

import livedata.TokenLiveData

import repository.PageTracker

import service.IMineService

import timber.log.Timber

@Route(path = "/app/splash")
class SplashFragment : BaseFragment() {

    @Autowired(name = "isHotStartBack")
    @JvmField
    var hotStartBack: Boolean = false

    /**
     * Uses activity!!, so first access must happen while the fragment is attached; the instance is
     * shared with other fragments of the same activity.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }
    private val executor by lazy {
        TaskExecutor()
    }

    private var permissionDialog: PermissionDialog = PermissionDialog.create()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The activity-scoped LiveData outlives this fragment, so observers owned by it are
        // dropped explicitly here.
        viewModel.tokenSwitch.removeObservers(this)
        viewModel.navTabs.removeObservers(this)
        executor.shutdown()
        PageTracker.onPageEnd("startup_home_page")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The page-start event here pairs with the page-end event in onDestroyView.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        initView()
        PageTracker.onPageStart("startup_home_page")
    }

    override fun onShow() {
        super.onShow()
    }

    private fun initView() {
        if (hotStartBack) {
            // view!! assumes the layout is already inflated when lazyLoad runs.
            view!!.findViewById<ConstraintLayout>(R.id.root_view)
                .setBackgroundResource(com.zm.module.R.drawable.layer_splash)
        }

        viewModel.initPush()
        val rankId = Constants.rankId
        val hasRank = rankId.isNotEmpty()
        runStartupSteps()
    }

    private fun runStartupSteps() {
        initStartupChecks()
        onStartupFinished()
    }

    /**
     * Each call adds fresh observers to TokenLiveData and navTabs, so calling it again from the
     * dialog callbacks registers them a second time.
     */
    private fun initStartupChecks() {
        Router.preload("/mine/service")
        val deviceId = DeviceIdHelper.getDeviceId(BaseApplication.app)
        if (deviceId.isEmpty()) {
            // isLoggedIn runs on the AsyncTask pool rather than the main thread; only a logged-out
            // result hands the toast to the executor.
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                if (!(Router.getService("/mine/service") as IMineService).isLoggedIn()) {
                    executor.execute {
                        showToast("亲，网络连接好像有异常，请检查！")
                    }
                }
            }
        } else {
            TokenLiveData.run {
                observe(this@SplashFragment, Observer { success ->
                    if (success != true) {
                        showToast("亲，网络连接好像有异常，请检查！")
                    }
                })
                // Refresh is requested after observe so the observer sees the outcome.
                refresh()
            }
        }
        DeviceReporter.setSyncCallback(QidChangeListener)
        viewModel.loadNavTabs()
        viewModel.navTabs.observe(this, Observer { nav ->
            if (nav != null) {
                navigateNext()
            }
        })
    }

    private fun onStartupFinished() {
    }

    private fun navigateNext() {
        // Four outcomes: hot start with the switch on just goes back; hot start with it off goes
        // back then pushes splashAd with isHotStartBack true and no animation; cold start replaces
        // this page with index when on, or with splashAd when off.
        if (hotStartBack) {
            LogUtils2.tag("HotStartTag").d("HUAWEI_SWITCH_STATE ")
            if (Constants.huaweiSwitchState) {
                router.back()
            } else {
                router.back()
                router.push("/app/splashAd", mapOf("isHotStartBack" to true), animation = false)
                LogUtils2.tag("HotStartTag").d("isnot HUAWEI_SWITCH_STATE")
            }
        } else {
            if (Constants.huaweiSwitchState) {
                router.replace("/app/index")
            } else {
                router.replace("/app/splashAd")
            }
        }
    }

    // Logs the qid reported by the device sync
    private object QidChangeListener : DeviceReporter.ResultCallback {

        private const val QID = "qid"
        private const val REASON = "reason"

        /**
         * A missing or empty qid reads the reason but logs nothing; otherwise the new qid is
         * logged.
         */
        override fun onResult(result: Boolean, map: Map<String, String>) {
            val qid = map[QID]
            if (qid == null || qid.isEmpty()) {
                val reason = map[REASON]
            } else {
                LogUtils2.tag("qidChange").i("DeviceRepository  syncDevice  qid 更新 qid=" + qid)
            }
        }
    }

    //region 用户协议
    private fun showUserAgreement() {
        // Any throwable raised while setting up or showing the dialog is logged and not rethrown.
        try {
            // Dismisses an already added dialog so show does not add it twice.
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            // With the switch off, the agreement is marked shown before the user answers; the
            // accept callback marks it in every case.
            if (!Constants.huaweiSwitchState){
                preferences(Kue.kue).edit {
                    putBoolean("isShowedUserAgreement", true)
                }
            }
            permissionDialog.showAgreement = true
            permissionDialog.userAgreementCallback = (object : () -> Unit {
                override fun invoke() {
                    // hide keeps the dialog alive behind the pushed agreement page, unlike a
                    // dismiss.
                    permissionDialog.dialog?.hide()
                    router.push(
                        "/module_mine/index/secrets",
                        mapOf("url" to if (Constants.huaweiSwitchState) AgreementUrls.alternateUserAgreementUrl()
                        else AgreementUrls.userAgreementUrl())
                    )
                }
            })
            permissionDialog.privacyPolicyCallback = (object : () -> Unit {
                override fun invoke() {
                    permissionDialog.dialog?.hide()
                    router.push(
                        "/module_mine/index/secrets",
                        mapOf("url" to if (Constants.huaweiSwitchState) AgreementUrls.alternatePrivacyPolicyUrl()
                        else AgreementUrls.privacyPolicyUrl())
                    )
                }
            })
            permissionDialog.openPermissionCallback = (object : () -> Unit {
                override fun invoke() {
                    preferences(Kue.kue).edit {
                        putBoolean("isShowedUserAgreement", true)
                    }
                    initStartupChecks()
                    onStartupFinished()
                }
            })
            permissionDialog.closeCallback = (object : () -> Unit {
                override fun invoke() {
                    // With the switch on, closing the dialog does not run the startup checks, so
                    // nothing triggers navigation.
                    if (!Constants.huaweiSwitchState) {
                        initStartupChecks()
                        onStartupFinished()
                    }
                }
            })
            // fragmentManager is null once the fragment is detached; the dialog is then not shown.
            val fm = fragmentManager
            if (fm != null) {
                permissionDialog.show(fm, "agreement")
            }
        } catch (throwable: Throwable) {
            Timber.tag("SplashFragment").e(throwable)
        }

    }
    //endregion
}

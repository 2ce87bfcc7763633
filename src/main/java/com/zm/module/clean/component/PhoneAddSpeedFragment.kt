/*
 * Runs a clean or speed-up screen. On first visibility it reads its arguments into fields and sets
 * up the toolbar, counter and Lottie animations for the clean type. If CleanStats reports nothing
 * to clean, it goes straight to the success route. Otherwise it checks storage and phone-state
 * permissions, then saveCleanTime records a timestamp in preferences and startAddSpeed has the
 * view model count toward cleanValue before replacing this screen with the success route.
 * Navigation uses router2 when the host activity is a BaseActivity2 and router otherwise, and one
 * permission dialog instance is kept so onShow can redisplay it.
 */
package com.zm.module.clean.component

import android.Manifest
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.module.clean.R
import com.zm.module.clean.viewmodel.PhoneAddSpeedViewModel
import component.PermissionDialog
import configs.AgreementUrls
import configs.Constants
import configs.preferences
import timber.log.Timber
import utils.AppSettingsOpener
import utils.CleanStats
import utils.AppWidgetUpdater

/**
 * Registered under this path; callers pass the Bundle keys read in loadArguments.
 */
@Route(path = "/module_clean/phone_add_speed")
class PhoneAddSpeedFragment : BaseFragment() {
    /**
     * Target for the counter and part of the success text; set in loadArguments, where a missing
     * or zero argument becomes viewModel.randomCleanValue().
     */
    private var cleanValue = 0
    /**
     * Scoped to this fragment through ViewModelProviders.of(this) and obtained lazily on first
     * use.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this)[PhoneAddSpeedViewModel::class.java]
    }

    /**
     * Stops the view model's counting started in startAddSpeed and cancels the main animation as
     * the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.stop()
        view?.findViewById<LottieAnimationView>(R.id.lottie_addSpeed)?.cancelAnimation()
    }

    override fun isFullScreen(): Boolean = true

    companion object {
        const val TAG = "PhoneAddSpeedFragment"
    }

    /**
     * Lazy RxPermissions bound to this fragment with logging off; used for the isGranted checks
     * and for requestEachCombined.
     */
    private val rxPermission by lazy {
        RxPermissions(this).also { it.setLogging(false) }
    }

    /**
     * Records when each clean type last ran, but only for a full clean; with isAllChecked false
     * nothing is written. Types 6 and 1 also store a count of 1, and any type without a branch
     * here, such as 15, writes nothing. Types 6 and 0 also refresh app widgets through
     * AppWidgetUpdater and an ACTION_APPWIDGET_UPDATE broadcast.
     */
    private fun saveCleanTime() {
        if (!isAllChecked) return
        when (type) {
            6 -> {
                // Here the widgets are refreshed before the new time is written below; the type 0
                // branch writes the time first.
                context?.let { AppWidgetUpdater.update(it) }
                context?.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
                preferences(Kue.kue).edit {
                    putInt("num_phone_add_speed", 1)
                    putLong("time_phone_add_speed", System.currentTimeMillis())
                }
            }
            1 -> {
                preferences(Kue.kue).edit {
                    putInt("num_picture_clean", 1)
                    putLong("time_picture_clean", System.currentTimeMillis())
                }
            }
            5 -> {
                preferences(Kue.kue).edit {
                    putLong("time_uninstall_clean", System.currentTimeMillis())
                }
            }
            0 -> {
                preferences(Kue.kue).edit {
                    putLong("time_main_clean", System.currentTimeMillis())
                }
                context?.let { AppWidgetUpdater.update(it) }
                context?.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
            }
            4 -> {
                preferences(Kue.kue).edit {
                    putLong("time_wechat_clean", System.currentTimeMillis())
                }
            }
            2 -> {
                preferences(Kue.kue).edit {
                    putLong("time_video_clean", System.currentTimeMillis())
                }
            }
            3 -> {
                preferences(Kue.kue).edit {
                    putLong("time_qq_clean", System.currentTimeMillis())
                }
            }
        }
    }

    /**
     * Stays -1 until loadArguments runs; drives saveCleanTime, setupViews, the CleanStats check
     * and the events posted on completion.
     */
    private var type = -1 // 清理的类型
    /**
     * When false, saveCleanTime writes nothing and a type 0 completion posts
     * update_garbage_notcheckall_clean.
     */
    private var isAllChecked = true // 是否是全部清理
    private var title = "" // 清理界面名称
    private var cleanValueUnit = "" // 清理的单位
    private var cleanValueName = "" // 清理对象的名称
    private var contentText = "" // 清理成功文案
    private var skipText = "" // 跳过清理时的文案
    private var isAddingSpeed = true // 加速进行中为false，加速完成后置回true
    /**
     * Passed on as "id" to the success route; -1 when the argument is absent.
     */
    private var id = -1

    /**
     * Runs success at once when both WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are granted.
     * Otherwise it shows the permission dialog with the current grant states, and success or fail
     * runs later from the system request result.
     */
    private fun initPermissions(
        success: () -> Unit = {},
        fail: () -> Unit = {},
    ) {
        val hasStorage = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasPhoneState = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)

        if (!hasStorage || !hasPhoneState) {
            // A BaseActivity2 host proceeds without the dialog even while a permission is missing.
            if (activity is BaseActivity2) {
                success()
            } else {
                showUserAgreementDialog(
                    hasStorage,
                    hasPhoneState,
                    success = success,
                    fail = fail,
                    permissions = *arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                    )
                )
            }
        } else {
            success()
        }
    }

    // 加载参数
    private fun loadArguments() {
        // Without arguments nothing is set, so type stays -1 and onFragmentFirstVisible's else
        // branch leaves the screen.
        arguments?.let {
            // A missing type defaults to 6, the phone speed-up case.
            type = it.getInt("type", 6)
            isAllChecked = it.getBoolean("isAllChecked", true)
            // Reads type, so type must be loaded first; a missing title gives "垃圾清理" for type 0
            // and "手机加速" otherwise.
            title = it.getString("title") ?: if (type == 0) "垃圾清理" else "手机加速"
            id = it.getInt("id", -1)
            // The default argument is evaluated before getInt is called, so randomCleanValue()
            // runs even when "cleanValue" is present. An explicit 0 is replaced by a fresh random
            // value below.
            cleanValue = it.getInt("cleanValue", viewModel.randomCleanValue())
            if (cleanValue == 0) {
                cleanValue = viewModel.randomCleanValue()
            }
            cleanValueUnit = it.getString("cleanValueUnit") ?: "MB"
            // A missing name gives "内存" only for type 6 and "垃圾" for every other type.
            cleanValueName = it.getString("cleanValueName") ?: if (type == 6) "内存" else "垃圾"

            // Order matters here: this text reads type, cleanValue, cleanValueUnit and
            // cleanValueName set above. For example, type 6 with 300, "MB" and "内存" gives
            // "已为您释放300MB内存". For type 0 with Constants.appSettings.garbageSize "120MB" it gives "已清理120MB垃圾". A size
            // starting with "0" is swapped for a random value plus "MB".
            contentText = it.getString("cleanSucText") ?: if (type == 0) {
                // An empty garbageSize falls back to the counted value; for example, 250 and "MB"
                // give "已清理250MB垃圾".
                val showText = if (Constants.appSettings.garbageSize.isNotEmpty()) {
                    if (Constants.appSettings.garbageSize.startsWith("0")) {
                        viewModel.randomCleanValue().toString() + "MB"
                    } else {
                        Constants.appSettings.garbageSize
                    }
                } else {
                    "${cleanValue}${cleanValueUnit}"
                }
                "已清理${showText}垃圾"
            } else {
                "已为您释放${cleanValue}${cleanValueUnit}${cleanValueName}"
            }

            // Used by showCleanSuccess when cleaning is skipped, in place of contentText.
            skipText = it.getString("cleanSkipText") ?: "已加速至最佳状态！"

        }
    }


    /**
     * Requests all given permissions as one combined result, so success runs only when every one
     * is granted. On a denial where the system will no longer show a rationale, the app settings
     * page opens before fail runs. An error in the stream is printed and the screen is left:
     * finish for a BaseActivity2 host, otherwise back to /module_clean/main.
     */
    @SuppressLint("CheckResult")
    fun checkPermissionRequestEachCombined(
        success: () -> Unit = {},
        fail: () -> Unit = {},
        vararg permissions: String
    ) {
        rxPermission
            .requestEachCombined(*permissions)
            .subscribe(
                { permission ->
                    when {
                        permission.granted -> success()
                        else -> {

                            if (!permission.shouldShowRequestPermissionRationale) {
                                context?.let {
                                    AppSettingsOpener.open(
                                        it,
                                        BaseApplication.app.packageName
                                    )
                                }
                            }
                            fail()
                        }
                    }
                },
                {
                    it.printStackTrace()
                    if (activity is BaseActivity2) {
                        activity?.finish()
                    } else {
                        // The delay is set to 0 before backTo, as at each backTo call in this
                        // class.
                        router.setDelay(0L)
                        router.backTo("/module_clean/main")
                    }
                }
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; the views are configured later in setupViews, once the
        // arguments are loaded.
        return inflater.inflate(R.layout.fragment_phoneaddspeed, container, false)
    }

    /**
     * One instance is reused across calls; onShow re-shows it while it is still added.
     */
    private var permissionDialog: PermissionDialog = PermissionDialog.create()
    /**
     * Fills the reused PermissionDialog with the grant flags and three callbacks, then queues it
     * in the "main" DialogPool; any throwable is only logged. Location is marked granted and is
     * not part of the request. The permissions vararg goes to the open-permission callback, so
     * success and fail run after the system request, not here.
     */
    private fun showUserAgreementDialog(
        hasStorage: Boolean,
        hasPhoneState: Boolean,
        success: () -> Unit = {},
        fail: () -> Unit = {},
        vararg permissions: String
    ) {
        try {
            // Dismissed first while still attached, so the instance is detached before it is
            // queued again.
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            permissionDialog.storageGranted = hasStorage
            permissionDialog.deviceGranted = hasPhoneState
            permissionDialog.locationGranted = true
            // Hides rather than dismisses the dialog before opening the agreement page. router2 or
            // router is chosen by host type, and huaweiSwitchState selects the alternate URL.
            permissionDialog.userAgreementCallback = {
                permissionDialog.dialog?.hide()
                if (activity is BaseActivity2) {
                    router2.navigate(
                        "/module_mine/index/secrets", mapOf(
                            "url" to if (Constants.huaweiSwitchState) {
                                AgreementUrls.alternateUserAgreementUrl()
                            } else {
                                AgreementUrls.userAgreementUrl()
                            }
                        )
                    )
                } else {
                    router.navigate(
                        "/module_mine/index/secrets", mapOf(
                            "url" to if (Constants.huaweiSwitchState) {
                                AgreementUrls.alternateUserAgreementUrl()
                            } else {
                                AgreementUrls.userAgreementUrl()
                            }
                        )
                    )
                }

            }
            // Same flow as the agreement link, using the privacy policy URLs.
            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                if (activity is BaseActivity2) {
                    router2.navigate(
                        "/module_mine/index/secrets", mapOf(
                            "url" to if (Constants.huaweiSwitchState) {
                                AgreementUrls.alternatePrivacyPolicyUrl()
                            } else {
                                AgreementUrls.privacyPolicyUrl()
                            }
                        )
                    )
                } else {
                    router.navigate(
                        "/module_mine/index/secrets", mapOf(
                            "url" to if (Constants.huaweiSwitchState) {
                                AgreementUrls.alternatePrivacyPolicyUrl()
                            } else {
                                AgreementUrls.privacyPolicyUrl()
                            }
                        )
                    )
                }
            }

            // Tapping to grant starts the system request, whose outcome chooses between success
            // and fail.
            permissionDialog.openPermissionCallback = {
                checkPermissionRequestEachCombined(success, fail, *permissions)
            }
            // Without a fragmentManager nothing is shown, and neither success nor fail ever runs.
            fragmentManager?.let {
                // Queued in the "main" pool with tag "shoesAddition" and the value 1 passed into
                // DialogRequest.
                DialogPoolManager.getPool("main").show(
                    DialogPool.DialogRequest(permissionDialog, "shoesAddition", it, 1)
                )
            }

        } catch (e: Throwable) {
            Timber.tag("PhoneAddSpeedFragment").e(e)
        }
    }

    /**
     * Must run after loadArguments because it reads title, type, cleanValueUnit and
     * cleanValueName. Type 0 hides the counter, unit and name views; other types show them.
     * lottie_zhuanqing stays hidden except for types 4, 3, 1, 2 and 15 to 21, which play it over a
     * background animation. The main animation is started at the end for every type.
     */
    private fun setupViews() {
        view?.findViewById<TextView>(R.id.name_toolbar)?.text = title
        requireView().findViewById<TextView>(R.id.tv_memoryNum)
            .visibility = if (type == 0) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_cleanValue_unit)
            .visibility = if (type == 0) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_cleanValue_name)
            .visibility = if (type == 0) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_cleanValue_unit)?.text = cleanValueUnit
        view?.findViewById<TextView>(R.id.tv_cleanValue_name)?.text = cleanValueName

        requireView().findViewById<LottieAnimationView>(R.id.lottie_zhuanqing).visibility =
            View.GONE
        when (type) {
            0 -> {
                requireView().findViewById<LottieAnimationView>(R.id.lottie_addSpeed)
                    .setBackgroundColor(resources.getColor(R.color.color_F6687F))
                requireView().findViewById<LottieAnimationView>(R.id.lottie_addSpeed)
                    .setAnimation("clean_main_cleaning.zip")
            }
            4, 3, 1, 2, in 15..21 -> {
                requireView().findViewById<LottieAnimationView>(R.id.lottie_addSpeed)
                    .setAnimation("clean_qq_wechat_zhuanqing_bg.json")
                requireView().findViewById<LottieAnimationView>(R.id.lottie_zhuanqing)
                    .visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(R.id.lottie_zhuanqing)
                    .setAnimation("clean_qq_wechat_zhuanqing.zip")
                requireView().findViewById<LottieAnimationView>(R.id.lottie_zhuanqing).playAnimation()
            }
            5 -> {
                requireView().findViewById<LottieAnimationView>(R.id.lottie_addSpeed)
                    .setAnimation("clean_main_uninstall_remain.zip")
            }
            else -> {
                // Type 6 and every type not listed above use the phone speed-up animation.
                requireView().findViewById<LottieAnimationView>(R.id.lottie_addSpeed)
                    .setAnimation("clean_phoneadd.zip")
            }
        }
        requireView().findViewById<LottieAnimationView>(R.id.lottie_addSpeed).playAnimation()
    }

    /**
     * Has the view model count toward cleanValue over 3500 ms in a BaseActivity2 host and 2000 ms
     * otherwise. Each progress value is written into tv_memoryNum, except for type 0, which blanks
     * the counter, unit and name texts instead. On completion it replaces this screen with the
     * success route carrying contentText and posts type-specific LiveEventBus events.
     */
    private fun startAddSpeed() {
        //启动加速
        isAddingSpeed = false
        requireView().findViewById<LottieAnimationView>(R.id.lottie_addSpeed).playAnimation()
        viewModel.startCount(
            targetValue = cleanValue,
            time = if (activity is BaseActivity2) 3500L else 2000L,
            onProgress = { currentValue ->
                if (type == 0) {
                    requireView().findViewById<TextView>(R.id.tv_memoryNum).text = ""
                    requireView().findViewById<TextView>(R.id.tv_cleanValue_unit).text = ""
                    requireView().findViewById<TextView>(R.id.tv_cleanValue_name).text = ""
                } else
                    requireView().findViewById<TextView>(R.id.tv_memoryNum).text =
                        currentValue.toString()
            },
            onComplete = {

                isAddingSpeed = true
                if (activity is BaseActivity2) {
                    router2.replace(
                        "/module_clean/main/clean_succ",
                        mapOf(
                            "type" to type,
                            "title" to title,
                            "contentText" to contentText
                        )
                    )
                } else {
                    router.replace(
                        "/module_clean/main/clean_succ",
                        mapOf(
                            "type" to type,
                            "title" to title,
                            "contentText" to contentText,
                            "id" to id
                        )
                    )
                }
                if (type == 6) { //手机加速-生成新的数字
                    // New random value in 30..49: Math.random() in [0,1) times 20 plus 30,
                    // truncated; for example, 0.5 gives 40.
                    Constants.percent = (Math.random() * 20 + 30).toInt()
                    LiveEventBus.get("update_suspend_ball_null", Boolean::class.java)
                        .post(true)
                }
                if (type == 4) { //微信清理
                    LiveEventBus.get("update_wechat_clean", Boolean::class.java).post(true)
                }
                if (type == 2) { //视频清理
                    LiveEventBus.get("update_video_clean", Boolean::class.java).post(true)
                }
                //未全选时发送通知
                if (!isAllChecked && type == 0) { //垃圾
                    // Only a partial garbage clean posts this event; a full one has already saved
                    // its time in saveCleanTime.
                    LiveEventBus.get("update_garbage_notcheckall_clean", Boolean::class.java)
                        .post(true)
                }
            }
        )
    }

    /**
     * Entry point for the whole flow. A BaseActivity host missing either permission goes straight
     * back to /module_clean/main. Otherwise arguments and views are set up, and a type whose
     * CleanStats check reports nothing to do goes to the success screen with skipText. Types 9 to
     * 21 without their own case skip that check and go on to the permission step.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val hasStorage = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasPhoneState = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)
        // Checked before loadArguments, so this exit never reads the arguments.
        if (activity is BaseActivity && (!hasStorage || !hasPhoneState)) {
            router.setDelay(0L)
            router.backTo("/module_clean/main")
            return
        }
        loadArguments()
        setupViews()

        //不需要再次清理时直接显示成功页
        when (type) {
            6 -> {
                if (!CleanStats.canPhoneAddSpeed()) {
                    showCleanSuccess(type)
                    return
                }
            }
            1 -> {
                if (!CleanStats.hasPictureGarbage()) {
                    showCleanSuccess(type)
                    return
                }
            }
            3 -> {
                if (!CleanStats.hasQqGarbage()) {
                    showCleanSuccess(type)
                    return
                }
            }
            4 -> {
                if (!CleanStats.hasWechatGarbage()) {
                    showCleanSuccess(type)
                    return
                }
            }
            2 -> {
                if (!CleanStats.hasVideoGarbage()) {
                    showCleanSuccess(type)
                    return
                }
            }
            5 -> {
                if (!CleanStats.hasResidualGarbage()) {
                    showCleanSuccess(type)
                    return
                }
            }
            0 -> {
                if (!CleanStats.needsClean()) {
                    showCleanSuccess(type)
                    return
                }
            }
            else -> if (type < 9 || type > 21) {
                // Reached for types outside 0..6 and 9..21, such as 7, 8 or -1 when no arguments
                // were given.
                if (activity is BaseActivity2) {
                    activity?.finish()
                } else {
                    router.setDelay(0L)
                    router.backTo("/module_clean/main")
                }
                return
            }
        }
        // 权限检查
        initPermissions(
            success = {
                saveCleanTime()
                startAddSpeed()
            },
            fail = {
                if (activity is BaseActivity2) {
                    // With permissions refused, the screen ends without saving a time or starting
                    // the count.
                    activity?.finish()
                } else {
                    router.setDelay(0L)
                    router.backTo("/module_clean/main")
                }
            },
        )
    }


    /**
     * Replaces this screen with the success route at once, carrying skipText instead of
     * contentText. saveCleanTime is not called on this path, so no clean time is recorded.
     */
    private fun showCleanSuccess(type: Int) {
        if (activity is BaseActivity2) {
            router2.setDelay(0L)
            router2.replace(
                "/module_clean/main/clean_succ",
                mapOf(
                    "type" to type,
                    "title" to title,
                    "contentText" to skipText,
                    "id" to id
                )
            )
        } else {
            router.setDelay(0L)
            router.replace(
                "/module_clean/main/clean_succ",
                mapOf(
                    "type" to type,
                    "title" to title,
                    "contentText" to skipText,
                    "id" to id
                )
            )
        }
    }

    /**
     * When BaseFragment calls onShow, this re-shows the dialog that the link callbacks hid, as
     * long as the dialog is still added.
     */
    override fun onShow() {
        super.onShow()
        if (permissionDialog.isAdded) {
            permissionDialog.dialog?.show()
        }
    }
}

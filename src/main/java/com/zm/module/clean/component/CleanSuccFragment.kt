/*
 * Shows the screen after a cleaning task finishes and, unless ads are off, runs a chain of ad
 * strategies parsed from JSON that adSp stores under the title key. lazyLoad fills in the view,
 * reports the scene and counts today's visits. After a delay of 1 or 2 seconds it starts the
 * countdown and calls loadStrategy at index closeCount. Each step opens a dialog, a news page or a
 * splash activity, or tries a video ad. A return through onShow or onActivityResult, or a failed
 * video, increments closeCount and loads the next entry, and handleBack decides where to go on
 * back or when the chain ends.
 */
package com.zm.module.clean.component

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.edit
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.MyApplication

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.LogUtils2
import com.zm.module.clean.R
import com.zm.module.clean.viewmodel.CleanViewModel

import configs.Constants
import configs.adSp
import configs.preferences

import data.AdStrategyEntity
import data.Strategy

import reporting.EventTracker

import utils.AccelerateManager
import utils.AdSceneMapper
import repository.AdRepository
import utils.DateSpUtil

import java.text.SimpleDateFormat
import java.util.Date

@Route(path = "/module_clean/main/clean_succ")
class CleanSuccFragment : BaseFragment() {
    private val gson = Gson()

    private val viewModel by lazy { ViewModelProviders.of(this).get(CleanViewModel::class.java) }

    /**
     * Ad steps, tried in order. If this is null, loadStrategy stops, and if it is empty,
     * loadStrategy does nothing; onDestroy resets it to an empty list.
     */
    private var strategies: List<Strategy>? = mutableListOf()
    /**
     * Index of the current strategy; onShow, onActivityResult and showVideoAd increment it before
     * loading the next entry.
     */
    private var closeCount = 0
    private var strategyReady = false
    /**
     * Scene type taken from the arguments. It picks every AdSceneMapper key used for events and
     * reports, and the values 0 and 6 also choose the banner and the longer start delay.
     */
    private var type: Int = 0
    /**
     * Category of the strategy picked last; onShow advances the chain only when this is 1, 4 or 5.
     */
    private var categoryId = 0
    private var title = ""
    private var content = ""
    /**
     * Makes the first onShow, which is the initial display, skip the close handling.
     */
    private var firstResume = true
    /**
     * When the chain runs past its last entry, handleBack(false) runs only if this is true. A
     * closed step, a failed video or a step that was not requested sets it.
     */
    private var shouldFinish = false
    /**
     * Set in lazyLoad; onDestroy reports the stay as the current time minus this value, in
     * milliseconds.
     */
    private var startTimeMillis: Long = 0
    private var countDownTimer: CountDownTimer? = null
    private val handler = Handler()
    private var rotateAnimator: ObjectAnimator? = null

    /**
     * In ad-free mode this goes straight to handleBack(false). Otherwise it acts only when
     * strategyReady is true: a non-empty list resumes at closeCount, and an empty or null list
     * ends with handleBack(false).
     */
    private fun proceedToNext() {
        if (Constants.appSettings.isAdFree()) {
            handleBack(false)
        } else if (strategyReady) {
            if (strategies.isNullOrEmpty().not()) {
                loadStrategy(closeCount, true)
            } else {
                handleBack(false)
            }
        }
    }

    /**
     * isBack is true for the back key and the back icon, and false for the end of the chain or an
     * unknown category. Under BaseActivity2 with scene "newred", both paths call accelerate. For
     * other scenes, only a real back accelerates, first moving the current task to the back when
     * the app is not ready and counter is at most 3. Outside BaseActivity2, a real back opens the
     * clean main route and false does nothing.
     */
    private fun handleBack(isBack: Boolean) {
        if (isBack) {
            if (activity is BaseActivity2) {
                if (Constants.appSettings.sceneType() == "newred") {
                    AccelerateManager.getInstance().accelerate()
                } else {
                    if (MyApplication.isReady.not() && MyApplication.counter <= 3) {
                        BaseActivity.currentActivity()?.moveTaskToBack(false)
                    }
                    AccelerateManager.getInstance().accelerate()
                }
            } else {
                router.open("/module_clean/main")
            }
        } else {
            if (activity is BaseActivity2) {
                if (Constants.appSettings.sceneType() == "newred") {
                    AccelerateManager.getInstance().accelerate()
                }
            }
        }
    }

    companion object {
        const val TAG = "CleanSuccFragment"
        const val TICK_INTERVAL_MS = 1_000L
        /**
         * Request code for the splash activity that onActivityResult matches on; only this class
         * can change it.
         */
        var REQUEST_CODE = 12305
            private set
    }

    /**
     * 开始旋转背景图片
     */
    private fun startRotateAnimation() {
        // requireView throws if the view is gone, so this is called from lazyLoad after the view
        // exists. The animation turns one full circle every 5 s at a steady speed and repeats
        // until onDestroy cancels it.
        val bgRay = requireView().findViewById<ImageView>(R.id.background_ray)
        rotateAnimator = ObjectAnimator.ofFloat(bgRay, "rotation", 0f, 360f).apply {
            duration = 5000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * When loadAd returns true, nothing here moves the chain forward.
     */
    private fun showVideoAd(pid: String, isBack: Boolean, level: Int) {
        // No ad SDK is linked (a stand-in): the video finds no ad and counts as closed, so the
        // chain goes on to the next step.
        if (!AdRepository.loadAd(pid)) {
            shouldFinish = true
            loadStrategy(++closeCount, isBack)
        }
    }

    /**
     * closeCount从0开始递增
     */
    private fun loadStrategy(closeCount: Int, isBack: Boolean) {
        // With no list, a back request still ends through handleBack(false); otherwise the call
        // just returns.
        val strategies = strategies ?: run {
            if (isBack) {
                handleBack(false)
            }
            return
        }
        LogUtils2.tag(TAG).d(" loadStrategy  size:${strategies.size}    position:  $closeCount ")
        // Past the end, an empty list returns silently. Otherwise the chain ends through
        // handleBack(false) only if shouldFinish is set; for example, with 2 strategies both
        // closed, closeCount 2 ends the chain here.
        if (closeCount >= strategies.size) {
            if (strategies.isEmpty()) {
                return
            } else {

                if (shouldFinish) {
                    handleBack(false)
                }
                return
            }
        }
        // Sets the delay to 0 on whichever router matches the host activity before any navigation
        // below.
        if (activity is BaseActivity2) {
            router2.setDelay(0)
        } else {
            router.setDelay(0)
        }
        // Stores the current index in app settings so other code can read which step is running.
        Constants.appSettings.setStrategyIndex(closeCount)
        val strategy = strategies[closeCount]
        val rate = strategy.rate
        val videoRate = strategy.videorate
        val pid = strategy.position
        // rand falls in 0..99 and the step runs when rand <= rate. So rate 30 passes for 31 of the
        // 100 values (0 to 30), 100 or more always passes, and a negative rate never does. An
        // empty position also skips the step.
        val rand = (Math.random() * 100).toInt()
        categoryId = strategy.category_id
        if (pid.isNotEmpty() && rand <= rate) {
            EventTracker.ActionLogSender.send(
                "user_action", listOf(
                    AdSceneMapper.userActionKey(type),
                    "request_success_popup_$closeCount",
                    "null",
                    "null"
                )
            )
            // 弹窗请求
            BigDataReportV2.report(AdSceneMapper.reportKey(type), "rqp_$closeCount")


            EventTracker.ActionLogSender.send(
                "user_action", listOf(
                    AdSceneMapper.userActionKey(type),
                    "show_adtype_${closeCount}_${strategy.category_id}",
                    "null",
                    "null"
                )
            )
            // 当前广告类型
            BigDataReportV2.report(AdSceneMapper.reportKey(type), "sa_${closeCount}_${strategy.category_id}")

            // Category 1 opens the ad dialog and 5 opens the news page, both carrying title and
            // content. 2 and 3 try a video with level 0, 6 passes videorate as level, and 4 starts
            // the splash for a result. Any other category ends through handleBack(false).
            when (strategy.category_id) {
                1 -> {
                    if (activity is BaseActivity2) {
                        router2.navigate(
                            "/module_clean/main/ad_dialog",
                            mapOf("sspName" to pid, "title" to title, "content" to content)
                        )
                    } else {
                        router.navigate(
                            "/module_clean/main/ad_dialog",
                            mapOf("sspName" to pid, "title" to title, "content" to content)
                        )
                    }
                }
                2 -> {

                    showVideoAd(pid, isBack, 0)
                }
                3 -> {

                    showVideoAd(pid, isBack, 0)
                }
                4 -> {

                    val intent = Intent(context, SceneSplashActivity::class.java)
                    intent.putExtra("sspName", pid)
                    // The close comes back through onActivityResult with REQUEST_CODE, which
                    // advances the chain.
                    startActivityForResult(intent, REQUEST_CODE)

                }
                5 -> {

                    if (activity is BaseActivity2) {
                        router2.navigate(
                            "/module_clean/main/news",
                            mapOf("title" to title, "content" to content, "type" to type, "level" to closeCount)
                        )
                    } else {
                        router.navigate(
                            "/module_clean/main/news",
                            mapOf("title" to title, "content" to content, "type" to type, "level" to closeCount)
                        )
                    }
                }
                6 -> {
                    showVideoAd(pid, isBack, videoRate)
                }
                else -> {
                    handleBack(false)
                }
            }
        } else {
            // Step skipped by rate or by an empty position. It is reported and shouldFinish is
            // set, but closeCount does not move, so nothing here loads the next entry.
            EventTracker.ActionLogSender.send(
                "user_action", listOf(
                    AdSceneMapper.userActionKey(type),
                    "request_success_pop_notup_$closeCount",
                    "null",
                    "null"
                )
            )
            // 弹窗未请求上的次数统计
            BigDataReportV2.report(AdSceneMapper.reportKey(type), "rqpn_$closeCount")
            shouldFinish = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code counts as a close of the splash step, and it is reported with the index
        // before the increment.
        if (requestCode == REQUEST_CODE) {
            shouldFinish = true
            EventTracker.ActionLogSender.send(
                "user_action", listOf(
                    AdSceneMapper.userActionKey(type),
                    "click_close_$closeCount",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(AdSceneMapper.reportKey(type), "cc_$closeCount")
            // Prefix increment updates the field first, so index 0 becomes loadStrategy(1, false).
            loadStrategy(++closeCount, false)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clean_succ, container, false)
    }

    /**
     * Cancels the timer and the animation, and resets the clean type to -1. Emptying the list
     * means a delayed chain start that runs later hits the empty-list return in loadStrategy.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        rotateAnimator?.cancel()
        strategies = mutableListOf()
        Constants.appSettings.setCleanType(-1)
        EventTracker.ActionLogSender.send(
            "user_action", listOf(
                AdSceneMapper.userActionKey(type),
                (System.currentTimeMillis() - startTimeMillis).toString(),
                "null",
                "null"
            )
        )
        // Stay time in milliseconds, reported under the key for this scene type.
        val params = AdSceneMapper.stayKey(type)
        BigDataReportV2.report(
            BigDataReportKey.SCENE_COMPLETE_STAY_EN.value,
            params,
            listOf((System.currentTimeMillis() - startTimeMillis).toString())
        )
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener(NoOpClickListener)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Reports the key press with the current index. While the countdown text is visible, only a
     * wait toast shows; when it is missing or hidden, handleBack(true) runs. Every path returns
     * true.
     */
    override fun onBackPressed(): Boolean {


        EventTracker.ActionLogSender.send(
            "user_action", listOf(
                AdSceneMapper.userActionKey(type),
                "key_back_$closeCount",
                "null",
                "null"
            )
        )
        BigDataReportV2.report(AdSceneMapper.reportKey(type), "kb_$closeCount")
        val countDownText = view?.findViewById<TextView>(R.id.tv_countDown)
        if (countDownText == null || countDownText.visibility != View.VISIBLE) {
            handleBack(true)
        } else {
            showToast("请稍后")
        }
        return true
    }


    /**
     * Order matters here: arguments are read before anything uses type or title, and the countdown
     * timer is built before the delayed runnable or the ad-free branch starts it.
     */
    override fun lazyLoad() {
        super.lazyLoad()

        startTimeMillis = System.currentTimeMillis()
        // Bundle.getInt without a default returns 0 for a missing key, and ?: 0 covers missing
        // arguments.
        type = arguments?.getInt("type") ?: 0

        Constants.appSettings.setCleanType(type)
        title = arguments?.getString("title") ?: "垃圾清理"
        content = arguments?.getString("contentText") ?: "手机空间很干净"

        // -1 means no task id was passed, so finishTask is skipped.
        val taskId = arguments?.getInt("id", -1) ?: -1
        requireView().findViewById<TextView>(R.id.title).text = title
        requireView().findViewById<TextView>(R.id.succ_content).text = content
        startRotateAnimation()
        if (taskId != -1) {
            viewModel.finishTask(taskId)
        }
        // Coin display is requested only when ads are on.
        if (Constants.appSettings.isAdFree().not()) {
            observeGold()
        }

        // The scene type from app settings selects which event and report pair marks the
        // completion; any other scene uses the keys mapped from type.
        when (Constants.appSettings.sceneType()) {
            "newred" -> {

                EventTracker.ActionLogSender.send(
                    "user_action", listOf(
                        "newred",
                        "newred_qingli_complete",
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(BigDataReportKey.NEW_COMER_EN.value, "ql_o")
            }
            "notify" -> {
                EventTracker.ActionLogSender.send(
                    "user_action", listOf(
                        "redbag_msg",
                        AdSceneMapper.notifyAction(Constants.appSettings.sceneType(), type),
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(
                    AdSceneMapper.notifyReportKey(
                        Constants.appSettings.sceneType(),
                        type
                    ), AdSceneMapper.notifyReportValue(Constants.appSettings.sceneType(), type)
                )
            }
            "widget" -> {
                EventTracker.ActionLogSender.send(
                    "user_action", listOf(
                        "appwidget",
                        AdSceneMapper.notifyAction(Constants.appSettings.sceneType(), type),
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(
                    AdSceneMapper.notifyReportKey(Constants.appSettings.sceneType(), type),
                    AdSceneMapper.notifyReportValue(Constants.appSettings.sceneType(), type)
                )
            }
            "dialog_uninstall" -> {
                EventTracker.ActionLogSender.send(
                    "user_action", listOf(
                        "jiance_func",
                        "jiance_uninstall_complete",
                        "null",
                        "null"
                    )
                )

                BigDataReportV2.report(BigDataReportKey.CHECK_FEATURES.value, "xzq_o")
            }
            "ball" -> {
                EventTracker.ActionLogSender.send(
                    "user_action", listOf(
                        "xuanfuchuang",
                        "ql_xuanfuchuang_jiasu_complete",
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(
                    AdSceneMapper.notifyReportKey(Constants.appSettings.sceneType(), type),
                    AdSceneMapper.notifyReportValue(Constants.appSettings.sceneType(), type)
                )
            }
            "dialog_garbage_check" -> {
                EventTracker.ActionLogSender.send(
                    "user_action", listOf(
                        "jiance_func",
                        "jiance_laji_click_complete",
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(BigDataReportKey.CHECK_FEATURES.value, "ljq_o")
            }
            "dialog_install" -> {
                EventTracker.ActionLogSender.send(
                    "user_action", listOf(
                        "jiance_func",
                        "jiance_install_complete",
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(BigDataReportKey.CHECK_FEATURES.value, "sd_o")
            }
            else -> {
                EventTracker.ActionLogSender.send(
                    "user_action", listOf(
                        AdSceneMapper.userActionKey(type),
                        AdSceneMapper.popupKey(type),
                        "null",
                        "null"
                    )
                )

                BigDataReportV2.report(AdSceneMapper.reportKey(type), AdSceneMapper.defaultKey(type))
            }
        }

        if (type == 0 || type == 6) {
            loadBanner()
        }
        // The back icon reports with the current index and then handles back like the back key,
        // but it skips the countdown check.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            EventTracker.ActionLogSender.send(
                "user_action", listOf(
                    AdSceneMapper.userActionKey(type),
                    "left_button_back_$closeCount",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(AdSceneMapper.reportKey(type), "lb_$closeCount")
            handleBack(true)
        }

        // 2999 ms with 1 s ticks gives ticks at roughly 2999, 1999 and 999 ms left, which show 3,
        // 2 and 1 through millis/1000 + 1. Each tick shows the countdown and hides the back icon,
        // and onFinish swaps them back.
        countDownTimer = object : CountDownTimer(3 * 1000L - 1, TICK_INTERVAL_MS) {
            override fun onTick(millisUntilFinished: Long) {
                view?.findViewById<TextView>(R.id.tv_countDown)?.run {
                    isVisible = true
                }
                view?.findViewById<ImageView>(R.id.iv_back)?.run {
                    isGone = true
                }
                view?.findViewById<TextView>(R.id.tv_countDown)
                    ?.run { text = (millisUntilFinished / 1000 + 1).toInt().toString() }
            }

            override fun onFinish() {
                view?.findViewById<ImageView>(R.id.iv_back)?.run {
                    isVisible = true
                }

                view?.findViewById<TextView>(R.id.tv_countDown)?.run {
                    isGone = true
                }
            }
        }
        if (Constants.appSettings.isAdFree().not()) {
            // Stores today's date under the title key of preferences. adSp uses the same key
            // for other data.
            val todayFirst = DateSpUtil.isNewDay(title)
            // Only the first visit of a day writes the date.
            if (todayFirst) {
                Kue.kue.preferences().edit {
                    putString(title, SimpleDateFormat("yyyy-MM-dd").format(Date()))
                }
            }

            // The first visit of a day stores 2; later visits add 1 to the stored count, which
            // defaults to 1, so a stored 2 becomes 3. The result goes to recordScene.
            val dayCount = if (todayFirst)
                2
            else Kue.kue.preferences().getInt("${title}1", 1) + 1
            Kue.kue.preferences().edit {
                putInt("${title}1", dayCount)
            }

            // With no strategy JSON for this title there is no chain, and the countdown starts at
            // once.
            val sspName = Kue.kue.adSp.getString(title, "") ?: ""
            if (sspName.isNotEmpty()) {
                try {
                    // If the JSON does not parse, the exception is printed, the list keeps its
                    // value, and neither the countdown nor the chain starts on this path.
                    strategies =
                        gson.fromJson(sspName, AdStrategyEntity::class.java).strategy

                    shouldFinish = false
                    // The delay is 2000 ms for types 0 and 6 and 1000 ms for the rest. The
                    // runnable starts the countdown and loads the entry at closeCount, which is 0
                    // on a fresh fragment.
                    handler.postDelayed(Runnable {
                        countDownTimer?.start()

                        loadStrategy(closeCount, false)

                    }, if ((type == 0 || type == 6)) 2000 else 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                countDownTimer?.start()
            }

            EventTracker.ActionLogSender.send(
                "user_action", listOf(
                    AdSceneMapper.userActionKey(type),
                    "request",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(AdSceneMapper.reportKey(type), "rq")
            // Records this title with the day count worked out above.
            viewModel.recordScene(title, dayCount)
        } else {
            countDownTimer?.start()
        }
    }

    /**
     * Only the first call clears firstResume. Later calls treat a return from a category 1, 4 or 5
     * step as a close: they report it with the index before the increment, set shouldFinish and
     * load the next entry.
     */
    override fun onShow() {
        super.onShow()
        if (Constants.appSettings.isAdFree().not()) {

            if (!firstResume) {

                if (categoryId == 1 || categoryId == 4 || categoryId == 5) {


                    EventTracker.ActionLogSender.send(
                        "user_action", listOf(
                            AdSceneMapper.userActionKey(type),
                            "click_close_$closeCount",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(AdSceneMapper.reportKey(type), "cc_$closeCount")
                    shouldFinish = true
                    loadStrategy(++closeCount, false)
                }
            }
        }
        firstResume = false
    }

    /**
     * Asks the view model for coins for this type and observes coinData with this fragment as
     * owner; a value of 0 or less hides the coin text.
     */
    private fun observeGold() {
        viewModel.obtainGold(type)
        viewModel.coinData.observe(this, Observer<Int> {
            if (it <= 0) requireView().findViewById<TextView>(R.id.tv_gold_number).setVisibility(View.GONE)
            else {
                val builder = SpannableString("获得 $it 金币")
                // The colour covers index 2 up to length minus 2, which is the number with its
                // surrounding spaces. For 50 the string has 8 characters, so the span is 2..6 and
                // leaves the two-character prefix and suffix uncoloured.
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#FCEA6D")), 2, "获得 $it 金币".length - 2,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                requireView().findViewById<TextView>(R.id.tv_gold_number).text = builder
            }
        })
    }

    private fun loadBanner() {
    }
}

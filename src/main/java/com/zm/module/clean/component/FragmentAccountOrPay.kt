/*
 * Runs a timed, simulated security check over a fixed list of labelled rows, then opens the
 * "/module_clean/main/clean_succ" screen. The "index" argument picks an account, payment or
 * software variant. lazyLoad reads the arguments, setupViews sets the title, Lottie asset and
 * blinking status text, and initRecyclerView creates the adapter and hands the chosen list to
 * showItems. For account and payment, showItems goes straight to the result when CleanStats
 * reports no risk. Otherwise a coroutine moves an in-progress marker down the rows on the UI
 * thread, stores the finish time in preferences and navigates; onDestroyView cancels that
 * coroutine.
 */
package com.zm.module.clean.component

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity2
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.AccountOrPayAdapter
import com.zm.module.clean.data.SecurityAccountOrPay
import com.zm.module.clean.viewmodel.CleanViewModel
import configs.preferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import utils.CleanStats

@Route(path = "/module_security/main/account")
class FragmentAccountOrPay : BaseFragment() {

    /**
     * INDEX_KEY is the argument lazyLoad reads into pageType, and each TYPE value selects a list,
     * texts, asset and preference key. In setupViews an unknown value gets only a title, while the
     * other methods treat it like TYPE_ACCOUNT.
     */
    companion object {
        const val INDEX_KEY = "index"
        const val TYPE_ACCOUNT = 0
        const val TYPE_PAY = 1
        const val TYPE_SOFTWARE = 2
    }

    /**
     * Assigned in lazyLoad before setupViews and initRecyclerView read it, so those two must not
     * run earlier.
     */
    private var pageType = TYPE_ACCOUNT

    /**
     * Becomes -1 when the "id" argument is missing, and is passed on as "id" to the result screen.
     */
    private var itemId = 0
    /**
     * Kept so onDestroyView can cancel the scan launched in showItems.
     */
    private var scanJob: Job? = null

    private val viewModel: CleanViewModel by viewModels()

    private val accountItems = listOf(
        SecurityAccountOrPay("支付环境", false,1),
        SecurityAccountOrPay("微信账号"),
        SecurityAccountOrPay("账号防盗"),
        SecurityAccountOrPay("扫二维码"),
        SecurityAccountOrPay("绑定银行卡"),
        SecurityAccountOrPay("零钱包"),
        SecurityAccountOrPay("隐私保护"),
        SecurityAccountOrPay("网络环境")
    )

    /**
     * The first row starts with scanState 1 so it shows as in progress before the first tick; the
     * loop in showItems then passes state 1 down the rows.
     */
    private val payItems = listOf(
        SecurityAccountOrPay("支付环境", scanState = 1),
        SecurityAccountOrPay("微信账号"),
        SecurityAccountOrPay("账号绑定"),
        SecurityAccountOrPay("绑定银行卡"),
        SecurityAccountOrPay("隐私信息")
    )

    private val softwareItems = listOf(
        SecurityAccountOrPay("盗窃用户信息软件", scanState = 1),
        SecurityAccountOrPay("恶意广告软件"),
        SecurityAccountOrPay("盗版软件"),
        SecurityAccountOrPay("勒索、色情、赌博软件"),
        SecurityAccountOrPay("其他风险软件")
    )


    /**
     * Created in initRecyclerView, which must therefore run before showItems touches it.
     */
    private lateinit var accountOrPayAdapter: AccountOrPayAdapter

    private fun initRecyclerView() {

        // The adapter is created here but attached in showItems only after data is added, so a
        // check that exits early leaves the list without an adapter.
        requireView().findViewById<RecyclerView>(R.id.rv_account_or_pay).run {
            layoutManager = LinearLayoutManager(this@FragmentAccountOrPay.context)
            accountOrPayAdapter = AccountOrPayAdapter()

        }

        // For example, pageType 1 shows the five payment rows with TYPE_PAY, and a value of 5
        // falls back to the account rows.
        when (pageType) {
            TYPE_ACCOUNT -> showItems(accountItems,TYPE_ACCOUNT)
            TYPE_PAY -> showItems(payItems,TYPE_PAY)
            TYPE_SOFTWARE -> showItems(softwareItems,TYPE_SOFTWARE)
            else -> showItems(accountItems,TYPE_ACCOUNT)
        }
    }

    /**
     * Pops this screen before pushing the result; router2 is used when the host activity is a
     * BaseActivity2, router otherwise.
     */
    private fun navigateToResult(
        type: Int,
        title: String,
        contentText: String
    ) {

        if (activity is BaseActivity2) {
            router2.back()
            router2.navigate(
                "/module_clean/main/clean_succ", mapOf(
                    "type" to type,
                    "title" to title,
                    "contentText" to contentText,
                    "id" to itemId
                ))
        } else {
            router.back()
            router.navigate(
                "/module_clean/main/clean_succ", mapOf(
                    "type" to type,
                    "title" to title,
                    "contentText" to contentText,
                    "id" to itemId
                ))
        }
    }

    /**
     * 闪烁动画效果
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun startBlinkAnimation(textView: AppCompatTextView) {
        // Fades alpha from 1 to 0.1 over 1000 ms; repeatCount 3 in REVERSE mode gives four passes,
        // about 4 s, ending back at full opacity.
        val alphaAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0.1f)
            .apply {
                duration = 1000
                interpolator = LinearInterpolator()
                repeatCount = 3 // 闪烁 3 次
                repeatMode = ObjectAnimator.REVERSE
            }

        alphaAnimator.start()
    }

    private fun showItems(list: List<SecurityAccountOrPay>,type: Int) {

        // Defaults that each branch overwrites; btnId is sent as the result screen's "type".
        var name = "账号检测"
        var desc = "账号检测"
        var btnId = 25
        // Total scan time in seconds: 6 for payment and software, 4 for account and unknown types.
        var loadCount = 6
        if (type == TYPE_PAY) {
            name = "支付环境"
            desc = "支付环境检测安全"
            btnId = 26

            // Sent before the risk check, so it goes out whether or not the scan runs.
            context?.sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))

            // With no payment risk, the method navigates at once and returns before adding rows or
            // launching the scan.
            if (!CleanStats.hasPayRisk()) {
                navigateToResult(btnId, name, desc)
                return
            }

        }else if (type == TYPE_SOFTWARE) {
            name = "软件检测"
            desc = "未发现恶意软件"
            btnId = 28
        } else if (type == TYPE_ACCOUNT) {
            name = "账号检测"
            desc = "账号检测安全"
            btnId = 25
            if (!CleanStats.hasAccountRisk()) {
                navigateToResult(btnId, name, desc)
                return
            }
            // Only reached when account risk exists; otherwise the method has already returned.
            loadCount = 4
        } else {
            loadCount = 4
        }
        accountOrPayAdapter.addData(list)

        requireView().findViewById<RecyclerView>(R.id.rv_account_or_pay).run {
            adapter = accountOrPayAdapter
        }

        // Index of the last row; the loop steps pairs (i, i+1) up to it, and the final block
        // finishes that row.
        val itemCount = list.size - 1

        // One delay before the loop plus one per loop pass makes list.size delays, so the scan
        // lasts about loadCount seconds. For example, payment is 6000 / 5 = 1200 ms per step, and
        // account is 4000 / 8 = 500 ms.
        val delayTime = loadCount.toLong() * 1000 / list.size
        // 启动加载动画
        scanJob = GlobalScope.launch {

            delay(delayTime)

            for (i in 0 until itemCount) {

                activity?.runOnUiThread {
                    // Marks row i done and row i+1 in progress, so a range of 2 starting at i
                    // refreshes both.
                    accountOrPayAdapter.data[i].scanState = 0
                    accountOrPayAdapter.data[i+1].scanState = 1
                    accountOrPayAdapter.data[i].iconShow = true
                    accountOrPayAdapter.notifyItemRangeChanged(i,2)

                    // Keeps the newly active row on screen for long lists.
                    requireView().findViewById<RecyclerView>(R.id.rv_account_or_pay)
                        .scrollToPosition(i+1)
                }

                delay(delayTime)
            }

            activity?.runOnUiThread {
                // The loop never clears the last row's state, so it is finished here.
                accountOrPayAdapter.data[itemCount].scanState = 0
                accountOrPayAdapter.data[itemCount].iconShow = true
                accountOrPayAdapter.notifyItemChanged(itemCount)

                // Stores when this kind of check last completed, using one key per page type.
                val key = when(type) {
                    TYPE_ACCOUNT -> "time_safe_account_check"
                    TYPE_PAY -> "time_safe_pay_environment"
                    TYPE_SOFTWARE -> "time_safe_soft_check"
                    else -> "time_safe_account_check"
                }

                // apply() writes the preference asynchronously, without blocking the UI thread.
                val sp = Kue.kue.preferences.edit()
                sp.putLong(key, System.currentTimeMillis())
                sp.apply()

                // Same back-then-navigate sequence as navigateToResult, with the values chosen at
                // the top of showItems.
                if (activity is BaseActivity2) {
                    router2.back()
                    router2.navigate(
                        "/module_clean/main/clean_succ", mapOf(
                            "type" to btnId,
                            "title" to name,
                            "contentText" to desc,
                            "id" to itemId
                        ))
                } else {
                    router.back()
                    router.navigate(
                        "/module_clean/main/clean_succ", mapOf(
                            "type" to btnId,
                            "title" to name,
                            "contentText" to desc,
                            "id" to itemId
                        ))
                }
            }
        }
    }

    fun setupViews() {

        //设置标题栏
        requireView().findViewById<Toolbar>(R.id.top_toolbar).apply {
            // Uses router even when the host is a BaseActivity2, unlike the result navigation.
            setNavigationOnClickListener {
                router.back()
            }
        }

        // Each known type sets the status text, toolbar title and Lottie asset and starts the
        // blink; an unknown type only gets a title.
        when(pageType) {
            TYPE_ACCOUNT -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_detect_desc).run {
                    text = "账号检测中..."

                    requireView().findViewById<TextView>(R.id.top_name_toolbar)
                        .text = "账号检测"
                    requireView().findViewById<LottieAnimationView>(R.id.lottie_account_or_pay)
                        .setAnimation("security_center_account.zip")
                    startBlinkAnimation(this)
                }
            }

            TYPE_PAY -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_detect_desc).run {
                    text = "支付环境检测中..."
                    requireView().findViewById<LottieAnimationView>(R.id.lottie_account_or_pay)
                        .setAnimation("security_center_pay.zip")
                    requireView().findViewById<TextView>(R.id.top_name_toolbar)
                        .text = "支付环境"
                    startBlinkAnimation(this)
                }

            }

            TYPE_SOFTWARE -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_detect_desc).run {
                    text = "软件检测中..."
                    requireView().findViewById<LottieAnimationView>(R.id.lottie_account_or_pay)
                        .setAnimation("security_center_soft.zip")

                    requireView().findViewById<TextView>(R.id.top_name_toolbar)
                        .text = "软件检测"
                    startBlinkAnimation(this)
                }

            }

            else -> {
                requireView().findViewById<TextView>(R.id.top_name_toolbar)
                    .text = "账号检测00"
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    /**
     * The order matters: pageType and itemId must be read before setupViews and initRecyclerView
     * use them.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        pageType = arguments?.getInt(INDEX_KEY, TYPE_ACCOUNT) ?: TYPE_ACCOUNT
        itemId = arguments?.getInt("id", -1) ?: -1
        setupViews()
        initRecyclerView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timed scan works on the view, so it ends with it.
        scanJob?.cancel()
    }
}

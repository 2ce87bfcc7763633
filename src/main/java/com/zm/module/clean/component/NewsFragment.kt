/*
 * Shows a news feed after a cleaning step. lazyLoad reads title, content, type and level from the
 * arguments, builds the views, then asks for the first page. requestNews picks the first-page
 * request while postBody is null and the next-page request once a response has supplied one. The
 * newsData observer inserts ad rows, then replaces the list on page 0 or appends otherwise, and
 * ends the refresh or load-more. A three-second countdown hides the back button, and back is
 * blocked while it shows. When scrolling stops, the visible range, trimmed of half-hidden rows and
 * ads, goes to onVisibleRangeChanged.
 */
package com.zm.module.clean.component

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.adapter.NewsAdapter
import com.zm.module.clean.data.AdViewEntity
import com.zm.module.clean.data.NewsAdBaseEntity
import com.zm.module.clean.data.NewsListEntity
import com.zm.module.clean.data.PostBody
import com.zm.module.clean.viewmodel.CleanViewModel
import configs.Constants
import kotlinx.android.synthetic.main.fragment_news.*
import kotlinx.android.synthetic.main.fragment_news.title as title_text
import reporting.EventTracker.ActionLogSender
import utils.AdSceneMapper

@Route(path = "/module_clean/main/news")
class NewsFragment : BaseFragment() {
    companion object {
        const val NEWS_DIALOG_TAG = "ql_news_dialog"
        const val NEWS1_DIALOG_TAG = "ql_news1_dialog"
        const val NEWS2_DIALOG_TAG = "ql_news2_dialog"
        const val NEWS3_DIALOG_TAG = "ql_news3_dialog"
        const val NEWS4_DIALOG_TAG = "ql_news4_dialog"
    }

    private var title = "清理完成"

    private var content = "手机已经很干净了"
    private var level = 0
    private var type = 0
    private var page = 0
    /**
     * Paging state from the last non-empty response. It is null until then, and its presence
     * switches requestNews to loadMoreNews.
     */
    private var postBody: PostBody? = null
    private var adapter: NewsAdapter? = null
    /**
     * Set by refresh and load-more, and cleared by the observer or a failed request. It keeps a
     * second load-more from starting while one is pending.
     */
    private var loadingMore = false
    /**
     * Half the height of a news row, used to decide whether the first or last visible row counts
     * as seen. 0 means not yet measured.
     */
    private var itemHalfHeight = 0
    private val defaultItemHeight = 250
    private var layoutManager = LinearLayoutManager(context)

    private var countDownTimer: CountDownTimer? = null

    private fun addHeaderLayout() {
        val headerView =
            LayoutInflater.from(context).inflate(R.layout.layout_news_header, null, false)
        headerView?.findViewById<TextView>(R.id.tv_description)?.text = content
        adapter?.addHeaderView(headerView)
    }

    private val gson = Gson()
    /**
     * Refresh sets page to 0 before calling this. Once postBody exists, even a refresh goes
     * through loadNextNews, and page 0 makes the observer replace the list.
     */
    private fun requestNews() {
        if (postBody != null) {
            loadMoreNews()
        } else {
            requestNaviNews()
        }
    }

    private var extraText = ""
    private fun requestNaviNews() {
        ActionLogSender.send(
            "user_action", listOf(
                "ql_news",
                "ql_news_request_0",
                "null",
                "null"
            )
        )
        BigDataReportV2.report(BigDataReportKey.NEWS_EN.value, "null_0_c")
        page = 0
        // page is reset to 0 so the observer treats the answer as a fresh list. The last argument
        // is a new random value on every call.
        viewModel.loadNaviNews("z88888", page, Math.random())
    }

    private fun loadMoreNews() {
        try {
            ActionLogSender.send(
                "user_action", listOf(
                    "ql_news",
                    "ql_news_request_${postBody?.column}_${page}",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.NEWS_EN.value, "${postBody?.column}_${page}_r")
            // postBody goes through JSON into a map so its fields can be sent as request
            // parameters.
            viewModel.loadNextNews(gson.fromJson(gson.toJson(postBody), Map::class.java) as Map<String, String>)
        } catch (e: Exception) {
            loadingMore = false
            refreshView.finishLoadMore()
            e.printStackTrace()
        }
    }

    private val viewModel: CleanViewModel by lazy {
        ViewModelProviders.of(this).get(CleanViewModel::class.java)
    }

    private val pendingIds = mutableListOf<Int>()

    private fun initViews() {
        // lazyLoad has already filled title from the arguments, so this must run after it.
        title_text.text = title
        ic_back.setOnClickListener {
            if (activity is BaseActivity2) {
                router2.back()
            } else {
                router.back()
            }
        }
        if (layoutManager == null) layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        if (adapter == null) adapter = NewsAdapter()
        recyclerView.adapter = adapter
        // Counts 3 seconds in 1-second ticks. The countdown label replaces the back button until
        // onFinish swaps them back.
        countDownTimer = object : CountDownTimer(3 * 1000L, 1 * 1000L) {
            override fun onFinish() {
                ic_back?.isVisible = true
                tv_countDown?.isGone = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_countDown?.isVisible = true
                ic_back?.isGone = true
                // Rounds up, so 2990 ms left shows 3 and 990 ms shows 1.
                tv_countDown?.text = "${(millisUntilFinished / 1000 + 1).toInt()}"
            }
        }
        countDownTimer?.start()

        addHeaderLayout()
        // Each click reports two events. Only news rows open a page, because ad rows fail the safe
        // cast to NewsListEntity and are ignored.
        adapter?.setOnItemClickListener { _, _, position ->
            ActionLogSender.send(
                "user_action", listOf(
                    AdSceneMapper.userActionKey(type),
                    "click_news_$level",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(AdSceneMapper.reportKey(type), "cn_$level")
            ActionLogSender.send(
                "user_action", listOf(
                    "ql_news",
                    "ql_news_click_${postBody?.column}_${page}",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.NEWS_EN.value, "${postBody?.column}_${page}_c")
            val body = adapter?.getItem(position) as? NewsListEntity
            if (body != null) {
                val params = mapOf(
                    "url" to body.url,
                    "title" to body.title,
                    "show_toolbar" to true
                )
                // The router is chosen by the host activity type, the same way as for back
                // navigation.
                if (activity is BaseActivity2) {
                    router2.navigate("/module_task/page", params)
                } else {
                    router.navigate("/module_task/page", params)
                }
            }
        }

        viewModel.newsData.observe(this, Observer {
            loadingMore = false
            if (it?.list == null || it.list?.isNullOrEmpty() == true) {
                // An empty answer still ends the refresh or load-more. A load-more gives its page
                // back, since postBody is kept and the next one asks for the same page again.
                if (page == 0) {
                    refreshView.finishRefresh()
                } else {
                    refreshView.finishLoadMore()
                    page -= 1
                }
                return@Observer
            }
            val list = it.list
            // Kept so the next request continues from where this response ended.
            postBody = it.post_body
            val newList = mutableListOf<NewsAdBaseEntity>()
            list?.forEachIndexed { index: Int, item: NewsListEntity ->
                newList.add(item)
                // An ad row follows the items at indexes 0, 4, 8 and so on, but never the last
                // item, and only below page 20 when ads are on. For example, 10 items gain ads
                // after 0, 4 and 8, giving 13 rows.
                if (!Constants.appSettings.isAdFree() && page < 20 && index % 4 == 0 && index != list.lastIndex) {
                    newList.add(AdViewEntity())
                }
            }
            if (page == 0) {
                refreshView.finishRefresh()
                adapter?.setNewData(newList)
                val headerCount = adapter?.headerLayoutCount ?: 0
                // After a fresh list, a one-item range at header count + 1 is reported; with one
                // header that is position 2.
                context?.let { onVisibleRangeChanged(it,headerCount + 1, headerCount + 1) }
            } else {
                refreshView.finishLoadMore()
                adapter?.addData(newList)
            }
        })
        refreshView.setOnRefreshListener {
            loadingMore = true
            page = 0
            requestNews()
        }
        // page only moves forward when no request is pending. The observer steps it back if the
        // answer is empty.
        refreshView.setOnLoadMoreListener {
            if (!loadingMore) {
                loadingMore = true
                page += 1
                requestNews()
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                adapter?.let {
                    if (it.data.isNullOrEmpty()) return@let
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // These are adapter positions, which include the header rows.
                        var firstPosition = layoutManager.findFirstVisibleItemPosition()
                        var lastPosition = layoutManager.findLastVisibleItemPosition()
                        // Measured from the row at position 1. If that row is not laid out, 250 is
                        // used, and because the value then equals the default, it is measured
                        // again on the next idle scroll.
                        if (itemHalfHeight == 0 || itemHalfHeight == defaultItemHeight) {
                            layoutManager.findViewByPosition(1)?.let {
                                itemHalfHeight = it.height / 2
                            } ?: run {
                                itemHalfHeight = defaultItemHeight
                            }
                        }
                        val firstView = layoutManager.findViewByPosition(firstPosition)
                        val lastView = layoutManager.findViewByPosition(lastPosition)
                        // If less than half of the first row shows, the range starts at the next
                        // row.
                        if ((firstView?.bottom ?: 0 - recyclerView.top) < itemHalfHeight) {
                            firstPosition++
                            val firstEntity = adapter?.data?.get(firstPosition - (adapter?.headerLayoutCount ?: 0))
                            if (firstEntity is AdViewEntity) {
                                firstPosition++
                            }
                            Log.i(
                                "zmloadadviewtag",
                                "(firstView.bottom=${firstView?.bottom}, recyclerView.top=${recyclerView.top}, 第一个item=${firstPosition}不足一半,itemHalfHeight=${itemHalfHeight}"
                            )
                        } else {
                            Log.i(
                                "zmloadadviewtag",
                                "(firstView.bottom=${firstView?.bottom}, recyclerView.top=${recyclerView.top}, 第一个item=${firstPosition}超过一半,itemHalfHeight=${itemHalfHeight}"
                            )
                        }
                        // Mirrors the first-row check at the bottom edge. A half-hidden last row
                        // is dropped, and so is an ad row just above it.
                        if (recyclerView.bottom - (lastView?.top ?: 0) < itemHalfHeight) {
                            Log.i(
                                "zmloadadviewtag",
                                "(recyclerView.bottom=${recyclerView.bottom}, lastview.top=${lastView?.top}, 最后一个item=${lastPosition}不足一半,itemHalfHeight=${itemHalfHeight}"
                            )
                            lastPosition--
                            val entity = adapter?.data?.get(lastPosition - (adapter?.headerLayoutCount ?: 0))
                            if (entity is AdViewEntity) {
                                lastPosition--
                            }
                        } else {
                            Log.i(
                                "zmloadadviewtag",
                                "(recyclerView.bottom=${recyclerView.bottom}, lastview.top=${lastView?.top}, 最后一个item=${lastPosition}超过一半,itemHalfHeight=${itemHalfHeight}"
                            )
                        }

                        // Trimming can leave nothing visible, for example when one half-hidden row
                        // fills the list. Then nothing is reported.
                        if ((lastPosition - firstPosition >= 0)) {
                            context?.let { onVisibleRangeChanged(it,firstPosition, lastPosition) }
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    private fun onVisibleRangeChanged(context: Context, firstPosition: Int, lastPosition: Int) {
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The two activity types are checked separately. The immersion bar set here is turned off
        // again in onDestroyView.
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
        if (activity is BaseActivity2) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelled with the view so the timer does not keep toggling views that are gone.
        countDownTimer?.cancel()
        if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(false)
        }
        if (activity != null && activity is BaseActivity2) {
            (activity as BaseActivity2).initImmersionBar(false)
        }
    }

    /**
     * Back handling always returns true. While the countdown label is visible it only shows a
     * toast; otherwise it navigates back through the router that matches the activity.
     */
    override fun isFullScreen(): Boolean {
        if (tv_countDown.visibility == View.VISIBLE) {
            showToast("请稍后")
        } else {
            if (activity is BaseActivity2) {
                router2.back()
            } else {
                router.back()
            }
        }
        return true
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // Missing arguments fall back to the same defaults as the fields.
        title = arguments?.getString("title", "清理完成") ?: "清理完成"
        content = arguments?.getString("content", "手机已经很干净了") ?: "手机已经很干净了"
        type = arguments?.getInt("type", 0) ?: 0
        level = arguments?.getInt("level", 0) ?: 0
        page = 0
        // initViews registers the observer and listeners before requestNews, so the first response
        // is not missed.
        initViews()
        requestNews()
    }


}

/*
 * Shows the notifications held by NotifiListenerService as a list sorted by package name, and lets
 * the user dismiss them one at a time or all at once. lazyLoad sends the user to the
 * listener-permission settings when access is missing, then wires the views. onResume loads the
 * list once access is granted, so returning from settings triggers the load. Each removal updates
 * both this fragment's copy and the service's list, then cancels the system notification. When the
 * list is or becomes empty, the fragment routes to a result screen with type 9 and sourceId.
 */
package com.zm.module.clean.component

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.adapter.NotiCleanAdapter
import component.GuidePermissionActivity
import reporting.EventTracker
import service.NotifiListenerService
import utils.permission.PermissionChecker

/**
 * 通知栏清理
 */
@Route(path = "/module_clean/main/notification_clean")
class NotificationCleanFragment : BaseFragment() {
    /**
     * Created once in initViews and kept afterwards; until then every call made through ?. does
     * nothing.
     */
    private var adapter: NotiCleanAdapter? = null
    /**
     * Read from the "id" argument, falling back to -1, and forwarded to every result screen.
     */
    private var sourceId: Int = -1
    private var scanAnimator: AnimatorSet? = null
    /**
     * Items are removed by adapter position, so this list must stay in the same order as the rows
     * shown.
     */
    private var notifications: ArrayList<StatusBarNotification> = arrayListOf()
    /**
     * Set only after a non-empty list is shown, so later resumes do not reload it or restart the
     * scan animation.
     */
    private var notificationsLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_clean, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (!notificationsLoaded && PermissionChecker.isNotificationListenerEnabled(context)) {
            loadNotifications()
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // When access is missing, both the system settings screen and the guide activity (with 2)
        // are opened; the views are still set up below either way.
        if (!PermissionChecker.isNotificationListenerEnabled(context)) {//打开权限
            PermissionChecker.openNotificationListenerSettings(context, Intent.FLAG_ACTIVITY_NEW_TASK)
            GuidePermissionActivity.start(activity, 2)
        }
        initViews()
    }

    private fun loadNotifications() {
        //开始扫描动画
        val view = requireView().findViewById<ImageView>(R.id.iv_scan_anim)
        startScanAnimation(view)
        // sortedWith returns a new list, and ArrayList copies it, so position-based removals here
        // do not reorder the service's list; packages b, a, b become a, b, b.
        notifications = ArrayList(NotifiListenerService.notifyList.sortedWith(PackageNameComparator()))
        if (notifications != null) {
            val num = requireView().findViewById<TextView>(R.id.tv_clean_num)
            num.text = notifications.size.toString()

        }
        if (notifications.isNullOrEmpty()) {
            // With zero notifications, this screen is popped with no delay before the success
            // screen opens.
            router.setDelay(0L)
            router.back()
            router.navigate(
                "/module_clean/main/clean_succ",
                mapOf(
                    Pair("type", 9),
                    Pair("title", "通知栏清理"),
                    Pair("contentText", "通知栏很干净"),
                    Pair("id", sourceId)
                )
            )
        } else {
            //先不停止动画
            notificationsLoaded = true
            adapter?.setNewData(notifications)
        }
    }

    private fun initViews() {
        sourceId = arguments?.getInt("id", -1) ?: -1

        //返回按钮
        requireView().findViewById<ImageView>(R.id.ic_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // [事件上报]
                EventTracker.ActionLogSender.send("user_action", listOf("notice_clean", "ql_notice_return", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_NOTIFICATION_CLEAN_EN.value, "nt_r")
                router.setDelay(0L)
                router.back()
            }
        })
        //列表数据
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        if (adapter == null) {
            adapter = NotiCleanAdapter()
        }
        recyclerView.adapter = adapter
        // Both row areas report clicks, but only layout_item has any effect below; layout_title
        // clicks do nothing.
        adapter?.addChildClickViewIds(R.id.layout_title, R.id.layout_item)
        adapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.layout_title -> {
                    }
                    R.id.layout_item -> {
                        try {
                            // Uses the fragment's adapter field, which shadows the listener's
                            // adapter parameter.
                            val adapter = this@NotificationCleanFragment.adapter ?: return
                            val notify =
                                adapter.getItem(position) as StatusBarNotification? ?: return
                            // The service list is matched by object, while the local list is
                            // matched by position, because their orders differ.
                            NotifiListenerService.notifyList.remove(notify)
                            notifications.removeAt(position)
                            adapter.notifyItemRemoved(position)
                            // Rebinds the two rows that now sit at position and position + 1;
                            // removing row 3 of 5 leaves 4 rows and rebinds rows 3 and 4.
                            adapter.notifyItemRangeChanged(position, 2)
                            // Skipped when no listener instance exists; the lists were already
                            // updated above.
                            NotifiListenerService.listenerInstance?.cancelNotification(
                                notify.key ?: ""
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Runs even if the removal above threw, so the count always reflects the
                        // current list size.
                        val num = requireView().findViewById<TextView>(R.id.tv_clean_num)
                        num.text = notifications.size.toString()
                        // Unlike the empty case at load, this branch opens the success screen
                        // without popping this one first.
                        if (notifications.size == 0) {
                            router
                                .navigate(
                                    "/module_clean/main/clean_succ",
                                    mapOf(
                                        Pair("type", 9),
                                        Pair("title", "通知栏清理"),
                                        Pair("contentText", "通知栏很干净"),
                                        Pair("id", sourceId)
                                    )
                                )
                        }
                    }
                }
            }
        })
        //清理按钮
        requireView().findViewById<TextView>(R.id.delete_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // [事件上报]
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf(
                        "notice_clean",
                        "ql_notice_clean",
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(BigDataReportKey.QL_NOTIFICATION_CLEAN_EN.value, "nt_l")
                // Captured before the lists are cleared, so 7 notifications produce "已清理7条通知".
                val size = notifications.size
                try {
                    NotifiListenerService.listenerInstance?.cancelAllNotifications()
                    NotifiListenerService.notifyList.clear()
                    notifications.clear()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Navigates even if clearing threw, still reporting the size captured earlier.
                router.navigate(
                    "/module_clean/phone_add_speed", mapOf(
                        Pair("type", 9),
                        Pair("title", "通知栏清理"),
                        Pair("cleanValue", size),
                        Pair("cleanValueUnit", "条"),
                        Pair("cleanValueName", "通知"),
                        Pair("cleanSucText", "已清理${size}条通知"),
                        Pair("cleanSkipText", "通知栏很干净"),
                        Pair("id", sourceId)
                    )
                )
            }
        })
    }

    /**
     * Accepts any T but casts both arguments to StatusBarNotification, so it works only on those;
     * compareValuesBy puts a null packageName first.
     */
    class PackageNameComparator<T : Any> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValuesBy(a as StatusBarNotification, b as StatusBarNotification) {
            it.packageName
        }
    }

    /**
     * 扫描动画
     */
    private fun startScanAnimation(imageView: View) {
        //开始扫描动画
        scanAnimator = AnimatorSet()
        // A single target value animates translationX from its current value to 1, repeated
        // forever, with the set's 1000 ms duration applied to it.
        val scanAlphaAnim = ObjectAnimator.ofFloat(imageView, "translationX", 1f)
        scanAnimator?.duration = 1000
        scanAlphaAnim.repeatCount = ObjectAnimator.INFINITE
        scanAnimator?.play(scanAlphaAnim)
        scanAnimator?.start()
        // The image becomes visible only after the animation has started.
        imageView.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The scan animation repeats without end, so it ends with the view.
        scanAnimator?.cancel()
    }

    /**
     * A null view only cancels the animation; otherwise the scan image is also hidden.
     */
    private fun stopScanAnimation(imageView: View?) {
        imageView?.visibility = View.GONE
        scanAnimator?.cancel()
    }
}

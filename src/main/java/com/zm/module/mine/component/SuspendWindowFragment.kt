/*
 * Settings screen for a floating ball, with two switches: ball on/off and desktop-only, stored
 * under the preference keys is_open_suspend_ball and is_only_show_desktop. lazyLoad syncs the
 * switches against current permissions and wires the row click handlers. When a needed permission
 * is missing, a handler sets waitingPermission, requests the permission and opens a guide screen.
 * onStart then rereads both permissions, forces a setting off where its permission is missing, and
 * turns a setting on if the user was sent away to grant it and it is now granted. A missing
 * overlay permission also raises a tips dialog, queued through the shared dialog pool.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import app.overlay.FloatBall
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager

import component.GuidePermissionActivity
import component.TextTipsDialog

import configs.preferences

import com.zm.module.mine.R

import reporting.EventTracker.ActionLogSender

import utils.permission.PermissionChecker
import utils.permission.PermissionHelper

@Route(path = "/module_mine/index/suspend")
class SuspendWindowFragment : BaseFragment() {

    companion object {
        const val TAG = "SuspendWindowFragment"
    }

    /**
     * Refreshed by syncSwitches and onStart.
     */
    private var hasOverlayPermission = false
    /**
     * Only onStart writes this field. syncSwitches declares a local of the same name.
     */
    private var hasDesktopPermission = false
    /**
     * Set just before leaving for a permission screen. Consumed and reset by the next onStart.
     */
    private var waitingPermission = false
    /**
     * One dialog instance reused across shows. It is dismissed first if already added.
     */
    private val tipsDialog = TextTipsDialog.newInstance()

    private fun syncSwitches() {
        hasOverlayPermission = PermissionChecker.isGranted(context, PermissionChecker.OVERLAY)
        if (!hasOverlayPermission) {
            // 没有悬浮窗权限需要弹窗提示
            showPermissionDialog()
        }
        // An unstored flag defaults to the permission state. For example, with no permission and a
        // stored true, the flag is forced to false and written back.
        var isOpen = Kue.kue.preferences().getBoolean("is_open_suspend_ball", hasOverlayPermission)
        if (isOpen && !hasOverlayPermission) {
            isOpen = false
            Kue.kue.preferences().edit {
                putBoolean("is_open_suspend_ball", isOpen)
            }
        }
        requireView().findViewById<Switch>(R.id.open_suspend_switch).isChecked = isOpen

        val hasDesktopPermission = PermissionHelper.hasDesktopPermission(context)
        // The desktop switch is on only when the stored flag (default true) and desktop permission
        // both hold. This value is not written back.
        val onlyDesktop = Kue.kue.preferences().getBoolean("is_only_show_desktop", true) && hasDesktopPermission
        requireView().findViewById<Switch>(R.id.show_desktop_switch).isChecked = onlyDesktop
    }

    private fun showPermissionDialog() {
        if (activity?.supportFragmentManager == null) {
            return
        }
        // Dismisses an already added dialog so it can be shown again with the callback set below.
        if (tipsDialog.isAdded) {
            tipsDialog.dismissAllowingStateLoss()
        }
        tipsDialog.title = "悬浮球提醒失效"
        tipsDialog.content = "修复后可以提升300%清理效果"
        tipsDialog.clickCallback = {
            // 这里先记录一下状态，下次onStart时可以再做处理
            waitingPermission = true
            PermissionChecker.requestPermission(activity, PermissionChecker.OVERLAY)
            GuidePermissionActivity.start(activity, PermissionChecker.OVERLAY)
        }
        // When fragmentManager is null, nothing is shown.
        fragmentManager?.let {
            DialogPoolManager.getPool("main").show(
                DialogPool.DialogRequest(
                    tipsDialog, "textTips", it, 3
                )
            )
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_suspend_ball, container, false)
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
     * For example, if overlay permission is now granted and waitingPermission is true, the ball
     * switch and flag become true and the ball is shown. If it is granted and nothing is waiting,
     * the current state is left as is. If it is missing, the switch and flag are forced off.
     */
    override fun onStart() {
        super.onStart()

        hasOverlayPermission = PermissionChecker.isGranted(context, PermissionChecker.OVERLAY)
        hasDesktopPermission = PermissionHelper.hasDesktopPermission(context)
        if (hasOverlayPermission && tipsDialog.isAdded) {
            tipsDialog.dismissAllowingStateLoss()
        }
        if (hasOverlayPermission) {
            if (waitingPermission) {
                requireView().findViewById<Switch>(R.id.open_suspend_switch).isChecked = true
                Kue.kue.preferences().edit {
                    putBoolean("is_open_suspend_ball", true)
                }
                FloatBall.getInstance(BaseApplication.app).setShown(true)
            }
        } else {
            requireView().findViewById<Switch>(R.id.open_suspend_switch).isChecked = false
            Kue.kue.preferences().edit {
                putBoolean("is_open_suspend_ball", false)
            }
        }
        // waitingPermission is shared by both flows. Returning from the USAGE_STATS request
        // therefore also turns on the ball if overlay is already granted, and the reverse holds
        // too.
        if (hasDesktopPermission) {
            if (waitingPermission) {
                requireView().findViewById<Switch>(R.id.show_desktop_switch).isChecked = true
                Kue.kue.preferences().edit {
                    putBoolean("is_only_show_desktop", true)
                }
            }
        } else {
            requireView().findViewById<Switch>(R.id.show_desktop_switch).isChecked = false
            Kue.kue.preferences().edit {
                putBoolean("is_only_show_desktop", false)
            }
        }
        // Reset here so a later onStart without a pending request does not turn settings on.
        waitingPermission = false
    }

    override fun lazyLoad() {
        super.lazyLoad()
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            router.back()
        }
        // Must run after the view exists, since it calls requireView.
        syncSwitches()

        requireView().findViewById<ConstraintLayout>(R.id.layout_open_suspend)
            .setOnClickListener {
                ActionLogSender.send(
                    "user_action", listOf(
                        "my_func_menu",
                        "ql_my_ball_open_click",
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(BigDataReportKey.MINE_EN.value, "kq_c")

                // The toggle reads the stored flag, not the switch, so the two must be kept in
                // sync. A flag never stored counts as on, as the switch shows it when permitted.
                val isOpen =
                    Kue.kue.preferences().getBoolean("is_open_suspend_ball", true)
                // With permission granted, the switch, stored flag and ball visibility flip
                // together. For example, a stored true makes all three false.
                if (PermissionChecker.isGranted(context, PermissionChecker.OVERLAY)) {
                    requireView().findViewById<Switch>(R.id.open_suspend_switch).isChecked =
                        !isOpen
                    Kue.kue.preferences().edit {
                        putBoolean("is_open_suspend_ball", !isOpen)
                    }
                    FloatBall.getInstance(BaseApplication.app).setShown(!isOpen)
                } else {
                    // 这里先记录一下状态，等下次onStart时可以再做处理
                    waitingPermission = true
                    PermissionChecker.requestPermission(activity, PermissionChecker.OVERLAY)
                    GuidePermissionActivity.start(activity, PermissionChecker.OVERLAY)
                }
            }
        requireView().findViewById<ConstraintLayout>(R.id.layout_show_desktop)
            .setOnClickListener {
                ActionLogSender.send(
                    "user_action", listOf(
                        "my_func_menu",
                        "ql_my_ball_deskonly_click",
                        "null",
                        "null",
                    )
                )
                BigDataReportV2.report(BigDataReportKey.MINE_EN.value, "zm_c")

                // Turning off needs no permission. Turning on needs desktop permission; without
                // it, USAGE_STATS is requested instead of the OVERLAY used for the ball.
                if (requireView().findViewById<Switch>(R.id.show_desktop_switch).isChecked) {
                    Kue.kue.preferences().edit {
                        putBoolean("is_only_show_desktop", false)
                    }
                    requireView().findViewById<Switch>(R.id.show_desktop_switch).isChecked =
                        false
                } else if (PermissionHelper.hasDesktopPermission(context)) {
                    Kue.kue.preferences().edit {
                        putBoolean("is_only_show_desktop", true)
                    }
                    requireView().findViewById<Switch>(R.id.show_desktop_switch).isChecked =
                        true
                } else {
                    // 这里先记录一下状态，等下次onStart时可以再做处理
                    waitingPermission = true
                    PermissionChecker.requestPermission(activity, PermissionChecker.USAGE_STATS)
                    GuidePermissionActivity.start(activity, PermissionChecker.USAGE_STATS)
                }
            }

    }
}

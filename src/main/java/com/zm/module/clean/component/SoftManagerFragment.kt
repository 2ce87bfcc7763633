/*
 * Lists the installed apps other than this app, largest first, lets the user tick some, and starts
 * a system uninstall request for each ticked app, while also showing used and free storage.
 * initData scans packages on a background coroutine, replaces allAppList and posts it to the
 * adapter on the main thread; item clicks use adapter positions as indexes into allAppList, so the
 * two must hold the same rows. selectedList records the ticks and drives the delete button's
 * visibility and size label. Uninstall results arrive as "uninstall_package_name" events that
 * prune both lists. lazyLoad registers the receiver, then builds the views, then loads data.
 */
package com.zm.module.clean.component

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.clean.R
import com.zm.module.clean.adapter.SoftManagerAdapter
import app.MyApplication
import configs.preferences
import data.AppInfoEntity
import kotlinx.android.synthetic.main.fragment_soft_manager.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import receiver.UninstallReceiver
import reporting.EventTracker
import utils.AccelerateManager
import utils.AppSettingsOpener
import utils.PackageUtils
import utils.file.FileUtils

@Route(path = "/module_clean/main/soft_manager")
class SoftManagerFragment : BaseFragment() {

    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the
     * fragment, the main thread; posts through it run UI work there.
     */
    private val handler = Handler()
    private var adapter: SoftManagerAdapter? = null
    /**
     * Holds the same entity objects taken from allAppList, so contains and remove find them again.
     */
    private val selectedList = ArrayList<AppInfoEntity>()
    /**
     * A var because initData swaps in a whole new list from its background coroutine.
     */
    private var allAppList = ArrayList<AppInfoEntity>()

    private val uninstallReceiver = UninstallReceiver()

    private fun initState() {
        prepareState()
        releaseState()
    }

    private fun prepareState() {}

    private fun releaseState() {}

    private fun initData() {
        // The package scan runs off the main thread in GlobalScope, which is not tied to this
        // fragment's lifecycle.
        GlobalScope.launch {
            allAppList = context?.let {
                // Sorted by size, biggest first, then the host app's own package is dropped; sizes
                // 30, 10 and 20 show as 30, 20, 10.
                ArrayList(PackageUtils.getInstalledApps(it).sortedByDescending { app ->
                    app.size
                }.filter { app ->
                    app.packageInfo.applicationInfo.packageName != it.packageName
                })
            } ?: ArrayList()
            // The adapter may only be touched on the main thread, so the new list is posted
            // through the handler.
            handler.post {
                adapter?.setNewData(allAppList)
            }
        }
        // Used space is total minus available: a total of 64 GB with 20 GB free shows 44 GB used.
        val spaceInfo = FileUtils.getSpaceInfo()
        spaceInfo?.apply {
            tv_used_space.text = FileUtils.formatFileSize(total - available)
            tv_available_space.text = FileUtils.formatFileSize(available)
        } ?: let {
            tv_used_space.text = "--"
            tv_available_space.text = "--"
        }
    }

    private fun initViews() {
        ic_back.setOnClickListener {
            EventTracker.ActionLogSender.send("user_action", listOf("sw_manger_menu", "ql_sw_manger_uninstall_return", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_SOFT_MANAGER_EN.value, "gl_f")
            // Inside a BaseActivity2 host, back sends the whole task to the background and calls
            // accelerate instead of popping the route.
            if (activity is BaseActivity2) {
                BaseActivity2.currentActivity()?.moveTaskToBack(false)
                AccelerateManager.getInstance().accelerate()
            } else {
                router.back()
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Kept across lazyLoad calls, so the adapter is created once.
        if (adapter == null) {
            adapter = SoftManagerAdapter()
        }
        recyclerView.adapter = adapter
        // The slide-in animation plays only the first time each row appears.
        adapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInRight)
        adapter?.isAnimationFirstOnly = true
        // Child clicks reach the listener only for registered view ids.
        adapter?.addChildClickViewIds(R.id.app_select)
        adapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.app_select) {
                // The position is used directly as an index into allAppList.
                toggleSelection(position, allAppList[position])
            }
        }
        adapter?.setOnItemClickListener { _, _, position ->
            context?.let { ctx ->
                val packageName = allAppList[position].packageInfo.applicationInfo.packageName
                // A tap elsewhere on the row opens that package's settings screen.
                AppSettingsOpener.open(ctx, packageName)
            }
        }
        delete_btn.setOnClickListener {
            EventTracker.ActionLogSender.send("user_action", listOf("sw_manger_menu", "ql_sw_manger_uninstall", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_SOFT_MANAGER_EN.value, "xz_c")
            if (selectedList.size < 0) {
                return@setOnClickListener
            }
            // Sends one ACTION_DELETE intent per selected app. Entries leave the selection later,
            // in the event observer in lazyLoad, not here.
            for (entity in selectedList) {
                val uri = Uri.fromParts("package", entity.packageInfo.packageName, null)
                val intent = Intent(Intent.ACTION_DELETE, uri)
                startActivity(intent)
            }
        }
    }

    private fun toggleSelection(position: Int, entity: AppInfoEntity) {
        // Flips list membership and isChecked together, so the two agree while only this method
        // changes them.
        if (selectedList.contains(entity)) {
            selectedList.remove(entity)
        } else {
            selectedList.add(entity)
        }
        entity.isChecked = !entity.isChecked
        adapter?.notifyItemChanged(position)
        if (selectedList.size > 0) {
            delete_btn.visibility = View.VISIBLE
            // Sums the selected sizes; apps of 30 MB and 20 MB give a 50 MB label.
            var totalSelectedSize = 0L
            selectedList.forEach {
                totalSelectedSize += it.size
            }
            delete_btn.text = "卸载" + FileUtils.formatFileSize(totalSelectedSize)

            // Stores the time of the last selection under "time_soft_manager" and broadcasts
            // ACTION_APPWIDGET_UPDATE.
            val editor = Kue.kue.preferences().edit()
            editor.putLong("time_soft_manager", System.currentTimeMillis())
            editor.apply()
            context?.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
        } else {
            delete_btn.visibility = View.GONE
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The immersion bar is switched on here and off again in onDestroyView.
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_soft_manager, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in lazyLoad.
        context?.unregisterReceiver(uninstallReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(false)
        }
    }

    override fun isFullScreen(): Boolean {
        return if (activity is BaseActivity2) {
            BaseActivity2.currentActivity()?.moveTaskToBack(false)
            AccelerateManager.getInstance().accelerate()
            true
        } else {
            super.isFullScreen()
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        if (!MyApplication.isReady) {
            initState()
        }
        // Package-removal broadcasts carry package: URIs, so the filter needs that data scheme to
        // match them.
        context?.registerReceiver(uninstallReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
        })
        // Views come first so that the adapter exists when initData posts the loaded list.
        initViews()
        initData()
        // Drops an uninstalled app from the selection and from the list
        LiveEventBus.get("uninstall_package_name", String::class.java).observe(this, Observer {
            EventTracker.ActionLogSender.send("user_action", listOf("sw_manger_menu", "ql_sw_manger_uninstall_success", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_SOFT_MANAGER_EN.value, "xz_o")
            // Only apps in the selection are handled; an event for an app that was not ticked
            // changes nothing.
            val removeApp = selectedList.find { data ->
                data.packageInfo.applicationInfo.packageName == it
            }
            removeApp?.let {
                selectedList.remove(it)
                val index = if (allAppList.contains(it)) allAppList.indexOf(it) else 0
                if (allAppList.size > index) {
                    allAppList.removeAt(index)
                }
                adapter?.notifyItemRemoved(index)
                // The button stays for the apps still selected, with their size.
                delete_btn.visibility = if (selectedList.isEmpty()) View.GONE else View.VISIBLE
                delete_btn.text = "卸载" + FileUtils.formatFileSize(selectedList.sumOf { app -> app.size })
            }
        })
    }
}

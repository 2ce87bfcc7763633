/*
 * Hosts the app's index screen: it builds the bottom-navigation tabs from MainViewModel's tab
 * list, shows one child fragment at a time in main_pager, and turns deep-link "push" paths into a
 * tab switch or a route. Tabs arrive through the navTabs observer, which fills the fragments list
 * and the tabPaths map in tab order; selectTab then hides the old child and shows the new one.
 * Push paths come from the activity's intent in handleLaunchIntent, or from the sticky "PUSHGO"
 * bus event, which goes through the Handler so it can wait out splash screens. PageTracker start
 * and end calls bracket tab changes, pause/resume and show/hide, and leaving the app by back needs
 * two presses within five seconds.
 */
package com.zm.clean.component

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.forEachIndexed
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.MyApplication
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jy.cleanswift.R
import com.zm.clean.MainActivity
import com.zm.clean.data.NotificationEntity
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.clean.viewmodule.MainViewModel
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.component.TabFragment
import com.zm.common.router.Router
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import component.BackDialog
import component.GdtInstallDialog
import configs.Configs
import configs.Constants
import configs.preferences
import reporting.EventTracker
import kotlinx.android.synthetic.main.fragment_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import magic.oaid.OAIDHelper
import repository.PageTracker
import service.ITaskFragment
import utils.RingUtils

/**
 * Registered under "/app/index", the same path handleMessage and handleLaunchIntent pass to
 * router.backTo to return to this screen.
 */
@Route(path = "/app/index")
class MainFragment : BaseFragment(), Handler.Callback {
    /**
     * Child fragments appended in tab order by the navTabs observer; empty until tabs arrive,
     * which is why lookups either return null on empty or catch IndexOutOfBoundsException.
     */
    private var fragments: MutableList<Fragment> = ArrayList()
    
    // 记录tab以及对应的path
    private var tabPaths: MutableMap<Int, String> = LinkedHashMap()
    /**
     * Index of the shown tab; -1 means nothing is shown yet, so the first selectTab never matches
     * it and has no previous fragment to hide.
     */
    private var currentPosition: Int = -1
    
    /**
     * Menu item ids for the five bottom tabs; a tab's position in this list is the same position
     * used by selectTab, selectTabByPath and the navTabs observer.
     */
    private val menuItemIds = listOf(
        R.id.navigation_0, R.id.navigation_1, R.id.navigation_2, R.id.navigation_3, R.id.navigation_4,
    )
    
    /**
     * Scoped to the activity, so the MainViewModel instance is shared with the host activity;
     * activity!! throws if this is first read while detached, and the first read here is in
     * lazyLoad.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }
    
    /**
     * Messages posted here carry the push type in what and the route path in obj, as built by the
     * PUSHGO observer.
     */
    private var handler = Handler(this)
    
    /**
     * Returns false on every path, so the plain Handler's own handleMessage also runs, which on a
     * base Handler does nothing; a missing message gives type -1 and an empty path.
     */
    override fun handleMessage(msg: Message?): Boolean {
        val type = msg?.what ?: -1
        var push = msg?.obj as? String ?: ""
        
        val curFragment = Router.topFragment()
        // While a splash screen is on top, the same type and path are re-posted after 500 ms,
        // repeating until the splash is gone, with no limit on retries.
        if (curFragment is SplashAdFragment || Router.topFragment() is SplashFragment) {
            handler.sendMessageDelayed(handler.obtainMessage(type, push), 500L)
            return false
        }
        
        // An empty path does nothing, leaving the intent extras and stored launch settings as they
        // are.
        if (push.isNotEmpty()) {
            // Pops back to the index first so the tab switch or new route starts from this screen.
            if (Router.topFragment() != this) {
                router.backTo("/app/index")
            }
            // Unlike handleLaunchIntent, "/module_task/index" selects no tab here; it and
            // "/module_mine/index" only reach the cleanup below.
            if (push == "/module_clean/main") {
                selectTabByPath("/module_clean/main")
            } else if (push == "/module_clean/slimming") {
                selectTabByPath("/module_clean/slimming")
            } else if (push == "/module_task/active") {
                selectTabByPath("/module_task/active")
            } else if (push != "/module_task/index"
                && push != "/module_mine/index"
            ) {
                // Paths containing the H5 task URL open the task page with the whole push as its
                // url; other "/module" paths navigate directly, passing the type when it is 0 or
                // more (type 6 gives {"type": 6}); anything else goes to Router.open.
                if (push.contains(Configs.TASK_H5_PAGE_URL)) {
                    Router.navigate(
                        "/module_task/page",
                        mapOf("url" to push)
                    )
                } else if (push.startsWith("/module")) {
                    router.setDelay(0)
                    if (type >= 0) {
                        Router.navigate(
                            push,
                            mapOf("type" to type)
                        )
                    } else {
                        Router.navigate(push)
                    }
                } else {
                    Router.open(push)
                }
            }
            // Clearing the extras and resetting the stored launch type and push URI keeps the same
            // push from being handled a second time when the activity's intent or settings are
            // read again.
            activity?.intent?.removeExtra("push")
            activity?.intent?.removeExtra("reportType")
            activity?.intent?.removeExtra("report")
            activity?.intent?.removeExtra("type")
            Constants.appSettings.setLaunchType("none")
            Constants.appSettings.setPushUri("")
        }
        return false
    }
    
    /**
     * get:通过path选择tab
     */
    fun selectTabByPath(path: String): Fragment? {
        // Returns null before the tabs have loaded.
        if (fragments.isEmpty()) {
            return null
        }
        // Falls back to the first fragment, without changing the selection, when no tab has the
        // path; otherwise setting selectedItemId fires navigationListener, which switches tabs and
        // sends the click reports, but only once that listener is attached.
        var fragment = fragments[0]
        for ((index, entry) in tabPaths.entries.withIndex()) {
            if (entry.value == path) {
                bottom_navigation?.let {
                    it.selectedItemId = menuItemIds[index]
                }
                fragment = fragments[index]
                break
            }
        }
        return fragment
    }
    
    /**
     * get:根据path选择fragment
     */
    fun getFragmentByPath(path: String): Fragment? {
        // Returns null before the tabs have loaded.
        if (fragments.isEmpty()) {
            return null
        }
        // Uses fixed positions rather than tabPaths, so it expects all five tab fragments to be
        // present; an unknown path gives the first one.
        return when (path) {
            "/module_mine/index" -> fragments[4]
            "/module_clean/main" -> fragments[0]
            "/module_task/active" -> fragments[1]
            "/module_clean/slimming" -> fragments[2]
            "/module_task/index" -> fragments[3]
            else -> fragments[0]
        }
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalScope.launch(Dispatchers.Main) {
        }
        // Runs in onCreate, before the view and tabs exist; its coroutine is dispatched to the
        // main thread and runs after onCreate returns.
        handleLaunchIntent()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Drops the "main" dialog pool used by the back and install dialogs, together with this
        // fragment.
        DialogPoolManager.clear("main")
    }
    
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Passes this fragment's hidden state on to the shown tab so it can react when the whole
        // index screen is covered or uncovered; skipped when no tab is shown.
        if (currentPosition >= 0 && fragments.size > currentPosition) {
            fragments[currentPosition].onHiddenChanged(hidden)
        }
    }
    
    // 初始化，获取tab选项
    override fun lazyLoad() {
        super.lazyLoad()
        // The pool is cleared before the sticky observer below is added, because a sticky value is
        // delivered on registration and may queue a dialog at once.
        DialogPoolManager.getPool("main").clear()
        // Sticky, so an install request posted before this fragment loaded is still delivered
        // here.
        LiveEventBus.get("update_gdtinstall", Int::class.java).observeSticky(this, Observer { showGdtInstallDialog(it) })
        // Launched without a dispatcher, so it runs off the main thread after 3 s; the day-alive
        // report sends "2" for a new user and "1" otherwise.
        GlobalScope.launch {
            delay(3000)
            EventTracker.ActionLogSender.send(
                "online", listOf(
                    Constants.channel,
                    Constants.appVersion,
                    Constants.appSettings.deviceId(),
                    OAIDHelper.getOaid(BaseApplication.app)
                )
            )
            BigDataReportV2.reportDayAlive(
                "o",
                listOf(
                    if (Constants.appSettings.isNewUser()) "2" else "1"
                )
            )
            MyApplication.checkUseTime()
        }
        if (activity != null) {
            BaseActivity.activity.window.decorView.background = ColorDrawable(
                ContextCompat.getColor(activity!!, com.zm.module.R.color.light_white)
            )
        }
        // Broadcasts the app-widget update action so widgets can refresh once the main screen
        // loads.
        context?.sendBroadcast(Intent("android.appwidget.action.APPWIDGET_UPDATE"))
        // For each tab the query string is cut off for lookup and the path, so
        // "/module_clean/main?x=1" stores "/module_clean/main" while router.getParams reads the
        // full path; tabs whose fragment can't be resolved are skipped, and only tabs 0 and 4 are
        // made visible.
        viewModel.navTabs.observe(this@MainFragment,
            Observer { tabs ->
                val menu = bottom_navigation.menu
                tabs?.forEachIndexed { index, tab ->
                    val params = router.getParams(tab.path)
                    val realPath = tab.path.split("?")[0]
                    router.getFragment(realPath, params)?.let { fragment ->
                        tabPaths[index] = realPath
                        menu.findItem(menuItemIds[index]).apply {
                            title = tab.name
                            isVisible = index == 0 || index == 4
                        }
                        fragments.add(fragment)
                    }
                }
                
                // Task index tabs are attached to main_pager right away rather than on first
                // selection.
                tabs?.let {
                    for ((index, tab) in tabs.withIndex()) {
                        if (tab.path.startsWith("/module_task/index")) {
                            addFragmentToPager(index)
                        }
                    }
                }
                
                // Item 0 is selected before the listener is attached, so this first selection
                // sends no click reports; selectTab(0) then shows the first tab directly.
                bottom_navigation?.let {
                    it.selectedItemId = menuItemIds[0]
                }
                selectTab(0)
                bottom_navigation?.setOnNavigationItemSelectedListener(navigationListener)
            })
        // A null tint list lets the menu icons draw in their own colors.
        bottom_navigation.itemIconTintList = null
        
    }
    
    /**
     * 返回true表示拦截了按键事件，返回false表示未拦截
     */
    override fun onBackPressed(): Boolean {
        // Every back press is logged; it always returns true, so the press is consumed here.
        EventTracker.ActionLogSender.send(
            "user_action", listOf("mysterious_box", "back", "null", "null")
        )
        // 判断back键次数
        if (System.currentTimeMillis() - lastBackPressTime < 5000) {
            super.onBackPressed()
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        } else {
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).apply {
                //设置Toast显示的位置和距离底部的距离
                setGravity(Gravity.BOTTOM, 0, 300)
                show()
            }
            lastBackPressTime = System.currentTimeMillis()
        }
        
        return true
    }
    
    // 选择tab
    fun selectTab(position: Int) {
        // Re-selecting the shown tab is a no-op; an index past the loaded fragments is caught
        // below, and because fragments[position] is read before currentPosition is set, a failed
        // call leaves the selection unchanged.
        try {
            if (currentPosition == position) {
                return
            }
            
            val transaction = childFragmentManager.beginTransaction()
            
            val newFragment = fragments[position]
            val lastFragment = if (currentPosition >= 0) {
                fragments[currentPosition]
            } else {
                null
            }
            currentPosition = position
            
            if (lastFragment != null) {
                // Hide, page end, add, show and commit happen in this order so the old tab's
                // tracking ends before the new one's starts.
                transaction.hide(lastFragment)
            }
            if (lastFragment is TabFragment) {
                PageTracker.onPageEnd(lastFragment.pageName)
            }
            if (!newFragment.isAdded) {
                childFragmentManager.beginTransaction().remove(newFragment).commitAllowingStateLoss()
                transaction.add(R.id.main_pager, newFragment)
            }
            transaction.show(newFragment)
            transaction.commitAllowingStateLoss()
            
            if (newFragment is TabFragment) {
                PageTracker.onPageStart(newFragment.pageName)
            }
            // The fragment at a task index path must implement ITaskFragment, since this cast is
            // not covered by the catch.
            if (tabPaths[position]?.startsWith("/module_task/index") == true) {
                (newFragment as ITaskFragment).onTabSelected()
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.e(logTag, e.toString())
        }
    }
    
    /**
     * Starting at 0 makes the first back press always show the toast, because the elapsed time is
     * far above 5000 ms.
     */
    private var lastBackPressTime = 0L
    
    /**
     * Attaches a tab without showing, hiding or selecting it, and leaves currentPosition as it is.
     */
    private fun addFragmentToPager(position: Int) {
        val transaction = childFragmentManager.beginTransaction()
        val fragment = fragments[position]
        if (!fragment.isAdded) {
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            transaction.add(R.id.main_pager, fragment)
        }
        transaction.commitAllowingStateLoss()
    }
    
    val logTag = "MainFragment"
    
    /**
     * Ends tracking for both the shown tab and "main_page"; "main_page" is started again only by
     * onShow, not by onResume.
     */
    override fun onPause() {
        super.onPause()
        val lastFragment = if (currentPosition >= 0) {
            fragments[currentPosition]
        } else {
            null
        }
        if (lastFragment is TabFragment) {
            PageTracker.onPageEnd(lastFragment.pageName)
        }
        PageTracker.onPageEnd("main_page")
        
    }
    
    private var firstResume = true
    override fun onResume() {
        super.onResume()
        // The first resume is skipped; later resumes restart the shown tab's tracking to pair with
        // the onPageEnd in onPause.
        if (!firstResume) {
            val lastFragment = if (currentPosition >= 0) {
                fragments[currentPosition]
            } else {
                null
            }
            if (lastFragment is TabFragment) {
                PageTracker.onPageStart(lastFragment.pageName)
            }
        }
        firstResume = false
    }
    
    /**
     * Finds the tapped item's position in the menu, switches to it and sends that tab's click
     * reports; returning true marks the tapped item as selected.
     */
    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            RingUtils.startBtnRing()
            val tabs = bottom_navigation.menu
            tabs.forEachIndexed { index, menuItem ->
                if (item.itemId == menuItem.itemId) {
                    selectTab(index)
                    when (index) {
                        0 -> {
                            EventTracker.ActionLogSender.send(
                                "user_action",
                                listOf("qingli_tab", "ql_qingli_tab_click", "null", "null")
                            )
                            BigDataReportV2.report(BigDataReportKey.HOMEPAGE_EN.value, "qb_c")
                        }
                        1 -> {
                            BigDataReportV2.report(BigDataReportKey.HOMEPAGE_GAME.value, "yx_c")
                        }
                        2 -> {
                            EventTracker.ActionLogSender.send(
                                "user_action",
                                listOf("qingli_tab", "ql_safe_tab_click", "null", "null")
                            )
                            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "aq_c")
                        }
                        3 -> {
                            EventTracker.ActionLogSender.send(
                                "user_action",
                                listOf("qingli_tab", "ql_fuli_tab_click", "null", "null")
                            )
                            BigDataReportV2.report(BigDataReportKey.FULI_PAGE_EN.value, "fl_c")
                        }
                        4 -> {
                            EventTracker.ActionLogSender.send(
                                "user_action",
                                listOf("qingli_tab", "ql_wd_tab_click", "null", "null")
                            )
                            BigDataReportV2.report(BigDataReportKey.MINE_EN.value, "wd_c")
                        }
                    }
                    // Ends only this iteration; the loop goes on, but no other menu item has the
                    // same id.
                    return@forEachIndexed
                }
            }
            return@OnNavigationItemSelectedListener true
        }
    
    override fun onStart() {
        super.onStart()
    }
    
    
    override fun onStop() {
        super.onStop()
    }
    
    
    private var notificationObserver: Observer<NotificationEntity>? = null
    
    override fun onShow() {
        super.onShow()
        // Tracks the index screen as a page on its own while it is shown, apart from its tabs.
        PageTracker.onPageStart("main_page")
    }
    
    override fun onHide() {
        super.onHide()
        PageTracker.onPageEnd("main_page")
        
    }
    
    /**
     * Reads the launch extras from the activity's intent; a report such as "ql_3d_shoujijiasu"
     * from a shortcut maps to "js_c", and any unlisted report keeps "ql_c".
     */
    fun handleLaunchIntent() {
        GlobalScope.launch(Dispatchers.Main) {
            val push = activity?.intent?.getStringExtra("push")
            val reportType = activity?.intent?.getStringExtra("reportType") ?: "null"
            val report = activity?.intent?.getStringExtra("report") ?: ""
            val type = activity?.intent?.getIntExtra("type", -1) ?: -1
            if (report.isNotEmpty()) {
                EventTracker.ActionLogSender.send(
                    "user_action", listOf(reportType, report, "null", "null")
                )
                var shortcutCode = "ql_c"
                when (report) {
                    "ql_3d_qinglilaji" -> {
                        shortcutCode = "ql_c"
                    }
                    "ql_3d_shoujishadu" -> {
                        shortcutCode = "sd_c"
                    }
                    "ql_3d_shoujijiasu" -> {
                        shortcutCode = "js_c"
                    }
                    "ql_3d_weixinzhuanqing" -> {
                        shortcutCode = "wz_c"
                    }
                }
                BigDataReportV2.report(BigDataReportKey.SHORTCUT_EN.value, shortcutCode)
            }
            // Push handling matches handleMessage except that it doesn't wait for splash screens
            // and does select the "/module_task/index" tab; while fragments is empty,
            // selectTabByPath selects nothing.
            if (!TextUtils.isEmpty(push)) {
                router.backTo("/app/index")
                if (push == "/module_clean/main") {
                    selectTabByPath("/module_clean/main")
                } else if (push == "/module_clean/slimming") {
                    selectTabByPath("/module_clean/slimming")
                } else if (push == "/module_task/active") {
                    selectTabByPath("/module_task/active")
                } else if (push == "/module_task/index") {
                    selectTabByPath("/module_task/index")
                } else if (push != "/module_mine/index" && push != null) {
                    if (push.contains(Configs.TASK_H5_PAGE_URL)) {
                        Router.navigate(
                            "/module_task/page",
                            mapOf("url" to push)
                        )
                    } else if (push.startsWith("/module")) {
                        router.setDelay(0)
                        if (type >= 0) {
                            Router.navigate(
                                push,
                                mapOf("type" to type)
                            )
                        } else {
                            Router.navigate(push)
                        }
                    } else {
                        Router.open(push)
                    }
                }
                activity?.intent?.removeExtra("push")
                activity?.intent?.removeExtra("reportType")
                activity?.intent?.removeExtra("report")
                activity?.intent?.removeExtra("type")
                Constants.appSettings.setLaunchType("none")
                Constants.appSettings.setPushUri("")
            }
            // After a 1 s wait LoginObserver is registered sticky, so a login request posted
            // earlier is still delivered.
            delay(1000)
            LiveEventBus.get("login", Boolean::class.java)
                .observeSticky(this@MainFragment, LoginObserver)
        }
        
        // Only the push path comes from the event's Intent; reportType, report and type are read
        // from the activity's intent, and the route is handed to the Handler so splash screens are
        // waited out.
        LiveEventBus.get("PUSHGO", Intent::class.java).observeSticky(this@MainFragment,
            Observer { intent ->
                GlobalScope.launch(Dispatchers.Main) {
                    var push = intent.getStringExtra("push") ?: ""
                    val reportType = activity?.intent?.getStringExtra("reportType") ?: "null"
                    val report = activity?.intent?.getStringExtra("report") ?: ""
                    val type = activity?.intent?.getIntExtra("type", -1) ?: -1
                    if (report.isNotEmpty()) {
                        EventTracker.ActionLogSender.send(
                            "user_action", listOf(reportType, report, "null", "null")
                        )
                        var shortcutCode = "ql_c"
                        when (report) {
                            "ql_3d_qinglilaji" -> {
                                shortcutCode = "ql_c"
                            }
                            "ql_3d_shoujishadu" -> {
                                shortcutCode = "sd_c"
                            }
                            "ql_3d_shoujijiasu" -> {
                                shortcutCode = "js_c"
                            }
                            "ql_3d_weixinzhuanqing" -> {
                                shortcutCode = "wz_c"
                            }
                        }
                        BigDataReportV2.report(BigDataReportKey.SHORTCUT_EN.value, shortcutCode)
                    }
                    if (push.isNotEmpty()) {
                        handler.sendMessage(handler.obtainMessage(type, push))
                    }
                }
            })
    }
    
    // 显示退出弹窗
    private fun showBackDialog() {
        // Queues a non-cancelable BackDialog in the "main" pool under the tag "back"; nothing is
        // shown when the fragment has no fragmentManager.
        fragmentManager?.let { fm ->
            val dialog: DialogFragment = BackDialog.newInstance()
            dialog.isCancelable = false
            DialogPoolManager.getPool("main")
                .show(DialogPool.DialogRequest(dialog, "back", fm, 1))
        }
    }
    
    // The install prompt GdtInstallUtil asks for, queued in the main pool once (the dialog clears the flag when shown or closed)
    private fun showGdtInstallDialog(style: Int) {
        val sp = Kue.kue.preferences
        // A second request is dropped only while the flag is set and the pool is busy; with the
        // flag set but the pool idle, the dialog is queued again.
        if (sp.getBoolean("gdksdkdialog_add_pool", false) && !DialogPoolManager.getPool("main").isIdle()) return
        fragmentManager?.let { fm ->
            sp.edit().putBoolean("gdksdkdialog_add_pool", true).apply()
            val dialog = GdtInstallDialog.create().apply { installType = style }
            DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(dialog, "gdtinstall", fm, 0))
        }
    }

    /**
     * True once the current time is past the timestamp stored under a per-user key; a missing key
     * reads as 0, which counts as expired.
     */
    private fun isBackPressExpired(): Boolean {
        val sp = Kue.kue.preferences
        val nAt60SecindsLater = sp.getLong("onBackPress_${Constants.appSettings.userKey()}", 0)
        return System.currentTimeMillis() > nAt60SecindsLater
    }
    
    // 创建桌面快捷方式
    private fun createShortcuts() {
        // Dynamic shortcuts need API 25; each one opens MainActivity with the reportType, report,
        // type and push extras that handleLaunchIntent turns into a shortcut report and a route,
        // and setDynamicShortcuts replaces any dynamic set published before.
        if (Build.VERSION.SDK_INT >= 25) {
            context?.let { context ->
                val shortcuts = ArrayList<ShortcutInfo>()
                shortcuts.add(
                    ShortcutInfo.Builder(BaseApplication.app, "shortcut1")
                        .setLongLabel(getString(R.string.shortcut1))
                        .setShortLabel(getString(R.string.shortcut1))
                        .setIcon(Icon.createWithResource(context, com.zm.module.R.drawable.icon_clean_shortcut1))
                        .setIntent(Intent(context, MainActivity::class.java).apply {
                            action = "android.intent.action.VIEW"
                            putExtra("reportType", "3D")
                            putExtra("report", "ql_3d_qinglilaji")
                            putExtra("type", 0)
                            putExtra("push", "/module_clean/main")
                        })
                        .build()
                )
                shortcuts.add(
                    ShortcutInfo.Builder(BaseApplication.app, "shortcut2")
                        .setLongLabel(getString(R.string.shortcut2))
                        .setShortLabel(getString(R.string.shortcut2))
                        .setIcon(Icon.createWithResource(context, com.zm.module.R.drawable.icon_acceleration_shortcut2))
                        .setIntent(Intent(context, MainActivity::class.java).apply {
                            action = "android.intent.action.VIEW"
                            putExtra("reportType", "3D")
                            putExtra("report", "ql_3d_shoujijiasu")
                            putExtra("type", 6)
                            putExtra("push", "/module_clean/phone_add_speed")
                        })
                        .build()
                )
                shortcuts.add(
                    ShortcutInfo.Builder(BaseApplication.app, "shortcut3")
                        .setLongLabel(getString(R.string.shortcut3))
                        .setShortLabel(getString(R.string.shortcut3))
                        .setIcon(Icon.createWithResource(context, com.zm.module.R.drawable.icon_virus_shortcut3))
                        .setIntent(Intent(context, MainActivity::class.java).apply {
                            action = "android.intent.action.VIEW"
                            putExtra("reportType", "3D")
                            putExtra("report", "ql_3d_shoujishadu")
                            putExtra("type", 7)
                            putExtra("push", "/module_clean/kill_virus")
                        })
                        .build()
                )
                shortcuts.add(
                    ShortcutInfo.Builder(BaseApplication.app, "shortcut4")
                        .setLongLabel(getString(R.string.shortcut4))
                        .setShortLabel(getString(R.string.shortcut4))
                        .setIcon(Icon.createWithResource(context, com.zm.module.R.drawable.icon_wechat_shortcut4))
                        .setIntent(Intent(context, MainActivity::class.java).apply {
                            action = "android.intent.action.VIEW"
                            putExtra("reportType", "3D")
                            putExtra("report", "ql_3d_weixinzhuanqing")
                            putExtra("push", "/module_clean/main/spicial_clean")
                            putExtra("type", 4)
                        })
                        .build()
                )
                val shortcutManager: ShortcutManager = context.getSystemService(ShortcutManager::class.java)
                shortcutManager.setDynamicShortcuts(shortcuts)
            }
        }
    }
    
    
    /**
     * A single shared instance; on true it first posts false back to the sticky "login" event so a
     * later registration won't open the login page again, then navigates to it.
     */
    private object LoginObserver : Observer<Boolean> {
        override fun onChanged(it: Boolean?) {
            if (it == true) {
                LiveEventBus.get("login", Boolean::class.java).post(false)
                Router.navigate("/module_mine/index/login")
            }
        }
        
    }
    
}

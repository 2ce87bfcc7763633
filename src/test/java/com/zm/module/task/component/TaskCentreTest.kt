/*
 * Robolectric tests of the task centre, driven through the page's bridge. Each test opens the task
 * page through its route or the main screen's tabs, and reports it loaded by calling the WebView's
 * chrome and web clients. It then plays the page's script by handing JSON messages to the bridge's
 * JavaScript interface. The RecordingWebView shadow keeps every script the app evaluates in one
 * static list that grows across tests. So each check first notes the list's size and parses only
 * the `_handleMessageFromNative` calls made after it. The calendar tests install an in-memory
 * CalendarProvider under the calendar authority before the page asks for reminders.
 */
package com.zm.module.task.component

import android.Manifest
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.zm.common.BaseActivity
import com.zm.common.router.Router
import com.zm.module.task.R
import configs.AgreementUrls
import configs.Constants
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import reporting.cache.ReportCache
import support.TestSupport
import wendu.webviewjavascriptbridge.WVJBWebView
import java.util.Calendar

/**
 * The task centre: its tabs load the task pages of the back-end stand-in, and the page's script
 * talks to the app through the bridge. Robolectric's WebView runs no script, so the tests send what
 * the page's script sends (the bridge's JavaScript interface) and read what the app evaluates back
 * in the page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TaskCentreTest.RecordingWebView::class])
class TaskCentreTest {
    /**
     * Created anew in setUp for each test.
     */
    private lateinit var t: TestSupport
    /**
     * Both this and webView are set by openTaskPage, so a test must call it before using either.
     */
    private lateinit var fragment: TaskFragment
    private lateinit var webView: WVJBWebView
    /**
     * Raised by each page call, so the last call's callbackId is always "js_$ids"; answer()
     * matches only that one.
     */
    private var ids = 0

    /** Keeps every script the app evaluates in a page. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // The script is recorded before the shadow's own handling runs, so nothing after it
            // can keep a script out of the list.
            scripts.add(script)
            super.evaluateJavascript(script, callback)
        }

        companion object {
            /**
             * Shared by all WebViews and all tests, and never cleared. Callers therefore measure
             * from a size taken before they act, rather than reading the whole list.
             */
            val scripts = ArrayList<String>()
        }
    }

    @Before
    fun setUp() {
        // Runs before each test, so every test starts from fresh support state.
        t = TestSupport()
        // the main screen's install prompt stays off: an earlier test's main screen, still alive here, would show it
        TestSupport.server().settings.put("gdt_install", JSONObject().put("interface_status", 0))
    }

    /** Opens the task page as the app does (its route with the page's address), closes what the main screen shows over it. */
    private fun openTaskPage(loaded: Boolean = true) {
        // The page's address goes in as the route's "url" parameter.
        t.openRoute("/module_task/index", mapOf("url" to AgreementUrls.taskUrl()))
        (t.current.get() as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismiss() }
        // Throws ClassCastException if the top fragment is not a TaskFragment.
        fragment = Router.topFragment() as TaskFragment
        webView = fragment.requireView().findViewById(R.id.webview)!!
        // Passing loaded = false leaves the page mid-load, so a test can check the loading panel
        // first.
        if (loaded) finishLoading(webView)
    }

    private fun network(connected: Boolean) {
        val manager = t.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The network is always marked available; only its state and its connected flag follow the
        // argument.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(if (connected) NetworkInfo.DetailedState.CONNECTED
            else NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected))
    }

    /**
     * Runs the main-looper tasks that are due now; delayed work needs TestSupport.settle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The page has loaded (as the WebView tells its clients). */
    private fun finishLoading(view: WebView) {
        // Progress 100 goes first, then onPageFinished with the last loaded URL, the order in
        // which a WebView tells its clients.
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
        shadowOf(view).webViewClient.onPageFinished(view, shadowOf(view).lastLoadedUrl)
        idle()
    }

    /** The page's script calls [name] with [data]; returns the messages the app sent back to the page. */
    private fun page(name: String, data: Any? = JSONObject(), settle: Long = 0): List<JSONObject> {
        // Taken before sending, so only messages caused by this call are returned.
        val from = RecordingWebView.scripts.size
        // A null data is sent as JSONObject.NULL so the "data" key is still present. For example,
        // the third call in a test gets callbackId "js_3".
        val message = JSONObject().put("handlerName", name).put("data", data ?: JSONObject.NULL).put("callbackId", "js_" + (++ids))
        val bridge = shadowOf(webView).getJavascriptInterface("WVJBInterface")
        // getDeclaredMethod finds only methods declared on the interface object's own class, and
        // isAccessible lets a non-public "send" be invoked.
        bridge.javaClass.getDeclaredMethod("send", String::class.java).apply { isAccessible = true }.invoke(bridge, message.toString())
        idle()
        // settle is for work the app posts with a delay, such as server round trips, which idle()
        // alone does not run.
        if (settle > 0) TestSupport.settle(settle)
        return sentSince(from)
    }

    /**
     * Each call is parsed from the text after the first "(" up to the last ");". For example,
     * `WebViewJavascriptBridge._handleMessageFromNative({"responseId":"js_1"});` yields
     * {"responseId":"js_1"}. Other scripts are skipped.
     */
    private fun sentSince(from: Int): List<JSONObject> = RecordingWebView.scripts.drop(from)
        .filter { it.startsWith("WebViewJavascriptBridge._handleMessageFromNative(") }
        .map { JSONObject(it.substringAfter("(").substringBeforeLast(");")) }

    /** The app's answer to the page's last call. */
    private fun List<JSONObject>.answer(): Any? = first { it.optString("responseId") == "js_$ids" }.opt("responseData")

    /** The handler names the app called in the page. */
    private fun List<JSONObject>.called(): List<String> = filter { it.has("handlerName") }.map { it.getString("handlerName") }

    /**
     * Null when no view with that id is shown.
     */
    private fun shown(id: String): TextView? = t.find(id) as TextView?

    @Test
    fun taskPageShowsLoadingUntilItFinishesAndReloadsAfterAnError() {
        // Opened without finishing the load, so the loading panel is still visible.
        openTaskPage(loaded = false)
        // The task URL is loaded with "?goindex=true" appended.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(AgreementUrls.taskUrl() + "?goindex=true"))
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.layout_loading)!!.visibility)
        val from = RecordingWebView.scripts.size
        finishLoading(webView)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.layout_loading)!!.visibility)
        // Finishing the load makes the app call updateTask in the page.
        assertTrue(sentSince(from).called().contains("updateTask"))

        // Error code -2 with the task URL simulates a failed load.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "offline", AgreementUrls.taskUrl())
        TestSupport.settle(100) // the offline panel is laid out before a finger can reach it
        assertEquals(View.GONE, webView.visibility)
        // Baseline count, so the offline tap can be shown to cause no reload.
        val reloads = shadowOf(webView).reloadInvocations
        network(false)
        t.tap("clNetError")
        assertEquals(t.app.getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast())
        // With no network the tap only shows the toast and never reloads.
        assertEquals(reloads, shadowOf(webView).reloadInvocations)
        network(true)
        t.tap("clNetError")
        TestSupport.settle(1500)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.clNetError)!!.visibility)
        // With the network back, the tap hides the error panel and reloads at least once.
        assertTrue(shadowOf(webView).reloadInvocations > reloads)
    }

    @Test
    fun mainScreenTabsLoadTheTaskAndGamePages() {
        // the server's tabs of the task centre (the others belong to other areas)
        val all = TestSupport.server().defaultTabs()
        // Only tabs whose path starts with "/module_task/" are kept, so the main screen holds just
        // the task centre's tabs.
        t.openMain(JSONArray((0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("path").startsWith("/module_task/") }))
        val tabs = Router.topFragment()!!.childFragmentManager.fragments
        // single() fails unless exactly one TaskFragment tab exists.
        val task = tabs.filterIsInstance<TaskFragment>().single().requireView().findViewById<WVJBWebView>(R.id.webview)!!
        assertTrue(shadowOf(task).lastLoadedUrl.startsWith(AgreementUrls.taskUrl()))
        val active = tabs.filterIsInstance<ActiveFragment>().single()
        val game = active.requireView().findViewById<WVJBWebView>(R.id.webview)!!
        assertTrue(shadowOf(game).lastLoadedUrl.startsWith(AgreementUrls.gamePageUrl()))
        // Only the game tab is finished loading; its loading panel must then be gone.
        finishLoading(game)
        assertEquals(View.GONE, active.requireView().findViewById<View>(R.id.layout_loading)!!.visibility)
    }

    @Test
    fun pageReadsDeviceAndLoginStateKeepsValuesAndCopiesText() {
        openTaskPage()
        // With null data the answer is a JSON string, which is parsed here.
        val info = JSONObject(page("getEquipmentInformation", null).answer() as String)
        assertEquals("android", info.getString("platform"))
        assertEquals(Constants.appSettings.udi(), info.getString("udi"))
        // checkLogin answers the opposite of Constants.isLogin.
        assertEquals(!Constants.isLogin, page("checkLogin").answer())

        // A stored value is answered "1" and read back by valueGet. A setValue without a "key" is
        // answered "0".
        assertEquals("1", page("setValue", JSONObject().put("key", "invite_code").put("value", "INV7")).answer())
        assertEquals("INV7", page("valueGet", JSONObject().put("key", "invite_code")).answer())
        assertEquals("0", page("setValue", JSONObject().put("value", "no key")).answer())

        // The copied text must land as the first item of the primary clip.
        assertEquals("1", page("copyText", JSONObject().put("text", "copy me")).answer())
        val clipboard = t.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copy me", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun pageOpensPagesRoutesAndTheBrowser() {
        openTaskPage()
        page("goWebViewPage", JSONObject().put("url", "/h5/game/index.html"))
        TestSupport.settle(300)
        val opened = Router.topFragment() as TaskPageFragment
        // A relative URL is opened under AgreementUrls.baseUrl().
        assertEquals(AgreementUrls.baseUrl() + "/h5/game/index.html", opened.url)

        page("jumpBrowser", JSONObject().put("url", "https://example.org/"))
        // nextStartedActivity removes the intent it returns, so each intent is seen once.
        val started = shadowOf(t.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/", started.dataString)

        page("goBack")
        TestSupport.settle(300)
        // goBack leaves the task page itself on top, not the TaskPageFragment opened above it.
        assertTrue(Router.topFragment() is TaskFragment && Router.topFragment() !is TaskPageFragment)
    }

    @Test
    fun pageEventsAreReported() {
        openTaskPage()
        // The page's comma-separated data must reach the report cache.
        page("onEvent", JSONObject().put("act", "user_action").put("data", "fuli_tab,task_click,null,null"))
        assertTrue(ReportCache.snapshot().any { it.toString().contains("task_click") })
        // 800 ms of settling lets the big-data event reach the server's "bigdata" store.
        page("bigDataOnEvent", JSONObject().put("en", "fuli_page_en").put("en_sub", "rw_c").put("kv_value", "a,b"), 800)
        assertTrue(TestSupport.server().store("bigdata").any { it.optString("action") == "rw_c" })
    }

    /** The phone's calendar: calendars, events and reminders in an in-memory database. */
    class CalendarProvider : ContentProvider() {
        /**
         * An in-memory database, created in onCreate and held for the provider's lifetime.
         */
        private lateinit var db: SQLiteDatabase
        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            // All three tables share one column list, so a write of any calendar column into any
            // table is accepted.
            listOf("Calendars", "Events", "Reminders").forEach {
                db.execSQL("CREATE TABLE $it (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName, visible, " +
                    "calendar_access_level, ownerAccount, sync_events, calendar_timezone, calendar_id, title, description, dtstart INTEGER, " +
                    "dtend, hasAlarm, eventTimezone, event_id, minutes, method)")
            }
            return true
        }
        /**
         * The table is named by the URI's first path segment with its first letter upper-cased,
         * e.g. ".../events" → "Events".
         */
        private fun table(uri: Uri) = uri.pathSegments[0].replaceFirstChar { it.uppercase() }
        /**
         * groupBy and having are always null.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            db.query(table(uri), p, s, a, null, null, o)
        /**
         * The new row id is appended to the URI; a failed insert appends -1.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))
        override fun delete(uri: Uri, s: String?, a: Array<String>?): Int = db.delete(table(uri), s, a)
        /**
         * Updates change nothing and report 0 rows.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?): Int = 0
        override fun getType(uri: Uri): String? = null
    }

    /**
     * Reads the title and start time of every event. use closes the cursor, and the sequence ends
     * at the first false moveToNext.
     */
    private fun events(): List<Pair<String, Long>> = t.app.contentResolver.query(Uri.parse("content://com.android.calendar/events"),
        arrayOf("title", "dtstart"), null, null, null)!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) to c.getLong(1) else null }.toList() }

    @Test
    fun remindersGoIntoTheCalendarOnlyWithItsPermissions() {
        openTaskPage()
        // Registers the provider for the "com.android.calendar" authority the app writes to.
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
        shadowOf(t.app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // Without the calendar permissions the app sends nothing back and writes no events.
        assertTrue(page("taskNotify").isEmpty())
        assertTrue(events().isEmpty())

        shadowOf(t.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // Once granted, the same call is answered "1".
        assertEquals("1", page("taskNotify", settle = 300).answer())
        val signIn = events()
        // days 1 to 6 from today, at 8:30 and 15:30 (today's are taken out again)
        assertEquals(12, signIn.size)
        // Tomorrow at 8:30:00.000 local time.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // One sign-in reminder must start within one second of tomorrow's 8:30.
        assertTrue(signIn.any { it.first.contains("手指点一点") && Math.abs(it.second - tomorrow.timeInMillis) < 1000 })

        // "f" gives the day and "f1" the time, so the single rain reminder falls on tomorrow's
        // date at hour 20.
        assertEquals("1", page("redBoxRainNotify", JSONObject().put("f", "明日").put("f1", "20:00:00"), 300).answer())
        val rain = events().single { it.first.contains("超级红包雨") }
        val at = Calendar.getInstance().apply { timeInMillis = rain.second }
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR) to 20, at.get(Calendar.DAY_OF_YEAR) to at.get(Calendar.HOUR_OF_DAY))
        // Without "f1" the reminder is refused with "0".
        assertEquals("0", page("redBoxRainNotify", JSONObject().put("f", "明日"), 300).answer())
    }

    @Test
    fun aRainReminderWithoutUsableDataIsAnsweredNoWithOrWithoutAsking() {
        openTaskPage()
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
        shadowOf(t.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // With permission held, null data is answered "0".
        assertEquals("0", page("redBoxRainNotify", null, 300).answer())

        // not yet granted: the app asks, the user allows
        shadowOf(t.app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val from = RecordingWebView.scripts.size
        // Without permission the app first asks, and answers nothing yet.
        assertTrue(page("redBoxRainNotify", "no object").isEmpty())
        val activity = BaseActivity.currentActivity()!!
        // The request the activity made, read back from its shadow.
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(t.app).grantPermissions(*asked.requestedPermissions)
        // Delivers an all-granted result as if the user had allowed it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        TestSupport.settle(300)
        // After the grant the string data is still unusable, so the answer is "0" and no event is
        // written.
        assertEquals("0", sentSince(from).answer())
        assertTrue(events().isEmpty())
    }

    @Test
    fun shareBrowserAndPhoneCallsWithoutUsableDataAreAnsweredOrLeft() {
        openTaskPage()
        // String data for a share is answered "0".
        assertEquals("0", page("newShareTextToWx", "no object").answer())
        while (shadowOf(t.app).nextStartedActivity != null);
        // jumpBrowser with empty or string data neither answers nor starts anything.
        assertTrue(page("jumpBrowser").isEmpty())
        assertTrue(page("jumpBrowser", "no object").isEmpty())
        assertEquals(null, shadowOf(t.app).nextStartedActivity)
        shadowOf(t.app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Even with CALL_PHONE granted, null data is answered "0" and nothing is dialled.
        assertEquals("0", page("callPhone", null, 300).answer())
        assertEquals(null, shadowOf(t.app).nextStartedActivity)
    }

    @Test
    fun pageCallsThePhoneAndDownloadsAnApp() {
        openTaskPage()
        shadowOf(t.app).grantPermissions(Manifest.permission.CALL_PHONE)
        // A phone number is answered "1" and opens the dialler with "tel:10086" rather than
        // calling.
        assertEquals("1", page("callPhone", JSONObject().put("phone", "10086"), 300).answer())
        val dial = shadowOf(t.app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:10086", dial.action to dial.dataString)

        page("downloadAPK", JSONObject().put("url", AgreementUrls.baseUrl() + "/h5/app.apk"))
        val manager = t.app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Looks up request ids 0 to 1000 in the shadow DownloadManager and keeps the last one
        // found; last() throws if none exists.
        val request = (0L..1000L).mapNotNull { shadowOf(manager).getRequest(it) }.last()
        assertEquals(AgreementUrls.baseUrl() + "/h5/app.apk", shadowOf(request).uri.toString())
        // The request must carry the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(request).mimeType.toString())
    }

    @Test
    fun adDialogsFindNoAdAndTellThePageSo() {
        openTaskPage()
        val video = page("videoAd", JSONObject().put("taskId", 4))
        assertEquals("1", video.answer())
        // No ad is found, yet the page is told through videoAdCallback with the same taskId, 4.
        assertEquals(4, video.single { it.optString("handlerName") == "videoAdCallback" }.get("data"))

        assertEquals("1", page("signInShowDialog", JSONObject().put("coin", 30).put("type", 1)).answer())
        assertEquals("+30", shown("tv_task_dialog_coin")!!.text.toString())
        val from = RecordingWebView.scripts.size
        t.tap("tv_task_dialog_button")
        // Tapping the dialog's button calls signInVideoAdCallback and closes the dialog.
        assertTrue(sentSince(from).called().contains("signInVideoAdCallback"))
        assertEquals(null, shown("tv_task_dialog_coin"))

        // This handler answers the integer 1, not the string "1".
        assertEquals(1, page("showNormalAdDialog", JSONObject().put("coin", 100).put("type", 1).put("activityId", "redpacketrain")
            .put("callBack", "adCallback").put("closeCallBack", "adCloseCallback").put("starNum", 3)).answer())
        val tapped = RecordingWebView.scripts.size
        t.tap("tv_task_dialog_button")
        val told = sentSince(tapped).single { it.optString("handlerName") == "adCallback" }
        // The handler named in "callBack" is called with 5.
        assertEquals(5, told.get("data"))

        // the page's coin reward: the dialog shows the coins and the line it is handed
        page("showNewComerDialog", JSONObject().put("coin", "500"), 300)
        assertEquals("+500", shown("tv_task_dialog_coin")!!.text.toString())
        // The dialog shows the coins with "+" prefixed.
        assertEquals("气球获得金币", shown("tv_task_dialog_detail")!!.text.toString())
    }

    @Test
    fun gameRewardsAreCreditedByTheServerAndTheBalanceReachesThePage() {
        openTaskPage()
        val udi = Constants.appSettings.udi()
        // The starting balance is 0 when the server has no "coins" entry for this udi.
        val before = TestSupport.server().settings.optJSONObject("coins")?.optInt(udi) ?: 0
        // Level 3 shows a +30 reward; settling 1000 ms lets the server answer first.
        assertEquals("1", page("showGameAdDialog", JSONObject().put("isSuccess", true).put("level", 3).put("energy", "5"), 1000).answer())
        assertEquals("+30", shown("tv_task_dialog_coin")!!.text.toString())
        val from = RecordingWebView.scripts.size
        t.tap("tv_task_dialog_button")
        TestSupport.settle(1500)
        val sent = sentSince(from)
        assertTrue(sent.called().contains("gameDoubleCallback"))
        // The server credits 60, twice the 30 shown, after the double button.
        assertEquals(before + 60, TestSupport.server().settings.getJSONObject("coins").getInt(udi))
        // The latest coinBalance message sent to the page carries the same credited total.
        assertEquals(before + 60, sent.last { it.optString("handlerName") == "coinBalance" }.getJSONObject("data").getInt("coin"))

        // a level passed once earns nothing the second time: no dialog
        page("showGameAdDialog", JSONObject().put("isSuccess", true).put("level", 3).put("energy", "5"), 1000)
        // Repeating level 3 shows no dialog, while the fragment's view stays in place.
        assertEquals(null, shown("tv_task_dialog_coin"))
        assertNotNull(fragment.view)
        // The server has recorded the earlier double in "game_doubles".
        assertFalse(TestSupport.server().store("game_doubles").isEmpty())
    }
}

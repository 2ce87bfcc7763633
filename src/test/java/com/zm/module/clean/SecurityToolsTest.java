/*
 * Drives the tool pages over the shared backend: virus scan, network speed-up, notification clean,
 * permission repair, the security centre's pay, software and battery checks, and Wi-Fi safety.
 * setUp turns gdt_install off, gives each scene in SCENES an empty ad strategy and grants storage
 * and phone permission; tearDown undoes the server changes. Tests open a route, tap views by id
 * through TestSupport and wait on Router's top fragment and texts, most of them ending in
 * waitForResult. Several open a tool twice to check that a run done the same day goes straight to
 * its result.
 */
package com.zm.module.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ImageView;
import com.zm.clean.OutEnterActivity;
import com.zm.common.Kue;
import com.zm.common.router.ActivityRouter;
import com.zm.common.router.Router;
import com.zm.module.clean.component.CleanSuccFragment;
import com.zm.module.clean.component.FragmentAccountOrPay;
import com.zm.module.clean.component.FragmentWifiComplete;
import com.zm.module.clean.component.PhoneAddSpeedFragment;
import configs.MyKueConfigsKt;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;
import service.NotifiListenerService;
import support.TestSupport;

/** The tools: virus scan, network speed-up, notification clean, permission repair and the security centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SecurityToolsTest {
  /** The result pages of these titles show no ads here, so they stay in front. */
  private static final String[] SCENES = {"全盘杀毒", "网络加速", "通知栏清理", "账号检测", "支付环境", "软件检测", "电池优化", "WIFI安全"};
  private BackendServer server;
  private TestSupport t;

  @Before
  public void setUp() throws Exception {
    server = TestSupport.server();
    t = new TestSupport();
    server.getSettings().getJSONObject("gdt_install").put("interface_status", 0);
    // An empty strategy array with version "1" per scene; tearDown removes the same keys, so later
    // tests see the server's own strategies.
    for (String scene : SCENES) {
      server.getSettings().getJSONObject("ad_strategy").put(scene, new JSONObject().put("strategy", new JSONArray()).put("version", "1"));
    }
    // Granted before every test, so the tool tiles open their pages instead of asking for
    // permission.
    shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
  }

  @After
  public void tearDown() throws Exception {
    server.getSettings().getJSONObject("gdt_install").put("interface_status", 1);
    for (String scene : SCENES) server.getSettings().getJSONObject("ad_strategy").remove(scene);
  }


  /**
   * Passes the shared TestSupport, so each call gives only label, condition and time limit.
   */
  private void waitFor(String what, java.util.function.BooleanSupplier cond, long maxMs) throws InterruptedException {
    CleanTestDump.waitFor(t, what, cond, maxMs);
  }

  /**
   * Holds only when the top fragment is a result page showing both texts. A result of another
   * title, or one still showing older content, keeps the wait going.
   */
  private void waitForResult(String title, String content, long maxMs) throws InterruptedException {
    waitFor("result " + title + "/" + content, () -> Router.INSTANCE.topFragment() instanceof CleanSuccFragment
        && title.equals(t.text("title")) && content.equals(t.text("succ_content")), maxMs);
  }

  /**
   * The app's preferences, where the tools keep their run times and counters checked below.
   */
  private static android.content.SharedPreferences prefs() {
    return MyKueConfigsKt.getPreferences(Kue.Companion.getKue());
  }

  /** The user_action events sent so far (still cached, or already uploaded). */
  private void install(String pkg, String label, String... grantedPermissions) {
    // Installs a package whose requested permissions are all marked granted.
    // requestedPermissionsFlags gets one GRANTED entry per permission, so with none given both
    // arrays are empty.
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    info.applicationInfo.nonLocalizedLabel = label;
    info.requestedPermissions = grantedPermissions;
    info.requestedPermissionsFlags = new int[grantedPermissions.length];
    java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
    shadowOf(t.app.getPackageManager()).installPackage(info);
  }

  /** The scan-row icon of the app shown in row 1..4, or 0 when no row shows it. */
  private int markOf(String label) {
    // Rows use ids tv_desc_N and iv_desc_N for N from 1 to 4. The icon id is looked up by name
    // through getIdentifier, because N is only known at run time.
    for (int i = 1; i <= 4; i++) {
      if (label.equals(t.text("tv_desc_" + i))) {
        ImageView mark = (ImageView) Router.INSTANCE.topFragment().getView()
            .findViewById(t.app.getResources().getIdentifier("iv_desc_" + i, "id", t.app.getPackageName()));
        // getCreatedFromResId gives the drawable resource the icon was set from, which callers
        // compare with R.drawable ids.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
      }
    }
    return 0;
  }

  @Test
  public void virusScanChecksTheInstalledAppsEndsOnTheResultPageAndRunsOnceADay() throws Exception {
    install("com.example.contacts", "Contacts Reader", Manifest.permission.READ_CONTACTS, Manifest.permission.INTERNET);
    install("com.example.notes", "Quiet Notes");
    t.openRoute("/module_security/main", Map.of());
    t.tap("tv_kill_all");
    // the privacy phase's first step lists the apps, marking the one that reads the contacts
    waitFor("privacy step", () -> markOf("Contacts Reader") != 0, 1500);
    // The app requesting READ_CONTACTS is shown with ic_virus_no, the app requesting nothing with
    // ic_virus_yes.
    assertEquals(R.drawable.ic_virus_no, markOf("Contacts Reader"));
    assertEquals(R.drawable.ic_virus_yes, markOf("Quiet Notes"));
    assertEquals("隐私风险扫描中…", t.text("tv_title_desc"));
    // the network phase checks the apps that use the network
    waitFor("network step", () -> "网络安全扫描中…".equals(t.text("tv_title_desc")) && markOf("Contacts Reader") != 0, 2500);
    // The app without INTERNET has no row in the network phase, so markOf finds no match and
    // returns 0.
    assertEquals(0, markOf("Quiet Notes"));
    waitForResult("全盘杀毒", "杀毒完成", 7000);
    // One completed scan raises the stored count to 1.
    assertEquals(1, prefs().getInt("num_kill_virus", 0));

    // the same day, the scan is not run again
    Router.INSTANCE.back();
    TestSupport.settle(300);
    t.tap("tv_kill_all");
    // The second scan that day must reach a result with other content within 1.5 s, so it did not
    // scan again.
    waitForResult("全盘杀毒", "手机很安全", 1500);

    // from outside (the install banner's button), the scan steps back and opens its result, and the entry stays open
    Activity out = t.launch(new Intent().setClassName(t.app, OutEnterActivity.class.getName()).putExtra("push", "/module_clean/kill_virus"));
    waitFor("outside result", () -> ActivityRouter.INSTANCE.topFragment() instanceof CleanSuccFragment, 1500);
    TestSupport.settle(300);
    // The entry activity stays open while its result page shows.
    assertFalse(out.isFinishing());
    assertEquals("手机很安全", t.text("succ_content"));
  }

  /**
   * Frames come as the clock passes, so an animating page takes its set time; otherwise each idle of
   * the looper plays every running animation to its end at once.
   */
  private static void framesWithTheClock() {
    ShadowChoreographer.setPaused(true);
  }

  @Test
  public void netSpeedUpMeasuresSpeedsUpAndEndsOnTheResultPage() throws Exception {
    // With frames tied to the clock, the wave lasts its set time, so bottomAnimView can be seen
    // before measuring ends.
    framesWithTheClock();
    t.openRoute("/module_clean/net_speed", Map.of("type", 8, "title", "网络加速"));
    assertNotNull("the wave shows while measuring", t.find("bottomAnimView"));
    // The wave is removed once measuring ends, within 1.5 s.
    waitFor("measuring", () -> t.find("bottomAnimView") == null, 1500);
    waitFor("result", () -> Router.INSTANCE.topFragment() instanceof CleanSuccFragment, 6000);
    assertEquals("网络加速", t.text("title"));
    // The percentage varies; only the text's form is checked.
    assertTrue(t.text("succ_content"), t.text("succ_content").matches("网速提升\\d+%"));
    assertTrue(prefs().getLong("time_net_speed", 0) > 0);

    // right after, it is already at its best
    Router.INSTANCE.navigate("/module_clean/net_speed", Map.of("type", 8, "title", "网络加速"), true);
    // The skip text expected here ends with an ASCII exclamation mark.
    waitForResult("网络加速", "已加速至最佳状态!", 1500);
  }

  private static Notification notification(String title, String body) {
    // A notification with only a title and a text, which the page shows in its rows.
    return new Notification.Builder(org.robolectric.RuntimeEnvironment.getApplication())
        .setContentTitle(title).setContentText(body).build();
  }

  @Test
  public void notificationCleanAsksForAccessThenListsAndCancelsOtherAppsNotifications() throws Exception {
    framesWithTheClock();
    // setupService creates the listener. Three notifications are then made active through its
    // shadow, one of them posted under the app's own package.
    NotifiListenerService listener = Robolectric.setupService(NotifiListenerService.class);
    ShadowNotificationListenerService shadow = shadowOf(listener);
    shadow.addActiveNotification("com.example.chat", 1, notification("张三", "晚上一起吃饭"));
    shadow.addActiveNotification("com.example.mail", 2, notification("新邮件", "您有一封新邮件"));
    shadow.addActiveNotification(t.app.getPackageName(), 3, notification("own", "own"));

    // without notification access the page opens the system page and its guide
    t.openRoute("/module_clean/main/notification_clean", Map.of());
    List<Intent> started = new ArrayList<>();
    // Drains every started activity, as the page starts more than one and only their presence is
    // checked.
    for (Intent i = shadowOf(t.app).getNextStartedActivity(); i != null; i = shadowOf(t.app).getNextStartedActivity()) started.add(i);
    assertTrue(started.toString(), started.stream().anyMatch(i -> "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".equals(i.getAction())));
    assertTrue(started.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals("component.GuidePermissionActivity")));
    // Without access the page lists nothing, so the count is 0.
    assertEquals("0", t.text("tv_clean_num"));

    // the user grants it: the system binds the listener, and the page lists what it holds on return
    Settings.Secure.putString(t.app.getContentResolver(), "enabled_notification_listeners",
        new ComponentName(t.app, NotifiListenerService.class).flattenToString());
    listener.onListenerConnected();
    // Pause and resume make the page read the listener again, as on return from the settings page.
    t.current.pause().resume();
    TestSupport.settle(300);
    // Only the two other apps' notifications are counted; the app's own is left out.
    assertEquals("2", t.text("tv_clean_num"));
    assertEquals("张三", t.text("tv_noti_title"));

    // a tap on one cancels it; the button cancels the rest and shows the count cleaned
    t.tap("layout_item");
    TestSupport.settle(300);
    assertEquals("1", t.text("tv_clean_num"));
    // othersShown counts the active notifications of packages other than the app's.
    assertEquals(1, othersShown(listener));
    t.tap("delete_btn");
    // The button passes through the progress page, and by then the remaining notification is
    // cancelled.
    waitFor("progress page", () -> Router.INSTANCE.topFragment() instanceof PhoneAddSpeedFragment, 1000);
    assertEquals(0, othersShown(listener));
    waitForResult("通知栏清理", "已清理1条通知", 5000);
  }

  private int othersShown(NotifiListenerService listener) {
    int n = 0;
    // The app's own notification is never counted, so it may stay active.
    for (StatusBarNotification sbn : listener.getActiveNotifications()) if (!sbn.getPackageName().equals(t.app.getPackageName())) n++;
    return n;
  }

  @Test
  public void permissionRepairListsThePermissionsOpensTheirPagesAndShowsGrantedOnesAsOn() throws Exception {
    // Overlay off, usage access ignored, write settings allowed: two of the three permissions are
    // off, giving the missing count 2.
    ShadowSettings.setCanDrawOverlays(false);
    AppOpsManager ops = (AppOpsManager) t.app.getSystemService(Context.APP_OPS_SERVICE);
    shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), t.app.getPackageName(), AppOpsManager.MODE_IGNORED);
    shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), t.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    t.openRoute("/module_clean/main/permission", Map.of());
    assertEquals("重要通知", t.text("tv_common_dialog_title"));
    // The notice dialog must be closed by its footer before the list is read.
    t.tap("tv_common_dialog_footer");
    assertEquals("2项权限未开启", t.text("tv_permission_missing"));

    android.view.ViewGroup list = (android.view.ViewGroup) t.find("layout_permission_list");
    // Three rows, in the order usage access, write settings, overlay.
    assertEquals(3, list.getChildCount());
    assertEquals("去开启", state(list, 0)); // usage access
    assertEquals("已开启", state(list, 1)); // write settings
    assertEquals("去开启", state(list, 2)); // overlay
    // Drains the activities started so far, so the next read is the one the row tap starts.
    while (shadowOf(t.app).getNextStartedActivity() != null) { }
    TestSupport.tap(list.getChildAt(2));
    // Read from the current activity's shadow, since the row starts the settings page from the
    // activity.
    Intent opened = shadowOf(t.current.get()).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());

    // granted on the system page: shown as on when the user comes back
    ShadowSettings.setCanDrawOverlays(true);
    // Resuming checks the permissions again: overlay is now on, so one permission is still off.
    t.current.pause().resume();
    TestSupport.settle(200);
    assertEquals("已开启", state(list, 2));
    assertEquals("1项权限未开启", t.text("tv_permission_missing"));

    t.tap("iv_permission_close");
    TestSupport.settle(300);
    // Closing the page reports the completion event, and the page is no longer on top.
    assertTrue(TestSupport.reported(1).contains("ql_protect_23_complete"));
    assertTrue(!(Router.INSTANCE.topFragment() instanceof com.zm.module.clean.component.PermissionReqFragment));
  }

  /**
   * Reads the state label of the row at that index in the permission list.
   */
  private static String state(android.view.ViewGroup list, int row) {
    return ((android.widget.TextView) list.getChildAt(row).findViewById(R.id.tv_permission_state)).getText().toString();
  }

  @Test
  public void securityCentreRunsThePayAndSoftwareChecksAndSkipsAChecksDoneToday() throws Exception {
    t.openRoute("/module_security/main", Map.of());
    // The level text shown before any check has run today.
    assertEquals("安全等级偏低", t.text("tv_security_desc"));

    t.tap("layout_pay_environment");
    waitFor("pay page", () -> Router.INSTANCE.topFragment() instanceof FragmentAccountOrPay, 1000);
    assertEquals("支付环境检测中...", t.text("tv_detect_desc"));
    // The pay check ends on its result within 8 s and stores its run time.
    waitForResult("支付环境", "支付环境检测安全", 8000);
    assertTrue(prefs().getLong("time_safe_pay_environment", 0) > 0);
    Router.INSTANCE.back();
    TestSupport.settle(300);
    t.tap("layout_pay_environment");
    // A second tap the same day must reach the same result within 800 ms, so the check is skipped.
    waitForResult("支付环境", "支付环境检测安全", 800);
    Router.INSTANCE.back();
    TestSupport.settle(300);

    // software: the intro page first, then the check
    t.tap("layout_soft_detection");
    TestSupport.settle(300);
    // The software check has an intro page; this button on it starts the check.
    t.tap("mb_optimization_soft");
    waitFor("software page", () -> "软件检测中...".equals(t.text("tv_detect_desc")), 1000);
    waitForResult("软件检测", "未发现恶意软件", 8000);
    assertTrue(prefs().getBoolean("isOpen", false));
  }

  @Test
  public void batteryDoctorShowsTheBatteryBroadcastAndOptimises() throws Exception {
    t.openRoute("/module_security/main", Map.of());
    t.tap("layout_battery_doctor");
    TestSupport.settle(300);
    // Battery broadcast with level 80 of scale 100, temperature 305 in tenths of a degree and
    // voltage 4012 in millivolts, shown below as 80%, 30.5℃ and 4.012V.
    t.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
        .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
        .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    TestSupport.settle(200);
    assertEquals("80%", t.text("tv_battery_power"));
    assertEquals("30.5℃", t.text("tv_battery_temperature_desc"));
    assertEquals("4.012V", t.text("tv_battery_voltage_desc"));
    assertEquals("Li-ion", t.text("tv_battery_craft_desc"));
    // Capacity falls back to 1000 when not stored. The current capacity shown is capacity x 80 /
    // 100, truncated, so 1000 gives 800mAh.
    float capacity = prefs().getFloat("BatteryCapacity", 1000f);
    assertEquals((int) (capacity * 80 / 100) + "mAh", t.text("tv_battery_current_capacity_desc"));
    assertEquals("预计可用8小时0分钟", t.text("tv_battery_time"));
    // to the background and back: still one battery receiver
    t.current.pause().stop();
    t.current.start().resume();
    TestSupport.settle(200);
    assertEquals(1, shadowOf(t.app).getRegisteredReceivers().stream()
        .filter(r -> r.broadcastReceiver instanceof com.zm.module.clean.component.BatteryLevelReceiver).count());

    t.tap("mb_optimization");
    TestSupport.settle(300);
    assertTrue(t.text("tv_app_number").matches("\\d+/\\d+"));
    // Thirteen seconds pass on the main looper so the optimising run can end.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
    waitForResult("电池优化", "已达到最佳状态", 1000);
    Router.INSTANCE.back();
    TestSupport.settle(300);
    t.tap("layout_battery_doctor");
    // Reopened right after, the battery page goes straight to its result.
    waitForResult("电池优化", "已达到最佳状态", 800);
  }

  /** The text of the latest toast: the app's toast utility writes it into the toast's own view. */
  private static String toastText() {
    return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
  }

  @Test
  public void wifiSafetyNeedsWifiThenChecksAndShowsTheCompletePage() throws Exception {
    framesWithTheClock();
    t.openRoute("/module_security/main", Map.of());
    ConnectivityManager cm = (ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the tap only shows the toast and opens no page.
    shadowOf(cm).setActiveNetworkInfo(null);
    t.tap("layout_wifi_security");
    assertEquals("请先连接wifi后使用", toastText());

    // A connected Wi-Fi network, with a DHCP lease set next to it.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    shadowOf((WifiManager) t.app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo()); // a connected Wi-Fi has its lease
    t.tap("layout_wifi_security");
    TestSupport.settle(300);
    assertEquals("正在检测网络安全性能", t.text("tv_wifi_desc"));
    assertEquals("检测wifi网络是否存在风险", t.text("tv_check_title"));
    // After 4.2 more seconds the page has moved to the device-scan phase, and the speed still
    // reads 0.
    TestSupport.settle(4200);
    assertEquals("正在扫描网络在线设备", t.text("tv_wifi_desc"));
    assertEquals("0", t.text("tv_speed_number"));
    waitFor("complete page", () -> Router.INSTANCE.topFragment() instanceof FragmentWifiComplete, 6000);
    TestSupport.settle(300);
    // The complete page shows a maximum speed from 2 to 5 Mb/s.
    assertTrue(t.text("tv_max_internet_speed").matches("网络最大速度：[2-5]Mb/s"));

    t.tap("mb_net_quicken");
    TestSupport.settle(300);
    // The speed-up button on the complete page stores the Wi-Fi check's time, and the toolbar
    // title stays on the Wi-Fi tool.
    assertTrue(prefs().getLong("time_safe_wifi_safe", 0) > 0);
    assertEquals("WIFI安全", t.text("name_toolbar"));
  }
}

/*
 * Covers work done outside the app's screens. The first test fakes a large log file, storage and
 * overlay permission and the scan process name, then sends the timer broadcast to the scan
 * receiver. It runs the started DialogScanService by hand and checks the server's garbage-check
 * count and the banner events reported. The second test creates the home-screen widget, reads its
 * texts and clicks its clean tile. It follows the started intent through the outside-entry
 * activity to the result page and checks the widget is redrawn from the stored clean. reported()
 * looks events up in the server's bigdata store.
 */
package com.zm.module.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.TextView;
import com.zm.common.router.ActivityRouter;
import com.zm.module.clean.component.WidgetProvider;
import com.zm.module.clean.service.DialogScanService;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;
import server.BackendServer;
import support.TestSupport;

/** What runs outside the app's screens: the timed background junk check and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class CleanBackgroundTest {
  private BackendServer server;
  private TestSupport t;

  @Before
  public void setUp() throws Exception {
    server = TestSupport.server();
    t = new TestSupport();
  }

  /**
   * True when any stored bigdata record carries the action; its position and how often it occurs
   * do not matter.
   */
  private boolean reported(String action) {
    for (JSONObject r : server.store("bigdata")) if (action.equals(r.optString("action"))) return true;
    return false;
  }

  @Test
  public void scanBroadcastStartsTheCheckWhichShowsTheJunkBanner() throws Exception {
    // 301 MB of logs, over the banner's threshold (300 MB until the server sets another)
    File big = new File(Environment.getExternalStorageDirectory(), "logs/big.log");
    big.getParentFile().mkdirs();
    try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
      // setLength sizes the file without writing bytes: 301 x 1024 x 1024 = 315,621,376 bytes,
      // just over the 300 MB line.
      f.setLength(301L * 1024 * 1024);
    }
    // The storage grant and the overlay setting are in place before the broadcast, so the service
    // finds them when it runs.
    shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ShadowSettings.setCanDrawOverlays(true);
    // the check runs in the app's ":scan" process (see the manifest)
    String scanProcess = t.app.getPackageName() + ":scan";
    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(scanProcess, Process.myPid(), null);
    // The running process list and the process name both report the scan process, so any check of
    // which process the code runs in sees ":scan".
    shadowOf((ActivityManager) t.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    ShadowApplication.setProcessName(scanProcess);

    // the app's timer broadcast, as MyApplication sends it
    Intent scan = new Intent("android.clean.action.scan");
    scan.setComponent(new ComponentName(t.app.getPackageName(), "com.zm.module.clean.receiver.DialogScanReceiver"));
    t.app.sendBroadcast(scan);
    TestSupport.settle(100);
    // Robolectric records the started service without running it, so the test builds the service
    // itself from this intent below.
    Intent started = shadowOf(t.app).getNextStartedService();
    assertEquals(DialogScanService.class.getName(), started.getComponent().getClassName());

    // the service runs one check per timer tick; the server's answer lets the banner show
    int checks = server.store("garbage_checks").size();
    ServiceController<DialogScanService> service = Robolectric.buildService(DialogScanService.class, started).create();
    // Start ids 1 and 2 act as two timer ticks. After the first, the server must have one more
    // garbage check and "ht_lj" must be reported; after the second, "lj_s".
    service.startCommand(0, 1);
    TestSupport.settle(1500);
    assertEquals(checks + 1, server.store("garbage_checks").size());
    assertTrue(reported("ht_lj"));
    service.startCommand(0, 2);
    TestSupport.settle(1500);
    assertTrue(reported("lj_s"));
    // The log file is still there after both ticks: the check reports the junk and deletes
    // nothing.
    assertTrue(big.exists());
  }

  @Test
  public void widgetShowsTheStoredStateAndItsTilesOpenTheirPages() throws Exception {
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(t.app));
    // createWidget runs the provider's update for a new id, and getViewFor inflates the remote
    // views that update set.
    int id = widgets.createWidget(WidgetProvider.class, R.layout.app_widget_layout);
    View view = widgets.getViewFor(id);
    assertEquals("大量垃圾", ((TextView) view.findViewById(R.id.clean_content)).getText().toString());
    // Only the form is checked, digits then a percent sign, as the number itself is not fixed.
    assertTrue(((TextView) view.findViewById(R.id.tv_num)).getText().toString().matches("\\d+%"));

    view.findViewById(R.id.tv_clean).performClick();
    TestSupport.settle(300);
    Intent open = shadowOf(t.app).getNextStartedActivity();
    assertNotNull(open);
    // The widget tile enters through OutEnterActivity, passing the route in "push" and its origin
    // in "from".
    assertEquals("com.zm.clean.OutEnterActivity", open.getComponent().getClassName());
    assertEquals("/module_clean/phone_add_speed", open.getStringExtra("push"));
    assertEquals("widget", open.getStringExtra("from"));
    t.launch(open);
    // the page counts the clean, then shows its result, in the activity of outside entries
    assertTrue(t.current.get() instanceof com.zm.clean.OutEnterActivity);
    // The result page is looked up on ActivityRouter, the router of the outside-entry activity,
    // not on Router.
    CleanTestDump.waitFor(t, "result page", () -> ActivityRouter.INSTANCE.topFragment() instanceof com.zm.module.clean.component.CleanSuccFragment, 5000);
    assertEquals("垃圾清理", ((TextView) t.find("title")).getText().toString());

    // the clean is stored, and the widget is drawn again from that
    assertEquals("垃圾清理", ((TextView) widgets.getViewFor(id).findViewById(R.id.clean_content)).getText().toString());
  }
}

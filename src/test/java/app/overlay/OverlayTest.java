/*
 * Robolectric tests driven through TestSupport. Setup clears the two overlay singletons, allows
 * drawing over other apps and grants storage, launches the app and accepts the agreement. Each
 * test then either sends a package broadcast or starts StartFloatBallService. It checks the
 * overlay views found by id, the activity that was started and the events that were reported.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.zm.common.Kue;
import configs.Constants;
import configs.MyKueConfigsKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import service.StartFloatBallService;
import support.TestSupport;

/** The install/uninstall banner and the floating ball, both overlay windows over other apps. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
  private TestSupport t;

  @Before
  public void agree() throws Exception {
    TestSupport.server();
    t = new TestSupport();
    // Both classes keep their single instance in a static field, set here to null by reflection.
    // Otherwise a window made in one test would still be there in the next.
    for (Class<?> c : new Class<?>[] {DialogViewManager.class, FloatBall.class}) { // one per process
      java.lang.reflect.Field f = c.getDeclaredField(c == FloatBall.class ? "instance" : "util");
      f.setAccessible(true);
      f.set(null, null);
    }
    ShadowSettings.setCanDrawOverlays(true);
    shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    t.launchApp();
    t.tap("scbAgree_n");
    TestSupport.settle(1500); // the receiver is registered on the init thread
  }

  private void install(String pkg, String label) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    // The banner title is built from this label: "Game" becomes "Game已安装" in the test below.
    info.applicationInfo.nonLocalizedLabel = label;
    shadowOf(t.app.getPackageManager()).installPackage(info);
  }

  private Intent packageEvent(String action, String pkg) throws Exception {
    t.app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    // Waits 3.2 s so the app can handle the broadcast, then takes the next started activity, or
    // null if there is none.
    TestSupport.settle(3200);
    return shadowOf(t.app).getNextStartedActivity();
  }

  @Test
  public void anInstalledAppBringsTheBannerAndItsButtonOpensTheVirusScan() throws Exception {
    install("com.example.game", "Game");
    packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
    assertEquals("Game已安装", ((TextView) t.find("scene_title")).getText().toString());
    assertEquals("去检测", ((TextView) t.find("btn_deal")).getText().toString());
    t.tap("btn_deal");
    Intent open = shadowOf(t.app).getNextStartedActivity();
    // The button opens OutEnterActivity with the route in "push", type 7 and "from" naming the
    // banner. It also closes the banner, so scene_title is no longer found.
    assertEquals("com.zm.clean.OutEnterActivity", open.getComponent().getClassName());
    assertEquals("/module_clean/kill_virus", open.getStringExtra("push"));
    assertEquals(7, open.getIntExtra("type", -1));
    assertEquals("dialog_install", open.getStringExtra("from"));
    assertNull(t.find("scene_title"));
    assertTrue(TestSupport.reported(1).contains("jiance_install_click"));
  }

  @Test
  public void withoutTheOverlayPermissionARemovalShowsNoBannerAndReportsWhy() throws Exception {
    // Switching the overlay permission off after setup sends the removal down the path that adds
    // no window. That path reports "jiance_uninstall_cannot_show_quanxian " instead, with the
    // trailing space as asserted.
    ShadowSettings.setCanDrawOverlays(false);
    packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone");
    assertNull(t.find("scene_title"));
    assertTrue(TestSupport.reported(1).contains("jiance_uninstall_cannot_show_quanxian "));
  }

  private View startBall(int percent) throws Exception {
    // The ball shows the percent set here: 62 gives the content description "62%".
    Constants.INSTANCE.setPercent(percent);
    // Creates the service and delivers one start command with flags 0 and start id 1.
    Robolectric.buildService(StartFloatBallService.class).create().startCommand(0, 1);
    TestSupport.settle(100);
    return t.find("floatBall");
  }

  @Test
  public void theBallShowsTheMemoryPercentSnapsToAnEdgeAndOpensSpeedUp() throws Exception {
    View ball = startBall(62);
    assertEquals("62%", ball.getContentDescription());
    assertNotNull(t.find("tv_float_left")); // a tip beside a full ball
    View root = ball.getRootView();
    int width = t.app.getResources().getDisplayMetrics().widthPixels;
    long now = SystemClock.uptimeMillis();
    // Dragging from (20, 20) to (width − 30, 60) releases near the right edge. On release, the
    // window's x must equal the screen width minus the window's width, flush against the right.
    // The tip then moves to tv_float_right.
    root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, width - 30, 60, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, width - 30, 60, 0));
    TestSupport.settle(50);
    assertEquals(width - root.getWidth(), ((WindowManager.LayoutParams) root.getLayoutParams()).x);
    assertTrue(t.find("tv_float_right").isShown());

    // Clearing the earlier starts means the activity read below is the one this tap started. The
    // tap opens speed-up with type 6 and from "ball".
    shadowOf(t.app).clearNextStartedActivities();
    TestSupport.tap(ball);
    Intent open = shadowOf(t.app).getNextStartedActivity();
    assertEquals("/module_clean/phone_add_speed", open.getStringExtra("push"));
    assertEquals(6, open.getIntExtra("type", -1));
    assertEquals("ball", open.getStringExtra("from"));
  }

  @Test
  public void aShortSidewaysDragMovesTheBallWithoutOpeningSpeedUp() throws Exception {
    View root = startBall(62).getRootView();
    shadowOf(t.app).clearNextStartedActivities();
    long now = SystemClock.uptimeMillis();
    root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
    // A 20-pixel move along x with no change in y must count as a drag rather than a tap, so no
    // activity is started.
    root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 40, 20, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 40, 20, 0));
    TestSupport.settle(50);
    assertNull(shadowOf(t.app).getNextStartedActivity());
  }

  @Test
  public void theBallStaysHiddenWhenItsSettingIsOff() throws Exception {
    // With "is_open_suspend_ball" false the service adds no ball, so no view with id floatBall is
    // found.
    MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).edit().putBoolean("is_open_suspend_ball", false).apply();
    assertNull(startBall(62));
  }
}

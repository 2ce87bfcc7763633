package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import com.zm.common.router.Router;
import org.json.JSONArray;
import org.json.JSONObject;
import reporting.cache.ReportCache;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zm.common.router.RouteTables;
import com.zm.common.util.DialogPoolManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.BackendServer;

/**
 * Drives the app as a user would: launches activities the way Android does, taps views, lets time pass.
 */
public final class TestSupport {
  public final Application app = RuntimeEnvironment.getApplication();
  public ActivityController<? extends Activity> current;

  public TestSupport() {
    dropMainThreadLooper();
    keepOffOutsideHosts();
    freshRouter();
    freshDialogPools();
    startProviders();
  }

  /** The dialog pools are statics: a dialog an earlier test left showing would hold back this test's dialogs. */
  private static void freshDialogPools() {
    try {
      Field pools = DialogPoolManager.class.getDeclaredField("pools");
      pools.setAccessible(true);
      ((Map<?, ?>) pools.get(DialogPoolManager.INSTANCE)).clear();
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Android creates the manifest's content providers when the process starts; Robolectric only on first use. */
  private void startProviders() {
    try {
      androidx.work.impl.WorkManagerImpl.setDelegate(null); // a static of the previous test's process

      ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
      for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
        Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p); // with the manifest's attributes
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /**
   * ARouter keeps its state in statics, which outlive the application of the previous test in this
   * sandbox; the app's start registered its tables in a router bound to that application. Start it
   * again for this test's application, as a new process would.
   */
  private void freshRouter() {
    try {
      for (String cls : new String[] {"com.alibaba.android.arouter.launcher.ARouter", "com.alibaba.android.arouter.launcher._ARouter"}) {
        Field f = Class.forName(cls).getDeclaredField("hasInit");
        f.setAccessible(true);
        f.set(null, false);
      }
      Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
      clear.setAccessible(true);
      clear.invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    RouteTables.INSTANCE.register();
    ARouter.init(app);
  }

  /**
   * Requests to any host but this machine go to a closed local port, so no run reaches (or even
   * looks up) an outside host; libraries that call home (the X5 web core) just fail.
   */
  public static void keepOffOutsideHosts() {
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        String host = uri.getHost();
        boolean local = "127.0.0.1".equals(host) || "localhost".equals(host);
        return Collections.singletonList(local ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
      }

      @Override
      public void connectFailed(URI uri, SocketAddress sa, IOException e) {
      }
    });
  }

  public static BackendServer server() {
    return BackendServer.start();
  }

  /**
   * BaseApplication posts a runnable that re-enters Looper.loop() on the main thread (its crash guard).
   * Under Robolectric the test runs on that thread, so the nested loop would never give it back: the
   * runnable is taken off the queue before the looper first runs.
   */
  public static void dropMainThreadLooper() {
    try {
      MessageQueue queue = Looper.getMainLooper().getQueue();
      Field head = MessageQueue.class.getDeclaredField("mMessages");
      Field next = Message.class.getDeclaredField("next");
      head.setAccessible(true);
      next.setAccessible(true);
      Message found = null;
      synchronized (queue) {
        for (Message m = (Message) head.get(queue); m != null && found == null; m = (Message) next.get(m)) {
          if (m.getCallback() != null && m.getCallback().getClass().getName().endsWith("$MainThreadLooper")) found = m;
        }
      }
      // taken off by the queue itself, which keeps its own tail pointer right
      if (found != null) found.getTarget().removeCallbacks(found.getCallback());
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Starts an activity for the intent (explicit, or resolved like Android does). */
  public Activity launch(Intent intent) throws Exception {
    if (intent.getComponent() == null) {
      ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
      intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
    }
    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    if (current != null && !current.get().isFinishing()) current.pause().stop();
    current = Robolectric.buildActivity(cls, intent).setup();
    settle(300);
    return current.get();
  }

  /** Launches the app as the launcher does. */
  public Activity launchApp() throws Exception {
    return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
  }

  /** Launches the activity the app started last, if any. */
  public Activity followStartedActivity() throws Exception {
    Intent next = shadowOf(app).getNextStartedActivity();
    return next == null ? null : launch(next);
  }

  /** Agrees through the consent dialog as a user does and opens the main screen (the server's tabs). */
  public Activity openMain() throws Exception {
    return openMain(server().defaultTabs());
  }

  /** Like openMain, with the tabs the server sends (the first one shows first). */
  public Activity openMain(JSONArray tabs) throws Exception {
    server().getSettings().put("nav_tabs", tabs);
    return enterApp();
  }

  /**
   * Agrees, opens the main activity with no tabs (the server sends none), then opens [path] with
   * [params] in the app's router, as a page of the app does.
   */
  public Activity openRoute(String path, Map<String, ?> params) throws Exception {
    server().getSettings().put("nav_tabs", new JSONArray());
    Activity main = enterApp();
    Router.INSTANCE.navigate(path, (Map<String, Object>) params, true);
    settle(500);
    return main;
  }

  private Activity enterApp() throws Exception {
    launchApp();
    tap("scbAgree_n");
    settle(1100);
    Activity main = followStartedActivity();
    settle(1500);
    return main;
  }

  /** Value [index] of each event the app reported, still cached or sent to the back end. */
  public static List<String> reported(int index) {
    List<JSONObject> events = new ArrayList<>(ReportCache.INSTANCE.snapshot());
    events.addAll(server().store("events"));
    List<String> values = new ArrayList<>();
    for (JSONObject e : events) values.add(e.optJSONArray("values").optString(index));
    return values;
  }

  /** Lets [ms] pass on the main looper's clock and in real time (for background threads). */
  public static void settle(long ms) throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    for (long t = 0; t < ms; t += 50) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  /** The shown view with that id name (or android:id/x) in the top-most window that has one. */
  public View find(String name) {
    Resources res = app.getResources();
    int id = name.contains(":") ? res.getIdentifier(name, null, null) : res.getIdentifier(name, "id", app.getPackageName());
    List<View> roots = windows();
    for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
      View v = shown(roots.get(i), id);
      if (v != null) return v;
    }
    return null;
  }

  /** The text of the shown view with that id name (null when none is shown). */
  public String text(String name) {
    View v = find(name);
    return v == null ? null : ((TextView) v).getText().toString();
  }

  /** The first shown view with that id in the tree (an id may stand in several rows or pages). */
  private static View shown(View v, int id) {
    if (!v.isShown()) return null;
    if (v.getId() == id) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = shown(((ViewGroup) v).getChildAt(i), id);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The windows of the current activity, bottom to top: its own, then the dialogs and popups over it. */
  public List<View> windows() {
    List<View> all = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    View decor = current.get().getWindow().getDecorView();
    // the activities' own windows: this one at the bottom, the others (behind it, or left by a finished activity) not at all
    all.removeIf(v -> v.getLayoutParams() instanceof WindowManager.LayoutParams
        && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
    all.add(0, decor);
    return all;
  }

  /** A finger tap (DOWN+UP) at the view's centre, sent to its window like a real touch. */
  public static boolean tap(View v) {
    int[] at = new int[2];
    v.getLocationInWindow(at);
    float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    View root = v.getRootView();
    boolean down = root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    boolean up = root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle(); // the click itself is posted by the view
    return down && up;
  }

  /** Taps the shown view with that id name. */
  public void tap(String name) {
    View v = find(name);
    if (v == null) throw new AssertionError("no shown view with id " + name);
    tap(v);
  }
}

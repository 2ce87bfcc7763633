package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import com.zm.common.router.Router;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import support.TestSupport;

/**
 * Not a test (its name matches no surefire include pattern): starts the app like a launcher would,
 * with the back-end stand-in (stubs/server) running.
 *   mvn -q test -Dtest=StartApp [-Dstart.agree=true] [-Dstart.route=/module_clean/main]
 *       [-Dstart.click=id,android:id/button1,...] [-Dstart.wait=1500] [-Dstart.qualifiers=+land]
 * start.agree ticks the consent dialog's check box (the app then goes on by itself); start.route
 * opens that route path in the app's router afterwards. Prints each window's visible views and
 * writes target/screens/NN-step.png after the launch and after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  private TestSupport app;
  private int step;
  private Toast lastToast;
  private final long t0 = System.nanoTime();
  private final long wait = Long.getLong("start.wait", 1500);

  @Test
  public void start() throws Exception {
    String q = System.getProperty("start.qualifiers");
    if (q != null) RuntimeEnvironment.setQualifiers(q);
    TestSupport.server();
    app = new TestSupport();
    System.out.println("application: " + app.app.getClass().getName());
    app.launchApp();
    next("launch");
    if (Boolean.getBoolean("start.agree")) {
      app.tap("scbAgree_n");
      TestSupport.settle(1100);
      next("agree");
    }
    String route = System.getProperty("start.route");
    if (route != null) {
      Router.INSTANCE.navigate(route, Collections.<String, Object>emptyMap(), true);
      next("route");
    }
    for (String id : System.getProperty("start.click", "").split(",")) {
      if (id.trim().isEmpty()) continue;
      app.tap(id.trim());
      next("click-" + id.trim().replaceAll("\\W", "_"));
    }
  }

  /** Lets the app work, follows an activity it started, and shows the screen. */
  private void next(String what) throws Exception {
    TestSupport.settle(wait);
    while (app.followStartedActivity() != null) TestSupport.settle(wait);
    show(what);
  }

  /** Window root views from the current activity's decor upwards (dialogs, popups), bottom to top. */
  private List<View> windows() {
    return app.windows();
  }

  private void show(String what) throws Exception {
    File dir = new File("target/screens");
    dir.mkdirs();
    File png = new File(dir, String.format("%02d-%s.png", step++, what));
    DisplayMetrics dm = app.app.getResources().getDisplayMetrics();
    Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    System.out.println("=== +" + (System.nanoTime() - t0) / 1_000_000 + "ms " + what + ": "
        + app.current.get().getClass().getName() + (app.current.get().isFinishing() ? " (finishing)" : "") + " -> " + png);
    for (View root : windows()) {
      WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
      // Robolectric lays every window out at 0,0: place it by its gravity like the window manager would
      Rect at = new Rect();
      Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, at);
      System.out.println("--- window " + lp.getTitle() + " type=" + lp.type + " at " + at.left + "," + at.top);
      dump(root, "", at.left, at.top);
      if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
      canvas.save();
      canvas.translate(at.left, at.top);
      root.draw(canvas);
      canvas.restore();
    }
    if (ShadowToast.getLatestToast() != lastToast) System.out.println("--- toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
    lastToast = ShadowToast.getLatestToast(); // toasts are not windows under Robolectric: printed, not drawn
    try (OutputStream out = new FileOutputStream(png)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private void dump(View v, String indent, int wx, int wy) {
    if (v.getVisibility() != View.VISIBLE) return;
    StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      try {
        Resources res = v.getResources();
        String pkg = res.getResourcePackageName(v.getId());
        sb.append(" ").append(pkg.equals(app.app.getPackageName()) ? "" : pkg + ":").append("id/").append(res.getResourceEntryName(v.getId()));
      } catch (Resources.NotFoundException e) {
        sb.append(" #").append(Integer.toHexString(v.getId()));
      }
    }
    if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
    if (v.getContentDescription() != null) sb.append(" desc=\"").append(v.getContentDescription()).append('"');
    int[] at = new int[2];
    v.getLocationInWindow(at);
    sb.append(" [").append(wx + at[0]).append(',').append(wy + at[1]).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
    if (v.isClickable()) sb.append(" clickable");
    System.out.println(sb);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", wx, wy);
    }
  }
}

/*
 * Polling and diagnostics for the clean tests. waitFor lets time pass in 100 ms steps until a
 * condition holds. On timeout it calls dump and then fails. dump prints one line with the latest
 * toast, the scan state, both routers' location and top fragment, and every shown, non-empty text
 * in TestSupport's windows.
 */
package com.zm.module.clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zm.common.router.ActivityRouter;
import com.zm.common.router.Router;
import configs.Constants;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowToast;
import support.TestSupport;

/** Waits for what the clean pages show, reads it, and prints the screen when it does not come. */
final class CleanTestDump {
  /** Lets time pass until [cond] holds, at most [maxMs]. */
  static void waitFor(TestSupport t, String what, BooleanSupplier cond, long maxMs) throws InterruptedException {
    // The condition is checked before each step, so a condition already true returns at once. With
    // maxMs 1500, 15 settles of 100 ms pass, and the check at 1500 fails.
    for (long waited = 0; !cond.getAsBoolean(); waited += 100) {
      if (waited >= maxMs) {
        dump(t, "waited for " + what);
        throw new AssertionError("no " + what + " after " + maxMs + " ms");
      }
      TestSupport.settle(100);
    }
  }

  static void dump(TestSupport t, String step) {
    StringBuilder b = new StringBuilder("== " + step + " (toast " + ShadowToast.getTextOfLatestToast() + ", scan state "
        + Constants.INSTANCE.getScanState() + "): " + Router.INSTANCE.currentLocation() + " top=" + Router.INSTANCE.topFragment()
        + " | outside: " + ActivityRouter.INSTANCE.currentLocation() + " top=" + ActivityRouter.INSTANCE.topFragment());
    for (View root : t.windows()) texts(root, b);
    System.out.println(b);
  }

  private static void texts(View v, StringBuilder b) {
    // A hidden view is skipped along with all its children.
    if (!v.isShown()) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      // Views without an id get an empty name, since getResourceEntryName needs a real resource
      // id.
      String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
      b.append(" [").append(id).append(':').append(((TextView) v).getText()).append(']');
    }
    // Walks the children depth first, so texts appear in layout order.
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
  }
}

package com.zm.module.clean.component;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zm.common.router.Router;
import java.util.ArrayList;
import java.util.List;
import support.TestSupport;

/** Finds what the slimming pages show on screen (a pager keeps its other pages beside the current one). */
final class PageViews {
  private PageViews() {
  }

  /** The view with that id name shown on screen, in the top-most window that has one. */
  static View onScreen(TestSupport t, String id) {
    int viewId = t.app.getResources().getIdentifier(id, "id", t.app.getPackageName());
    List<View> roots = t.windows();
    for (int i = roots.size() - 1; i >= 0; i--) {
      View v = find(roots.get(i), view -> view.getId() == viewId);
      if (v != null) return v;
    }
    StringBuilder seen = new StringBuilder();
    for (View root : roots) {
      View v = root.findViewById(viewId);
      if (v != null) seen.append(" [").append(v).append(" shown=").append(v.isShown()).append(" h=").append(v.getHeight())
          .append(" visible=").append(v.getGlobalVisibleRect(new Rect())).append(']');
    }
    throw new AssertionError("no view " + id + " on screen at " + Router.INSTANCE.currentLocation() + " in " + roots + seen);
  }

  /** The view showing that text on screen, in the top-most window that has one (popup lists, dialogs, tabs). */
  static View withText(TestSupport t, String text) {
    List<View> roots = t.windows();
    for (int i = roots.size() - 1; i >= 0; i--) {
      View v = find(roots.get(i), view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
      if (v != null) return v;
    }
    return null;
  }

  private interface Match {
    boolean test(View v);
  }

  private static View find(View v, Match match) {
    if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
    if (match.test(v)) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = find(((ViewGroup) v).getChildAt(i), match);
        if (found != null) return found;
      }
    }
    return null;
  }

  static String text(TestSupport t, String id) {
    return ((TextView) onScreen(t, id)).getText().toString();
  }

  /** The text of one view of each row of the list, in order. */
  static List<String> rows(TestSupport t, String listId, int textId) {
    RecyclerView rv = (RecyclerView) onScreen(t, listId);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
      View text = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
      if (text != null) texts.add(((TextView) text).getText().toString());
    }
    return texts;
  }

  static void tapIn(TestSupport t, String listId, int position, int viewId) {
    RecyclerView rv = (RecyclerView) onScreen(t, listId);
    TestSupport.tap(rv.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId));
  }

  /** Lets [ms] pass while the screen draws its frames as a device does: a pager's smooth scroll moves as it is drawn. */
  static void settleDrawn(TestSupport t, long ms) throws InterruptedException {
    View decor = t.current.get().getWindow().getDecorView();
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    for (long at = 0; at < ms; at += 50) {
      TestSupport.settle(50);
      decor.draw(canvas);
    }
  }

  /** A clean opens the result pages over [page]; the user comes back to it. */
  static void backFromResult(String page) throws InterruptedException {
    TestSupport.settle(500);
    assertNotEquals(page, Router.INSTANCE.currentLocation());
    Router.INSTANCE.backTo(page);
    TestSupport.settle(300);
  }
}

/*
 * Checks every skin-item factory against the view name it handles. Given its own name and a view,
 * create must return an item of the expected class that wraps that same view. Given any other
 * name, it must return null. Each case row holds factory, name, view and expected item class, and
 * all rows run in one loop.
 */
package com.zm.lib.skinmanager.skinitem.factory;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.tabs.TabLayout;
import com.jy.cleanswift.R;
import com.zm.lib.skinmanager.skinitem.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SkinItemFactoryTest {
  @Test
  public void eachFactoryWrapsOnlyTheViewsOfItsName() {
    TestSupport.dropMainThreadLooper();
    // The views are built on a context with the app theme, because material widgets such as
    // TabLayout read theme attributes when they are created.
    Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    // Framework views are matched by their simple name; the AndroidX and Material ones by their
    // full class name.
    Object[][] cases = {
      {new ViewSkinFactory(), "View", new View(ctx), ViewSkinItem.class},
      {new TextViewSkinFactory(), "TextView", new TextView(ctx), TextViewSkinItem.class},
      {new ImageViewSkinFactory(), "ImageView", new ImageView(ctx), ImageViewSkinItem.class},
      {new FrameLayoutSkinFactory(), "FrameLayout", new FrameLayout(ctx), FrameLayoutSkinItem.class},
      {new LinearLayoutSkinFactory(), "LinearLayout", new LinearLayout(ctx), LinearLayoutSkinItem.class},
      {new RelativeLayoutSkinFactory(), "RelativeLayout", new RelativeLayout(ctx), RelativeLayoutSkinItem.class},
      {new ConstraintLayoutSkinFactory(), "androidx.constraintlayout.widget.ConstraintLayout", new ConstraintLayout(ctx), ConstraintLayoutSkinItem.class},
      {new TabLayoutSkinFactory(), "com.google.android.material.tabs.TabLayout", new TabLayout(ctx), TabLayoutSkinItem.class},
    };
    for (Object[] c : cases) {
      SkinItemFactory factory = (SkinItemFactory) c[0];
      View view = (View) c[2];
      SkinItem<?> item = factory.create((String) c[1], view);
      // The view name is the failure message, so a failing row can be told apart.
      assertTrue(c[1].toString(), ((Class<?>) c[3]).isInstance(item));
      assertSame(view, item.getView());
      // None of these factories handles Button, so each must return null for it, even with a real
      // view.
      assertNull(factory.create("Button", view));
    }
  }
}

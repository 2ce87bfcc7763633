/*
 * Drives the main activity through TestSupport against the backend's settings and checks four
 * things. The bottom navigation is built from tabs the server sends, and tabs switch both by a tap
 * and by a path lookup on the main service. Two back presses leave to the launcher home screen. A
 * push extra on the main intent opens its page over the main screen. Every test reaches the screen
 * through openMain or launchApp, then reads the outcome from Router, the navigation view and
 * Robolectric shadows.
 */
package com.zm.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jy.cleanswift.R;
import com.zm.common.router.Router;
import com.zm.module.clean.CleanFragment;
import com.zm.module.mine.component.MineFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;
import service.OnBottomNavigationSelected;
import support.TestSupport;

/** The main screen: its tabs from the back end, their events, leaving with back, a pushed page, the main service. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  /**
   * The backend handle, fetched again in setUp before each test; one test changes its settings
   * before launching.
   */
  private BackendServer server;
  private TestSupport t;

  @Before
  public void setUp() {
    server = TestSupport.server();
    t = new TestSupport();
  }

  @Test
  public void theTabsFromTheBackEndOpenTheirPagesAndReportTheTap() throws Exception {
    t.openMain();
    assertEquals("/app/index", Router.INSTANCE.currentLocation());
    BottomNavigationView nav = (BottomNavigationView) t.find("bottom_navigation");
    assertEquals("清理", nav.getMenu().findItem(R.id.navigation_0).getTitle().toString());
    assertEquals("我的", nav.getMenu().findItem(R.id.navigation_4).getTitle().toString());
    // The service is looked up by router path. The visibility checks below expect createFragment
    // to return the very fragments the navigation already holds for those paths.
    OnBottomNavigationSelected service = (OnBottomNavigationSelected) Router.INSTANCE.getService("/main/service");
    Fragment clean = service.createFragment("/module_clean/main");
    Fragment mine = service.createFragment("/module_mine/index");
    assertTrue(clean instanceof CleanFragment && clean.isVisible());
    assertTrue(mine instanceof MineFragment && !mine.isVisible());

    TestSupport.tap(nav.findViewById(R.id.navigation_4));
    // Lets 300 ms pass so the fragment switch and the tracking call finish before the selection is
    // read.
    TestSupport.settle(300);
    assertEquals(R.id.navigation_4, nav.getSelectedItemId());
    assertTrue(mine.isVisible() && clean.isHidden());
    // The tap must also leave its tracking event among what TestSupport.reported(1) returns.
    assertTrue(TestSupport.reported(1).contains("ql_wd_tab_click"));

    // another part selects a tab by its path
    assertSame(clean, service.findFragment("/module_clean/main"));
    // findFragment also moves the selection back to the clean tab, which only shows after
    // settling.
    TestSupport.settle(300);
    assertEquals(R.id.navigation_0, nav.getSelectedItemId());
    assertTrue(clean.isVisible() && mine.isHidden());
  }

  @Test
  public void backTwiceWithinFiveSecondsLeavesToTheHomeScreen() throws Exception {
    t.openMain();
    // Drops the activities openMain started, so the null check below sees only what the back
    // presses start.
    shadowOf(t.app).clearNextStartedActivities();
    t.current.get().onBackPressed();
    assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    // The first back press only shows the toast and starts nothing.
    assertNull(shadowOf(t.app).getNextStartedActivity());
    t.current.get().onBackPressed();
    // The second press within the window starts an intent in the HOME category instead of just
    // finishing.
    Intent home = shadowOf(t.app).getNextStartedActivity();
    assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
  }

  @Test
  public void aPushExtraOpensItsPageOverTheMainScreen() throws Exception {
    // Tabs are put in the settings before launch, so the main screen built after consent has its
    // navigation.
    server.getSettings().put("nav_tabs", server.defaultTabs());
    t.launchApp();
    // Ticking the consent box starts the main activity after about a second. That started intent
    // is reused below with the push extras added.
    t.tap("scbAgree_n");
    TestSupport.settle(1100);
    Intent main = shadowOf(t.app).getNextStartedActivity();
    t.launch(main.putExtra("push", "/module_clean/main/permission").putExtra("type", 3));
    TestSupport.settle(2500);
    assertEquals("/module_clean/main/permission", Router.INSTANCE.currentLocation());
    // The extra "type" reaches the pushed page as an int in its fragment arguments.
    assertEquals(3, Router.INSTANCE.topFragment().getArguments().getInt("type"));
  }
}

/*
 * Robolectric tests of the app's start against a test backend. Each test gets a fresh server and
 * TestSupport, then opens a route or launches the app or OutEnterActivity. It checks preferences,
 * Constants, the router's location and the events the app reported. The reported helper looks both
 * in ReportCache and in the server's stored events, so a check holds whether or not an event has
 * been sent yet.
 */
package com.zm.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.device.DeviceInfo;
import com.zm.common.BaseActivity;
import com.zm.common.BaseStateFragment;
import com.zm.common.Kue;
import com.zm.common.router.ActivityRouter;
import com.zm.common.router.Router;
import configs.Constants;
import configs.MyKueConfigsKt;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import reporting.cache.ReportCache;
import server.BackendServer;
import support.TestSupport;

/** The main activity's start, the splash, and the outside entry. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private BackendServer server;
  private TestSupport t;

  @Before
  public void setUp() {
    server = TestSupport.server();
    t = new TestSupport();
  }

  private static SharedPreferences prefs() {
    return MyKueConfigsKt.getPreferences(Kue.Companion.getKue());
  }

  /** Whether the app reported an event of [type] whose first value is [first] (cached or sent). */
  private boolean reported(String type, String first) throws Exception {
    // An event matches when its type equals the given type and the first element of its values
    // array equals the given first value. Finding it in either source is enough.
    ArrayList<JSONObject> events = new ArrayList<>(ReportCache.INSTANCE.snapshot());
    events.addAll(server.store("events"));
    for (JSONObject e : events) {
      if (type.equals(e.getString("type")) && first.equals(e.getJSONArray("values").getString(0))) return true;
    }
    return false;
  }

  @Test
  public void mainActivityResetsCountersChecksForUpdateScoresAndOpensTheSplash() throws Exception {
    prefs().edit().putInt("num_kill_virus", 3).putInt("num_net_speed", 2).apply();
    // Counting update reports beforehand lets the check below see that opening the route added at
    // least one, whatever the store already held.
    int checks = server.store("update_reports").size();
    // Opening a route resets both counters to 0. The secrets page gets about:blank as its url.
    t.openRoute("/module_mine/index/secrets", java.util.Collections.singletonMap("url", "about:blank"));
    assertEquals(0, prefs().getInt("num_kill_virus", -1));
    assertEquals(0, prefs().getInt("num_net_speed", -1));
    int score = Constants.INSTANCE.getAppSettings().randomScore();
    // randomScore must fall in 30..79.
    assertTrue(score >= 30 && score < 80);
    assertFalse(DeviceInfo.getUdi().isEmpty());
    assertTrue(server.store("update_reports").size() > checks);
    assertTrue(reported("page_stay", "startup_home_page"));
  }

  @Test
  public void theSplashLoadsTheTabsThenOpensTheMainScreen() throws Exception {
    // An empty nav_tabs array from the server ends up stored as a JSON object whose "data" is [].
    server.getSettings().put("nav_tabs", new org.json.JSONArray());
    t.launchApp();
    t.tap("scbAgree_n");
    // The 1.1 s wait lets the splash start the next activity, which followStartedActivity then
    // takes over.
    TestSupport.settle(1100);
    t.followStartedActivity();
    TestSupport.settle(1500);
    assertEquals("/app/index", Router.INSTANCE.currentLocation());
    assertEquals("[]", new JSONObject(Constants.INSTANCE.getAppSettings().getNavTabJson()).getJSONArray("data").toString());
  }

  @Test
  public void aReturnAfterHalfAMinuteShowsTheSplashAdAndComesBack() throws Exception {
    server.getSettings().put("nav_tabs", new org.json.JSONArray());
    t.launchApp();
    t.tap("scbAgree_n");
    TestSupport.settle(1100);
    t.followStartedActivity();
    TestSupport.settle(1000);
    t.current.pause().stop();
    TestSupport.settle(30_500); // in the background, on the real clock the app reads
    // No hot_start is reported while the app is still stopped. It appears only once the activity
    // resumes after the half minute has passed.
    assertFalse(reported("user_action", "hot_start"));
    t.current.start().resume();
    TestSupport.settle(500);
    assertTrue(reported("user_action", "hot_start"));
    // After the splash ad, the router is back on /app/index.
    assertEquals("/app/index", Router.INSTANCE.currentLocation());
  }

  @Test
  public void anOutsideEntryOpensThePushedRoute() throws Exception {
    t.openRoute("/module_mine/index/secrets", java.util.Collections.singletonMap("url", "about:blank"));
    Intent entry = new Intent().setClassName(t.app, OutEnterActivity.class.getName())
        .putExtra("push", "/module_mine/index/secrets").putExtra("type", 6).putExtra("from", "ball");
    // OutEnterActivity opens the "push" route. It passes "type" as an argument of the top fragment
    // and "from" to Constants' fromPage.
    Activity out = t.launch(entry);
    assertEquals("/module_mine/index/secrets", ActivityRouter.INSTANCE.currentLocation());
    assertEquals(6, ActivityRouter.INSTANCE.topFragment().getArguments().getInt("type"));
    assertEquals("ball", Constants.INSTANCE.getFromPage());
    // anything but a module route closes it at once
    assertTrue(t.launch(new Intent().setClassName(t.app, OutEnterActivity.class.getName()).putExtra("push", "https://x")).isFinishing());
    // The rejected launch leaves the earlier OutEnterActivity open.
    assertFalse(out.isFinishing());
  }

  @Test
  public void backLeavesAnActivityWithNoPageInIt() throws Exception {
    // /module_none/page puts no page in the activity, so back finishes it. A bare BaseActivity
    // finishes the same way.
    Activity out = t.launch(new Intent().setClassName(t.app, OutEnterActivity.class.getName()).putExtra("push", "/module_none/page"));
    out.onBackPressed();
    assertTrue(out.isFinishing());
    Activity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
    base.onBackPressed();
    assertTrue(base.isFinishing());
  }

  /**
   * A minimal BaseStateFragment whose content is a single TextView.
   */
  public static class StatePage extends BaseStateFragment {
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
      return new TextView(inflater.getContext());
    }
  }

  @Test
  public void aStatePageShowsItsNewContentWhenItComesBackFromTheBackStack() throws Exception {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    StatePage page = new StatePage();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    page.setState(BaseStateFragment.Companion.getSuccessState());
    // Replacing the page with a back-stack entry tears down its view. commit is asynchronous, so
    // settle(0) runs it before the pop rebuilds the view.
    host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
    TestSupport.settle(0);
    host.getSupportFragmentManager().popBackStackImmediate();
    ViewGroup state = (ViewGroup) page.getView();
    assertEquals(2, state.getChildCount()); // the loading layout and the content
    // The content child must be visible after the view is rebuilt, since the success state was set
    // before the page left.
    assertTrue(state.getChildAt(1).isShown());
  }
}

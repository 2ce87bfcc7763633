/*
 * Checks the progress page for the speed-up and album-slimming types, and the result page with its
 * coins and ad chain. setUp turns the gdt_install interface off. tearDown turns it back on and
 * removes the per-scene ad strategies the tests add, because these settings stay on the server for
 * later tests. A scene's strategy is a JSON object with an array of steps built by step(). An
 * empty array keeps the result pages in front, while the chain test puts a dialog step and a video
 * step.
 */
package com.zm.module.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;
import com.zm.common.Kue;
import com.zm.common.router.Router;
import com.zm.module.clean.component.AdDialogFragment;
import com.zm.module.clean.component.CleanSuccFragment;
import configs.Constants;
import configs.MyKueConfigsKt;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;
import support.TestSupport;

/** The cleaning-progress page for each clean type and the result page with its reward and ad chain. */
@RunWith(RobolectricTestRunner.class)
public class CleanResultTest {
  private BackendServer server;
  private TestSupport t;

  @Before
  public void setUp() throws Exception {
    server = TestSupport.server();
    t = new TestSupport();
    // interface_status 0 holds for every test here; tearDown puts back 1.
    server.getSettings().getJSONObject("gdt_install").put("interface_status", 0);
  }

  @After
  public void tearDown() throws Exception {
    server.getSettings().getJSONObject("gdt_install").put("interface_status", 1);
    // Removes only the three scenes these tests may add, leaving the server's other strategies
    // untouched.
    for (String scene : new String[] {"手机加速", "相册瘦身", "垃圾清理"}) server.getSettings().getJSONObject("ad_strategy").remove(scene);
  }


  /**
   * Every step gets rate 100 and videorate 0; only position and category_id differ between steps.
   */
  private static JSONObject step(String position, int category) throws Exception {
    return new JSONObject().put("position", position).put("category_id", category).put("rate", 100).put("videorate", 0);
  }

  @Test
  public void progressPageCountsForEachTypeAndEndsOnTheResultPage() throws Exception {
    shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    // no ads in these scenes, so the result pages stay in front
    for (String scene : new String[] {"手机加速", "相册瘦身"}) {
      server.getSettings().getJSONObject("ad_strategy").put(scene, new JSONObject().put("strategy", new JSONArray()).put("version", "1"));
    }
    // Type 6 opens the speed-up progress page, which counts, then routes on to the result page
    // within the 5 s wait.
    t.openRoute("/module_clean/phone_add_speed", Map.of("type", 6));
    CleanTestDump.waitFor(t, "result page", () -> Router.INSTANCE.topFragment() instanceof CleanSuccFragment, 5000);
    assertEquals("手机加速", t.text("title"));
    assertTrue(t.text("succ_content"), t.text("succ_content").matches("已为您释放\\d+MB内存"));
    // After one speed-up the stored percent lies from 30 up to 49.
    assertTrue(Constants.INSTANCE.getPercent() >= 30 && Constants.INSTANCE.getPercent() < 50);

    // a second speed-up right after finds nothing to do and goes straight to the result
    Router.INSTANCE.navigate("/module_clean/phone_add_speed", Map.of("type", 6), true);
    // The second run must show the skip text within 1.5 s, far sooner than a counting run.
    CleanTestDump.waitFor(t, "skip text", () -> "已加速至最佳状态！".equals(t.text("succ_content")), 1500);

    // a slimming page passes its own texts
    Router.INSTANCE.navigate("/module_clean/phone_add_speed", Map.of("type", 15, "title", "相册瘦身", "cleanValue", 3,
        "cleanValueUnit", "张", "cleanValueName", "图片", "cleanSucText", "已清理3张图片", "cleanSkipText", "已清理完成"), true);
    CleanTestDump.waitFor(t, "album result", () -> "相册瘦身".equals(t.text("title")), 5000);
    assertEquals("已清理3张图片", t.text("succ_content"));
    // The speed-up's time is stored under its own key, non-zero after these runs.
    assertTrue(MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getLong("time_phone_add_speed", 0) > 0);
  }

  @Test
  public void resultPageGivesCoinsAndRunsItsAdChainToTheEnd() throws Exception {
    server.getSettings().getJSONObject("ad_strategy").put("垃圾清理",
        new JSONObject().put("strategy", new JSONArray().put(step("ql_dialog", 1)).put(step("ql_video", 6))).put("version", "1"));
    // Type 0 with given title and content: the page must show both texts unchanged.
    t.openRoute("/module_clean/main/clean_succ", Map.of("type", 0, "title", "垃圾清理", "contentText", "已清理11.0KB垃圾"));
    // The page is found by its route tag in the current activity, so its views can still be read
    // when the ad dialog sits on top of it.
    View page = ((androidx.fragment.app.FragmentActivity) t.current.get()).getSupportFragmentManager()
        .findFragmentByTag("/module_clean/main/clean_succ").getView();
    assertEquals("垃圾清理", ((TextView) page.findViewById(R.id.title)).getText().toString());
    assertEquals("已清理11.0KB垃圾", ((TextView) page.findViewById(R.id.succ_content)).getText().toString());
    // The coin text arrives later than the page, so it is polled for up to 1.5 s.
    CleanTestDump.waitFor(t, "coins", () -> "获得 20 金币".equals(((TextView) page.findViewById(R.id.tv_gold_number)).getText().toString()), 1500);

    // step 1: the ad dialog page, closed by the user once its countdown ends
    CleanTestDump.waitFor(t, "ad dialog", () -> Router.INSTANCE.topFragment() instanceof AdDialogFragment, 3000);
    assertEquals("垃圾清理", t.text("tv_title"));
    // The close button appears only once the dialog's countdown ends, so up to 4 s are allowed.
    CleanTestDump.waitFor(t, "close button", () -> t.find("iv_close") != null, 4000);
    t.tap("iv_close");
    CleanTestDump.waitFor(t, "result page again", () -> Router.INSTANCE.topFragment() instanceof CleanSuccFragment, 1000);
    TestSupport.settle(300);
    // step 2: the video finds no ad (stand-in) and counts as closed; the chain ends on the result page
    assertTrue(Router.INSTANCE.topFragment() instanceof CleanSuccFragment);
    // With a two-step chain, strategy_index is stored as 1 once the chain has reached its end.
    assertEquals(1, MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getInt("strategy_index", -1));
    JSONObject asked = server.store("scene_coins").get(server.store("scene_coins").size() - 1);
    // The last scene_coins request the server stored must carry sence_id 0.
    assertEquals(0, asked.getInt("sence_id"));
  }
}

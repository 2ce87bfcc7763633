/*
 * Tests the special clean page, opened at the spicial_clean route with a type number. Each type
 * scans files written under external storage and shows a total, groups and a deep-clean entry, and
 * the clean deletes the checked groups before the result page opens. The helpers share one flow:
 * open either starts the route or navigates to it and then waits for the scan, and back closes
 * whichever of the main or detail page is in front. Detail pages delete checked files, and the
 * main page's totals are read again after returning.
 */
package com.zm.module.clean.component;

import static com.zm.module.clean.component.PageViews.onScreen;
import static com.zm.module.clean.component.PageViews.rows;
import static com.zm.module.clean.component.PageViews.text;
import static com.zm.module.clean.component.PageViews.withText;
import static com.zm.module.clean.component.SlimmingTabTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.jy.cleanswift.R;
import com.zm.common.Kue;
import com.zm.common.router.Router;
import configs.MyKueConfigsKt;
import java.io.File;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import server.BackendServer;
import support.TestSupport;
import utils.file.FileUtils;

/** Special clean: each kind's first page with what it found on storage, its detail pages, and the clean. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SpecialCleanTest {
  private static final String PAGE = "/module_clean/main/spicial_clean";
  private BackendServer server;
  private TestSupport t;

  @Before
  public void setUp() throws Exception {
    // The back-end settings are edited after TestSupport.server returns and before any page reads
    // the ad strategy.
    server = TestSupport.server();
    t = new TestSupport();
    // no ads after the clean, so the result page stays in front
    server.getSettings().getJSONObject("ad_strategy").put("微信专清", new JSONObject().put("strategy", new JSONArray()).put("version", "1"));
  }

  @After
  public void tearDown() throws Exception {
    // Removes the strategy added in setUp, so tests run after this one read the settings without
    // it.
    server.getSettings().getJSONObject("ad_strategy").remove("微信专清");
  }

  private static String size(long bytes) {
    return FileUtils.formatFileSize(bytes);
  }

  /**
   * The first call opens the route in a new activity, and later calls navigate the existing router
   * to it. Either way it then polls up to 40 times at 100 ms, about four seconds, until the clean
   * button's label begins with 立即清理, which marks the scan as done.
   */
  private void open(int type) throws Exception {
    if (t.current == null) {
      t.openRoute(PAGE, Map.of("type", type));
    } else {
      Router.INSTANCE.navigate(PAGE, Map.of("type", type), true);
      TestSupport.settle(300);
    }
    for (int i = 0; i < 40 && !text(t, "spicial_clean").startsWith("立即清理"); i++) TestSupport.settle(100);
  }

  private void tapRow(String list, int position) throws InterruptedException {
    TestSupport.tap(((RecyclerView) onScreen(t, list)).findViewHolderForAdapterPosition(position).itemView);
    TestSupport.settle(500);
  }

  private void back() throws InterruptedException {
    // Picks the close button by the current route: spicial_close on the main page,
    // spicial_detail_close on a detail page.
    TestSupport.tap(onScreen(t, Router.INSTANCE.currentLocation().equals(PAGE) ? "spicial_close" : "spicial_detail_close"));
    TestSupport.settle(500);
  }

  @Test
  public void eachKindShowsTheSizeFoundOnStorage() throws Exception {
    write("Pictures/Screenshots/s1.png", 1000);
    write("DCIM/Camera/c1.jpg", 3000);
    write("Android/data/com.example.gone/cache/v1.mp4", 5000);
    write("tencent/MobileQQ/head/_hd/h1.png", 700);
    write("tencent/MobileQQ/diskcache/p1", 800);
    write("tencent/MobileQQ/chatpic/mine.jpg", 90);

    open(1);
    // Type 1 totals the screenshot and the camera photo, 1000 + 3000 = 4000.
    assertEquals(size(4000), text(t, "spicial_size"));
    assertEquals("2张图片可清理", text(t, "spicial_desc"));
    assertEquals("立即清理 " + size(1000), text(t, "spicial_clean")); // the camera's photos are not checked
    back();
    open(2);
    // Type 2 finds the file under a package folder in Android/data, for a package this test never
    // installs, and groups it by that package name.
    assertEquals(size(5000), text(t, "spicial_size"));
    assertEquals(List.of("com.example.gone"), rows(t, "spicial_list", R.id.tv_spicial_group));
    back();
    open(3);
    // Type 3 groups the two QQ caches, 800 + 700 = 1500, and keeps the 90-byte chatpic file for
    // the deep clean.
    assertEquals(size(1500), text(t, "spicial_size"));
    assertEquals(List.of("图片缓存", "头像缓存"), rows(t, "spicial_list", R.id.tv_spicial_group));
    assertEquals("深度清理", text(t, "spicial_deep_title"));
    assertEquals(size(90), text(t, "spicial_deep_size"));
    back();
    open(5);
    // Type 5 counts the same 5000-byte video as a single item.
    assertEquals(size(5000), text(t, "spicial_size"));
    assertEquals("1项可清理", text(t, "spicial_desc"));
  }

  @Test
  public void detailPagesDeleteTheCheckedFilesAndTheCleanDeletesTheCheckedGroups() throws Exception {
    File emoji = write("tencent/MicroMsg/u1/emoji/e1.gif", 300);
    File sns = write("tencent/MicroMsg/u1/sns/s1.jpg", 200);
    File log = write("tencent/MicroMsg/xlog/x1.xlog", 100);
    File doc = write("tencent/MicroMsg/Download/doc.pdf", 50);
    File picture = write("tencent/MicroMsg/u1/image2/p.jpg", 60);
    open(4);
    // The emoji, sns and xlog files make 300 + 200 + 100 = 600; the Download and image2 files are
    // not part of this total.
    assertEquals(size(600), text(t, "spicial_size"));
    assertEquals(List.of("缓存表情", "朋友圈缓存", "垃圾文件"), rows(t, "spicial_list", R.id.tv_spicial_group));

    // a group's files, the kinds as tabs under short names (the junk files are no tab)
    tapRow("spicial_list", 1);
    // Row 1 is the sns group; its detail list shows paths relative to external storage.
    assertEquals(List.of("tencent/MicroMsg/u1/sns/s1.jpg"), rows(t, "spicial_detail_list", R.id.tv_spicial_file));
    assertTrue(withText(t, "表情") != null && withText(t, "垃圾文件") == null);
    tapRow("spicial_detail_list", 0);
    assertEquals("删除 " + size(200), text(t, "spicial_detail_delete"));
    TestSupport.tap(onScreen(t, "spicial_detail_delete"));
    TestSupport.settle(500);
    assertFalse(sns.exists());
    // Once the sns file is deleted, the detail list shows the emoji file.
    assertEquals(List.of("tencent/MicroMsg/u1/emoji/e1.gif"), rows(t, "spicial_detail_list", R.id.tv_spicial_file));
    back();
    // The total loses the deleted 200 bytes, 600 - 200 = 400.
    assertEquals(size(400), text(t, "spicial_size"));

    // the user's own files (the deep clean), by type
    assertEquals(size(110), text(t, "spicial_deep_size"));
    TestSupport.tap(onScreen(t, "spicial_deep"));
    TestSupport.settle(500);
    assertEquals(List.of("tencent/MicroMsg/u1/image2/p.jpg"), rows(t, "spicial_detail_list", R.id.tv_spicial_file));
    TestSupport.tap(withText(t, "我的"));
    TestSupport.settle(300);
    tapRow("spicial_detail_list", 0);
    TestSupport.tap(onScreen(t, "spicial_detail_delete"));
    TestSupport.settle(500);
    assertFalse(doc.exists());
    back();
    // Deleting doc.pdf leaves 110 - 50 = 60.
    assertEquals(size(60), text(t, "spicial_deep_size"));

    // the clean deletes the checked groups and opens the result page
    TestSupport.tap(onScreen(t, "spicial_clean"));
    TestSupport.settle(1000);
    // The emoji and xlog groups were checked and are gone, while the deep-clean picture stays.
    assertFalse(emoji.exists() || log.exists());
    assertTrue(picture.exists());
    assertTrue(Router.INSTANCE.topFragment() instanceof CleanSuccFragment);
    assertEquals("微信专清", text(t, "title"));
    // The clean stores a positive time_wechat_clean in the preferences.
    assertTrue(MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getLong("time_wechat_clean", 0) > 0);
    assertNull(t.find("spicial_list"));
  }
}

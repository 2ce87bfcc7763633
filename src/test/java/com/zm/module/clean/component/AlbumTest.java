/*
 * Drives the album slimming pages under Robolectric against MediaStoreFake. Each test seeds
 * pictures with chosen sizes and modification times, opens the album route, and checks what the
 * pages show. The first test follows the screenshot summary, the list grouped by day, a delete
 * that comes back through the result pages, and the preview. The second pages through the preview
 * and deletes from it. The third checks how checked pictures are counted and that leaving the page
 * removes the observers of CleanViewModel's node data. After each delete, the file is checked both
 * on disk and as a table row.
 */
package com.zm.module.clean.component;

import static com.zm.module.clean.component.MediaStoreFake.IMAGE;
import static com.zm.module.clean.component.PageViews.backFromResult;
import static com.zm.module.clean.component.PageViews.onScreen;
import static com.zm.module.clean.component.PageViews.rows;
import static com.zm.module.clean.component.PageViews.tapIn;
import static com.zm.module.clean.component.PageViews.text;
import static com.zm.module.clean.component.PageViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.jy.cleanswift.R;
import com.zm.common.router.Router;
import com.zm.module.clean.viewmodel.CleanViewModel;
import java.io.File;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import support.TestSupport;
import utils.DateFormatter;
import utils.file.FileUtils;

/** Album slimming: the screenshot group, its pictures by day, deleting them, and the picture preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AlbumTest {
  /**
   * Seconds in a day. Times stay in seconds because date_modified is stored in seconds, and they
   * are multiplied by 1000 only for DateFormatter.
   */
  private static final long DAY = 86400;
  private TestSupport t;
  /**
   * Read once per test instance; every seeded time and every expected date header derive from it,
   * so the headers match the rows.
   */
  private final long now = System.currentTimeMillis() / 1000;

  @Before
  public void setUp() {
    // The server starts before TestSupport is built, and install gives each test a fresh empty
    // table.
    TestSupport.server();
    t = new TestSupport();
    MediaStoreFake.install();
    shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
  }

  /**
   * Counts every adapter item of the top-most list on screen, day headers included.
   */
  private int items() {
    return ((RecyclerView) onScreen(t, "recyclerView")).getAdapter().getItemCount();
  }

  /**
   * Callers rely on this landing on the screenshot list, with the waits letting each page load.
   */
  private void openScreenshots() throws Exception {
    t.openRoute("/module_clean/slimming/album", Collections.emptyMap());
    TestSupport.settle(500);
    TestSupport.tap(onScreen(t, "screenshot_layout"));
    TestSupport.settle(500);
  }

  @Test
  public void screenshotsShowByDayAndDeletingThemLowersTheTotals() throws Exception {
    // Two screenshots of 1000 and 2000 bytes, plus a 4000-byte picture in another folder that the
    // screenshot group must leave out.
    File old = MediaStoreFake.put("Pictures/Screenshots/old.png", 1000, IMAGE, now - 2 * DAY);
    MediaStoreFake.put("Pictures/Screenshots/new.png", 2000, IMAGE, now);
    MediaStoreFake.put("Pictures/Trip/t.jpg", 4000, IMAGE, now);
    t.openRoute("/module_clean/slimming/album", Collections.emptyMap());
    TestSupport.settle(500);
    // Only the Screenshots folder counts: 2 pictures and 1000 + 2000 = 3000 bytes.
    assertEquals("清理无用截图，可释放2张", text(t, "screenshot_content"));
    assertEquals(FileUtils.formatFileSize(3000), text(t, "screenshot_size"));

    TestSupport.tap(onScreen(t, "screenshot_layout"));
    TestSupport.settle(500);
    assertEquals("手机截图", text(t, "title"));
    // rows keeps only views that have tv_title_date, so it returns one date per day header, newest
    // first.
    assertEquals(List.of(DateFormatter.INSTANCE.formatDate(now * 1000), DateFormatter.INSTANCE.formatDate((now - 2 * DAY) * 1000)),
        rows(t, "recyclerView", R.id.tv_title_date)); // header, new.png, header, old.png
    // Position 3 is old.png under the second header; checking it puts its 1000 bytes on the
    // button.
    tapIn(t, "recyclerView", 3, R.id.iv_img_check);
    assertEquals("立即清理 " + FileUtils.formatFileSize(1000), text(t, "delete_btn"));
    TestSupport.tap(onScreen(t, "delete_btn"));
    backFromResult("/module_clean/slimming/detail");
    assertFalse(old.exists());
    assertEquals(0, MediaStoreFake.rows(old));
    // Two items remain: today's header and new.png. The emptied day loses its header too.
    assertEquals(2, items());

    // The group now holds one picture, so the preview reads 1/1.
    tapIn(t, "recyclerView", 1, R.id.iv_pic);
    TestSupport.settle(300);
    assertEquals("/module_clean/slimming/preview", Router.INSTANCE.currentLocation());
    assertEquals("1/1", text(t, "title"));
    Router.INSTANCE.back();
    TestSupport.settle(300);
    TestSupport.tap(onScreen(t, "ic_back"));
    TestSupport.settle(500);
    // Back on the album page, the summary reflects the delete: 1 picture, 2000 bytes.
    assertEquals("清理无用截图，可释放1张", text(t, "screenshot_content"));
    assertEquals(FileUtils.formatFileSize(2000), text(t, "screenshot_size"));
  }

  @Test
  public void previewPagesThroughTheGroupSelectsAndDeletes() throws Exception {
    File a = MediaStoreFake.put("Pictures/Screenshots/a.png", 100, IMAGE, now - 30);
    File b = MediaStoreFake.put("Pictures/Screenshots/b.png", 200, IMAGE, now - 20);
    File c = MediaStoreFake.put("Pictures/Screenshots/c.png", 300, IMAGE, now - 10);
    openScreenshots(); // header, c, b, a
    // Position 2 is b, the second of three pictures, so the preview opens at 2/3.
    tapIn(t, "recyclerView", 2, R.id.iv_pic);
    TestSupport.settle(300);
    assertEquals("2/3", text(t, "title"));

    ((ViewPager2) onScreen(t, "viewPager2")).setCurrentItem(2);
    TestSupport.settle(300);
    assertEquals("3/3", text(t, "title"));
    TestSupport.tap(onScreen(t, "layout_select"));
    assertEquals("(1)", text(t, "tv_select_num"));
    assertEquals("已选择（" + FileUtils.formatFileSize(100) + "）", text(t, "tv_select_size"));
    TestSupport.tap(onScreen(t, "layout_delete"));
    // The confirm button of the dialog is found by its text.
    TestSupport.tap(withText(t, "确定"));
    backFromResult("/module_clean/slimming/preview");
    assertFalse(a.exists());
    assertTrue(b.exists() && c.exists());
    assertEquals(0, MediaStoreFake.rows(a));
    // The preview stays open on what is left: b and c, so 2/2.
    assertEquals("2/2", text(t, "title"));

    Router.INSTANCE.back();
    TestSupport.settle(300);
    // Three items remain: the header, c and b.
    assertEquals(3, items()); // the album group lost the deleted picture too
  }

  @Test
  public void checkingADayAfterOneOfItsPicturesCountsEachOnceAndTheClosedPageStopsListening() throws Exception {
    MediaStoreFake.put("Pictures/Screenshots/a.png", 100, IMAGE, now - 20);
    MediaStoreFake.put("Pictures/Screenshots/b.png", 200, IMAGE, now - 10);
    openScreenshots(); // header, b, a
    // b is checked first and then its day header, which covers a and b. The total of 100 + 200 =
    // 300 shows that b is counted once, not twice.
    tapIn(t, "recyclerView", 1, R.id.iv_img_check);
    tapIn(t, "recyclerView", 0, R.id.iv_title_check);
    assertEquals("立即清理 " + FileUtils.formatFileSize(300), text(t, "delete_btn"));

    TestSupport.tap(onScreen(t, "ic_back"));
    TestSupport.settle(500);
    // Looks up the activity's CleanViewModel after the page is closed.
    assertFalse(ViewModelProviders.of((FragmentActivity) t.current.get()).get(CleanViewModel.class).getNodeData().hasObservers());
  }
}

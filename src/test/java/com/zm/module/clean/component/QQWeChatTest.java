/*
 * Tests the WeChat slimming page opened at the /module_clean/slimming/qq route with type 19. Files
 * written under tencent/MicroMsg are scanned into per-type tabs whose titles carry counts, and
 * checking rows sets the size on the clean button. Each test writes its files with
 * SlimmingTabTest.write before opening the route, then settles so the scan has finished before any
 * assertion runs. Cleaning goes through the result page, and backFromResult returns to this route
 * so the counts can be read again.
 */
package com.zm.module.clean.component;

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
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.flyco.tablayout.SlidingTabLayout;
import com.jy.cleanswift.R;
import com.zm.common.router.Router;
import java.io.File;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import support.TestSupport;
import utils.file.FileUtils;

/** WeChat (and QQ) slimming: the scan of the app's folder, the per-type tabs and cleaning the selected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class QQWeChatTest {
  private TestSupport t;

  /**
   * The back end is started before TestSupport is built, and the storage and phone-state
   * permissions are granted before any page opens.
   */
  @Before
  public void setUp() {
    TestSupport.server();
    t = new TestSupport();
    shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
  }

  /**
   * Returns the title text of the tab at the given index in tab_num, which these tests read as the
   * number of files of that type.
   */
  private String count(int tab) {
    return ((SlidingTabLayout) onScreen(t, "tab_num")).getTitleView(tab).getText().toString();
  }

  @Test
  public void wechatFilesAreScannedShownByTypeAndTheSelectedCleaned() throws Exception {
    File older = SlimmingTabTest.write("tencent/MicroMsg/u1/image2/a.jpg", 100);
    // Three days older than b.png, so b.png takes position 0.
    older.setLastModified(System.currentTimeMillis() - 3 * 86400_000L);
    File newer = SlimmingTabTest.write("tencent/MicroMsg/u1/image2/b.png", 200);
    SlimmingTabTest.write("tencent/MicroMsg/u1/video/c.mp4", 300);
    SlimmingTabTest.write("tencent/MicroMsg/u1/voice2/d.amr", 40);
    SlimmingTabTest.write("tencent/MicroMsg/Download/e.pdf", 500);
    t.openRoute("/module_clean/slimming/qq", Map.of("type", 19, "index", 0));
    TestSupport.settle(1000);

    // Tab 0 counts a.jpg and b.png; the three other tabs count one each of c.mp4, d.amr and e.pdf.
    assertEquals(List.of("2", "1", "1", "1"), List.of(count(0), count(1), count(2), count(3)));
    assertEquals(2, ((RecyclerView) onScreen(t, "recyclerView")).getAdapter().getItemCount());
    tapIn(t, "recyclerView", 0, R.id.iv_img_check); // the newest first
    // Only b.png is checked, so the button shows its 200 bytes formatted.
    assertEquals("立即清理 " + FileUtils.formatFileSize(200), text(t, "delete_btn"));
    TestSupport.tap(onScreen(t, "delete_btn"));
    // After coming back from the result page, the image tab counts only a.jpg.
    backFromResult("/module_clean/slimming/qq");
    assertFalse(newer.exists());
    assertTrue(older.exists());
    assertEquals("1", count(0));

    // The video tab has its own list, recyclerView_multimedia, and the 我的 tab lists the file from
    // the Download folder.
    TestSupport.tap(withText(t, "视频"));
    PageViews.settleDrawn(t, 500);
    assertEquals(List.of("c.mp4"), rows(t, "recyclerView_multimedia", R.id.tv_video_name));
    TestSupport.tap(withText(t, "我的"));
    PageViews.settleDrawn(t, 500);
    assertEquals(List.of("e.pdf"), rows(t, "recyclerView", R.id.tv_file_name));
  }

  @Test
  public void aDayCheckedAfterOneOfItsFilesCountsEachFileOnce() throws Exception {
    SlimmingTabTest.write("tencent/MicroMsg/Download/e.pdf", 500);
    SlimmingTabTest.write("tencent/MicroMsg/Download/f.pdf", 50);
    t.openRoute("/module_clean/slimming/qq", Map.of("type", 19, "index", 0));
    TestSupport.settle(1000);
    TestSupport.tap(withText(t, "我的"));
    PageViews.settleDrawn(t, 500);

    // Row 0 is the day's header and row 1 is the first file under it. Checking the file first and
    // the header second must give 500 + 50 = 550, not a sum that adds the already checked file
    // again.
    tapIn(t, "recyclerView", 1, R.id.iv_file_check); // under the day's header
    tapIn(t, "recyclerView", 0, R.id.iv_check);
    assertEquals("立即清理 " + FileUtils.formatFileSize(550), text(t, "delete_btn"));
  }

  @Test
  public void aPictureSelectedInThePreviewOfAnOlderTimeZoneShowsChecked() throws Exception {
    File older = SlimmingTabTest.write("tencent/MicroMsg/u1/image2/a.jpg", 100);
    // 100 days old, so only a.jpg falls in the 3个月以前 zone chosen below.
    older.setLastModified(System.currentTimeMillis() - 100 * 86400_000L);
    SlimmingTabTest.write("tencent/MicroMsg/u1/image2/b.png", 200);
    t.openRoute("/module_clean/slimming/qq", Map.of("type", 19, "index", 0));
    TestSupport.settle(1000);
    TestSupport.tap(onScreen(t, "tv_select_zone"));
    TestSupport.tap(withText(t, "3个月以前"));
    TestSupport.settle(300);

    RecyclerView grid = (RecyclerView) onScreen(t, "recyclerView");
    // Tapping the grid item opens the preview. layout_select there selects the picture, and the
    // router's back returns to the grid, whose first holder must then show the checked drawable.
    TestSupport.tap(grid.findViewHolderForAdapterPosition(0).itemView);
    TestSupport.settle(300);
    TestSupport.tap(onScreen(t, "layout_select"));
    Router.INSTANCE.back();
    TestSupport.settle(500);
    View check = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_img_check);
    assertEquals(R.drawable.ic_check_garbage_clean, shadowOf(check.getBackground()).getCreatedFromResId());
  }
}

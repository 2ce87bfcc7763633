package com.zm.module.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.zm.clean.component.MainFragment;
import com.zm.common.Kue;
import com.zm.common.router.Router;
import com.zm.module.clean.component.CleanSuccFragment;
import com.zm.module.clean.component.GarbageDetailFragment;
import com.zm.module.clean.component.PhoneAddSpeedFragment;
import com.zm.module.clean.presenter.CleanPresenter;
import configs.MyKueConfigsKt;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import support.TestSupport;
import utils.FileDeleter;

/** The clean tab: junk scan, clean, the junk detail page and the tool tiles, on files the test puts on the storage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CleanTabTest {
  private TestSupport t;
  private File cache, residue, apk, log1, log2, ad;
  /** 3072 (cache) + 2048 (residue) + 4096 (apk) + 2 x 512 (logs) + 1024 (ad). */
  private static final long TOTAL = 11264;

  @Before
  public void setUp() throws Exception {
    // no newcomer task and no install dialog, so no dialog comes over the tab
    TestSupport.server().getSettings().put("tasks", new JSONArray());
    TestSupport.server().getSettings().getJSONObject("gdt_install").put("interface_status", 0);
    // no ads after the cleans here, so their result pages stay in front
    TestSupport.server().getSettings().getJSONObject("ad_strategy").put("垃圾清理",
        new org.json.JSONObject().put("strategy", new JSONArray()).put("version", "1"));
    t = new TestSupport();
    PackageInfo notes = new PackageInfo();
    notes.packageName = "com.example.notes";
    notes.applicationInfo = new ApplicationInfo();
    notes.applicationInfo.packageName = notes.packageName;
    notes.applicationInfo.nonLocalizedLabel = "Notes";
    shadowOf(t.app.getPackageManager()).installPackage(notes);
    cache = put("Android/data/com.example.notes/cache/img.tmp", 3072);
    residue = put("Android/data/com.gone.app/files/data.bin", 2048);
    apk = put("Download/old.apk", 4096);
    log1 = put("logs/app.log", 512);
    log2 = put("logs/run.log", 512);
    ad = put("tencent/ads/banner.dat", 1024);
  }

  @After
  public void tearDown() throws Exception {
    TestSupport.server().getSettings().remove("tasks");
    TestSupport.server().getSettings().getJSONObject("ad_strategy").remove("垃圾清理");
    TestSupport.server().getSettings().getJSONObject("gdt_install").put("interface_status", 1);
  }

  static File put(String path, int size) throws IOException {
    File f = new File(Environment.getExternalStorageDirectory(), path);
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[size]);
    }
    return f;
  }

  private void grant() {
    shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
  }


  /** The main screen with the clean tab alone (the other tabs are other pages' work). */
  private void openCleanTab() throws Exception {
    t.openMain(new JSONArray().put(new org.json.JSONObject().put("path", "/module_clean/main").put("name", "清理")));
  }

  private long cleanedToday() {
    return t.app.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE).getLong("today_clean_addup_size", 0);
  }

  @Test
  public void tabScansTheJunkAndCleaningDeletesItAndOpensTheResultPage() throws Exception {
    grant();
    openCleanTab();
    CleanTestDump.waitFor(t, "scan result", () -> "查看垃圾详情 >".equals(t.text("clean_garbage_details")), 5000);
    String[] shown = FileDeleter.formatSize(TOTAL);
    assertEquals(shown[0], t.text("clean_garbage_num"));
    assertEquals(shown[1], t.text("clean_garbage_unit"));
    assertEquals("查看垃圾详情 >", t.text("clean_garbage_details"));

    t.tap("clean_btn");
    CleanTestDump.waitFor(t, "result page", () -> Router.INSTANCE.topFragment() instanceof CleanSuccFragment, 5000);
    for (File f : new File[] {cache, residue, apk, log1, log2, ad}) assertFalse(f.getPath(), f.exists());
    assertEquals(TOTAL, cleanedToday());
    assertEquals("已清理" + shown[0] + shown[1] + "垃圾", t.text("succ_content"));

    // back on the result page (once its countdown is over) leads back to the main screen's clean tab
    CleanTestDump.waitFor(t, "countdown over", () -> t.find("tv_countDown") == null, 4000);
    t.current.get().onBackPressed();
    TestSupport.settle(300);
    assertEquals("/app/index", Router.INSTANCE.currentLocation());
    assertTrue(Router.INSTANCE.topFragment() instanceof MainFragment);
    assertNull(((FragmentActivity) t.current.get()).getSupportFragmentManager().findFragmentByTag("/module_clean/main/clean_succ"));
    assertNotNull(t.find("clean_btn"));
    t.current.get().onBackPressed();
    assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

    // a second clean page in the same activity sets itself up beside the tab's
    Router.INSTANCE.navigate("/module_clean/main", java.util.Map.of(), true);
    TestSupport.settle(300);
    assertTrue(Router.INSTANCE.topFragment() instanceof CleanFragment);
  }

  @Test
  public void detailListsTheJunkByGroupAndCleansOnlyWhatStaysChecked() throws Exception {
    grant();
    openCleanTab();
    CleanTestDump.waitFor(t, "scan result", () -> "查看垃圾详情 >".equals(t.text("clean_garbage_details")), 5000);
    t.tap("clean_garbage_details");
    CleanTestDump.waitFor(t, "detail page", () -> Router.INSTANCE.topFragment() instanceof GarbageDetailFragment, 2000);
    TestSupport.settle(300);
    assertEquals("立即清理" + CleanPresenter.formatSize(TOTAL), t.text("tv_doClean"));
    // the two logs of one folder make one app row with both sizes added
    assertEquals("1.0KB", sizeOf(row("logs")));
    for (String group : new String[] {"缓存垃圾", "广告垃圾", "安装包", "卸载残留"}) row(group);

    TestSupport.tap(row("安装包").findViewById(R.id.iv_check));
    assertEquals("立即清理" + CleanPresenter.formatSize(TOTAL - 4096), t.text("tv_doClean"));
    t.tap("tv_doClean");
    CleanTestDump.waitFor(t, "result page", () -> Router.INSTANCE.topFragment() instanceof CleanSuccFragment, 5000);
    assertTrue(apk.exists());
    for (File f : new File[] {cache, residue, log1, log2, ad}) assertFalse(f.getPath(), f.exists());
    assertEquals(TOTAL - 4096, cleanedToday());
  }

  @Test
  public void toolTilesOpenTheirPagesOnlyWithThePermissions() throws Exception {
    openCleanTab();
    TestSupport.settle(500);
    // without storage and phone permission a tile asks for them (the permission dialog) and stays
    t.tap("acceleration_layout");
    CleanTestDump.waitFor(t, "permission dialog", () -> t.find("tv_agree") != null, 1000);
    assertFalse(Router.INSTANCE.topFragment() instanceof PhoneAddSpeedFragment);
    t.tap("img_close");
    TestSupport.settle(300);

    grant();
    t.tap("acceleration_layout");
    // the speed-up page counts, then shows its result
    CleanTestDump.waitFor(t, "speed-up result", () -> "手机加速".equals(t.text("title")), 5000);
  }

  @Test
  public void mainButtonAfterAnEmptyStartWithoutPermissionsClaimsNoJunk() throws Exception {
    // the last clean was just now, so the tab opens cleaned; the permissions come after
    MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).edit().putLong("time_main_clean", System.currentTimeMillis()).commit();
    openCleanTab();
    TestSupport.settle(500);
    grant();
    // a quarter of an hour later the main button is tapped
    MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).edit().putLong("time_main_clean", System.currentTimeMillis() - 15 * 60 * 1000).commit();
    t.tap("clean_btn");
    CleanTestDump.waitFor(t, "result page", () -> Router.INSTANCE.topFragment() instanceof CleanSuccFragment, 8000);
    assertEquals("手机很干净", t.text("succ_content"));
  }

  private View row(String title) {
    RecyclerView list = (RecyclerView) ((ViewGroup) t.find("fl_content")).getChildAt(0);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      TextView label = row.findViewById(R.id.tv_title);
      if (label != null && title.equals(label.getText().toString())) return row;
    }
    throw new AssertionError("no row " + title);
  }

  private static String sizeOf(View row) {
    return ((TextView) row.findViewById(R.id.tv_size)).getText().toString();
  }
}

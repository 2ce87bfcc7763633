/*
 * Tests the video, music, document and APK slimming pages against files put into the
 * MediaStoreFake index. Each page lists only the kinds it covers, checking rows sets the delete
 * button's label, and deleting removes both the file and its index row. Tapping a row starts an
 * activity that opens the file. Each test puts its files, opens the route, settles, and reads the
 * lists through PageViews.rows with the row's name view; deletions go through the result page and
 * backFromResult, after which the list is read again.
 */
package com.zm.module.clean.component;

import static com.zm.module.clean.component.MediaStoreFake.AUDIO;
import static com.zm.module.clean.component.MediaStoreFake.OTHER;
import static com.zm.module.clean.component.MediaStoreFake.VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zm.module.clean.component.PageViews.backFromResult;
import static com.zm.module.clean.component.PageViews.onScreen;
import static com.zm.module.clean.component.PageViews.rows;
import static com.zm.module.clean.component.PageViews.tapIn;
import static com.zm.module.clean.component.PageViews.text;
import static com.zm.module.clean.component.PageViews.withText;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import androidx.core.content.FileProvider;
import com.jy.cleanswift.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import support.TestSupport;
import utils.file.FileUtils;

/** The video, music, document and APK pages: list what is on storage, sort, delete the selected, open a file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SlimmingPagesTest {
  private TestSupport t;
  /**
   * Seconds since the epoch, taken once per test instance; the video test subtracts 100 from it to
   * date one file earlier than the other.
   */
  private final long now = System.currentTimeMillis() / 1000;

  @Before
  public void setUp() {
    TestSupport.server();
    t = new TestSupport();
    // The fake is installed after TestSupport is built and before any put, and storage permission
    // is granted so the pages can read and delete files.
    MediaStoreFake.install();
    shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
  }

  /**
   * Pops the next activity the app started, checks that it is a view intent and returns its data
   * URI. Each call consumes one started activity, so it must follow the tap that opens the file.
   */
  private Uri opened() {
    Intent started = shadowOf(t.app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    return started.getData();
  }

  @Test
  public void musicListsMp3AndWavLargestFirstDeletesTheSelectedAndPlays() throws Exception {
    File small = MediaStoreFake.put("Music/small.mp3", 500, AUDIO, now, "artist", "A", "duration", 61000);
    File big = MediaStoreFake.put("Music/big.wav", 2000, AUDIO, now, "artist", "B", "duration", 5000);
    // The music page lists only mp3 and wav, so this .ogg file in the index is left out.
    MediaStoreFake.put("Music/other.ogg", 900, AUDIO, now);
    t.openRoute("/module_clean/slimming/music", Collections.emptyMap());
    TestSupport.settle(500);

    // big.wav (2000 bytes) comes before small.mp3 (500 bytes) because the list is ordered largest
    // first.
    assertEquals(List.of("big.wav", "small.mp3"), rows(t, "music_recyclerView", R.id.tv_music_name));
    // The counter reads checked/total: nothing is checked yet of two rows.
    assertEquals("0/2", text(t, "actv_music_number"));
    tapIn(t, "music_recyclerView", 0, R.id.aciv_select_icon);
    assertEquals("1/2", text(t, "actv_music_number"));
    assertEquals("刪除 " + FileUtils.formatFileSize(2000), text(t, "acb_music_delete"));
    TestSupport.tap(onScreen(t, "acb_music_delete"));
    backFromResult("/module_clean/slimming/music");

    assertFalse(big.exists());
    // The index row goes with the file, so the fake holds zero rows for it.
    assertEquals(0, MediaStoreFake.rows(big));
    assertEquals(List.of("small.mp3"), rows(t, "music_recyclerView", R.id.tv_music_name));
    tapIn(t, "music_recyclerView", 0, R.id.item_music_layout);
    // Tapping the remaining row opens a view intent on the file's own file URI.
    assertEquals(Uri.fromFile(small), opened());
  }

  @Test
  public void musicSelectAllAfterUncheckingOneSelectsEveryFileAgain() throws Exception {
    MediaStoreFake.put("Music/a.mp3", 500, AUDIO, now);
    MediaStoreFake.put("Music/b.mp3", 700, AUDIO, now);
    t.openRoute("/module_clean/slimming/music", Collections.emptyMap());
    TestSupport.settle(500);

    // The first tap on aciv_music_icon checks all, and unchecking one row leaves 1/2. The second
    // tap must then check both again, giving 500 + 700 = 1200 bytes.
    TestSupport.tap(onScreen(t, "aciv_music_icon"));
    tapIn(t, "music_recyclerView", 0, R.id.aciv_select_icon);
    assertEquals("1/2", text(t, "actv_music_number"));
    TestSupport.tap(onScreen(t, "aciv_music_icon"));
    assertEquals("2/2", text(t, "actv_music_number"));
    assertEquals("刪除 " + FileUtils.formatFileSize(1200), text(t, "acb_music_delete"));
  }

  @Test
  public void videoListsCameraVideosSortsByTheChosenOrderAndDeletesTheSelected() throws Exception {
    File old = MediaStoreFake.put("DCIM/Camera/old.mp4", 3000, VIDEO, now - 100, "duration", 20000);
    File recent = MediaStoreFake.put("DCIM/Camera/recent.mp4", 1000, VIDEO, now, "duration", 90000);
    // Outside DCIM/Camera, so the video page does not list it.
    MediaStoreFake.put("Movies/film.mp4", 7000, VIDEO, now);
    t.openRoute("/module_clean/slimming/video", Collections.emptyMap());
    TestSupport.settle(500);

    // The default order puts old.mp4 before recent.mp4.
    assertEquals(List.of("old.mp4", "recent.mp4"), rows(t, "recyclerView_multimedia", R.id.tv_video_name));
    TestSupport.tap(onScreen(t, "tv_filter"));
    TestSupport.tap(withText(t, "时长由长到短"));
    TestSupport.settle(300);
    assertEquals("时长由长到短", text(t, "tv_filter"));
    // Sorted by duration from long to short, recent.mp4 (90 s) now comes before old.mp4 (20 s).
    assertEquals(List.of("recent.mp4", "old.mp4"), rows(t, "recyclerView_multimedia", R.id.tv_video_name));

    // Position 1 is old.mp4 after the sort, so the button shows its 3000 bytes.
    tapIn(t, "recyclerView_multimedia", 1, R.id.iv_select_icon);
    assertEquals("立即清理" + FileUtils.formatFileSize(3000), text(t, "mb_clear"));
    TestSupport.tap(onScreen(t, "mb_clear"));
    backFromResult("/module_clean/slimming/video");
    assertFalse(old.exists());
    assertEquals(0, MediaStoreFake.rows(old));
    assertEquals(List.of("recent.mp4"), rows(t, "recyclerView_multimedia", R.id.tv_video_name));
    tapIn(t, "recyclerView_multimedia", 0, R.id.item_video);
    assertEquals(Uri.fromFile(recent), opened());
  }

  @Test
  public void documentsAreListedByTypeTabAndTheSelectedAreDeleted() throws Exception {
    File doc = MediaStoreFake.put("Documents/a.doc", 100, OTHER, now);
    File docx = MediaStoreFake.put("Documents/b.docx", 200, OTHER, now);
    File pdf = MediaStoreFake.put("Download/c.pdf", 300, OTHER, now);
    t.openRoute("/module_clean/slimming/document", Collections.emptyMap());
    TestSupport.settle(500);

    // The first tab counts a.doc and b.docx, 100 + 200 = 300 bytes; c.pdf belongs to the PDF tab.
    assertEquals("共计2个文档,占用" + FileUtils.formatFileSize(300), text(t, "actv_number_size"));
    // Finds b.docx by its name, so the order of the two rows does not matter.
    tapIn(t, "recyclerView_txt", rows(t, "recyclerView_txt", R.id.tv_doc_name).indexOf("b.docx"), R.id.aciv_select_icon);
    TestSupport.tap(onScreen(t, "actv_delete"));
    backFromResult("/module_clean/slimming/document");
    assertFalse(docx.exists());
    assertTrue(doc.exists());
    assertEquals(0, MediaStoreFake.rows(docx));
    assertEquals(List.of("a.doc"), rows(t, "recyclerView_txt", R.id.tv_doc_name));

    // The PDF tab lists c.pdf, and its row opens a view intent on that file.
    TestSupport.tap(withText(t, "PDF"));
    PageViews.settleDrawn(t, 500);
    assertEquals(List.of("c.pdf"), rows(t, "recyclerView_txt", R.id.tv_doc_name));
    tapIn(t, "recyclerView_txt", 0, R.id.item_document_layout);
    assertEquals(Uri.fromFile(pdf), opened());
  }

  @Test
  public void apksShowTheirAppAndInstallStateAndTheSelectedAreDeleted() throws Exception {
    Properties config = new Properties();
    // Robolectric's test_config.properties names the packaged resource APK, whose bytes give a
    // real APK that can be parsed.
    try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
      config.load(in);
    }
    byte[] apk = Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk"))); // this app's own package
    // put records the APK's real length, and the bytes are then written into the returned file so
    // a package can be read from it.
    File copy = MediaStoreFake.put("Download/copy.apk", apk.length, OTHER, now);
    try (FileOutputStream out = new FileOutputStream(copy)) {
      out.write(apk);
    }
    // Ten bytes from which no package can be read.
    File broken = MediaStoreFake.put("Download/broken.apk", 10, OTHER, now);
    t.openRoute("/module_clean/slimming/install_package", Collections.emptyMap());
    TestSupport.settle(800);

    // The header counts one package, copy.apk; broken.apk is not counted.
    assertEquals("未安裝  (1)", text(t, "actv_package_number"));
    assertEquals(0, MediaStoreFake.rows(broken)); // a file no package can be read from leaves the index
    // The single row shows the copy's formatted size followed by its install state.
    assertEquals(List.of(FileUtils.formatFileSize(apk.length) + "  已安装"), rows(t, "package_recyclerView", R.id.tv_apk_info));

    Field roots = FileProvider.class.getDeclaredField("sCache"); // a static: the storage folder of an earlier test
    // Clearing the cache makes FileProvider resolve its roots again from the current storage
    // folder, so the content URI for this test's file can be built when the row is tapped.
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
    // Tapping the row starts an install intent carrying the APK MIME type.
    tapIn(t, "package_recyclerView", 0, R.id.item_apk_layout);
    Intent install = shadowOf(t.app).getNextStartedActivity();
    assertNotNull(install);
    assertEquals("application/vnd.android.package-archive", install.getType());

    // Checks the row and deletes it; after the result page the header count falls to 0, and both
    // the file and its index row are gone.
    tapIn(t, "package_recyclerView", 0, R.id.aciv_select_icon);
    TestSupport.tap(onScreen(t, "acb_package_delete"));
    TestSupport.settle(300);
    backFromResult("/module_clean/slimming/install_package");
    assertFalse(copy.exists());
    assertEquals(0, MediaStoreFake.rows(copy));
    assertEquals("未安裝 (0)", text(t, "actv_package_number"));
  }
}

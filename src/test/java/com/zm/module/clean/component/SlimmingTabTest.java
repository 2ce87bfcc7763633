/*
 * Tests the slimming tab shown in the main screen. Files put into MediaStoreFake feed the album,
 * video, music, document and APK sizes, while files written directly under the tencent folders
 * feed the WeChat and QQ sizes. write is the shared helper the other tests in this package use to
 * lay files on external storage.
 */
package com.zm.module.clean.component;

import static com.zm.module.clean.component.MediaStoreFake.AUDIO;
import static com.zm.module.clean.component.MediaStoreFake.IMAGE;
import static com.zm.module.clean.component.MediaStoreFake.OTHER;
import static com.zm.module.clean.component.MediaStoreFake.VIDEO;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import com.zm.common.router.Router;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import support.TestSupport;
import utils.file.FileUtils;

/** The slimming tab: the size of each category, and its tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SlimmingTabTest {
  private TestSupport t;

  @Before
  public void setUp() {
    TestSupport.server();
    t = new TestSupport();
    MediaStoreFake.install();
    shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION);
  }

  /**
   * Writes size zero bytes to the path under external storage, making the parent folders first; an
   * existing file is overwritten. It adds nothing to MediaStoreFake, so it suits folder scans such
   * as the WeChat and QQ ones.
   */
  static File write(String path, int size) throws IOException {
    File f = new File(Environment.getExternalStorageDirectory(), path);
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[size]);
    }
    return f;
  }


  @Test
  public void showsTheSizeOfEachCategoryAndItsTilesOpenTheirPages() throws Exception {
    long now = System.currentTimeMillis() / 1000;
    MediaStoreFake.put("Pictures/Screenshots/s1.png", 1000, IMAGE, now);
    MediaStoreFake.put("DCIM/Camera/p1.jpg", 3000, IMAGE, now);
    MediaStoreFake.put("DCIM/Camera/v1.mp4", 5000, VIDEO, now);
    MediaStoreFake.put("Movies/clip.mp4", 9000, VIDEO, now); // neither shot nor downloaded: the video page lists it not
    MediaStoreFake.put("Music/a.mp3", 700, AUDIO, now);
    MediaStoreFake.put("Documents/r.pdf", 900, OTHER, now);
    MediaStoreFake.put("Documents/n.docx", 100, OTHER, now);
    MediaStoreFake.put("Download/x.apk", 1100, OTHER, now);
    write("tencent/MicroMsg/abc/image2/1.jpg", 1200);
    write("tencent/MicroMsg/abc/voice2/2.amr", 34);
    write("tencent/MobileQQ/ptt/3.amr", 1300);

    // The server's tab list holds only the slimming tab, so that tab is the one shown after
    // launch.
    t.openMain(new JSONArray().put(new JSONObject().put("path", "/module_clean/slimming").put("name", "瘦身")));
    TestSupport.settle(1000);

    // The album is the screenshot plus the camera photo, 1000 + 3000 = 4000.
    assertEquals(FileUtils.formatFileSize(4000), t.text("tv_album_size"));
    // Only the camera video counts, 5000 bytes; clip.mp4 in Movies is left out.
    assertEquals(FileUtils.formatFileSize(5000), t.text("tv_video_size"));
    assertEquals(FileUtils.formatFileSize(700), t.text("tv_music_size"));
    // Documents are r.pdf and n.docx, 900 + 100 = 1000.
    assertEquals(FileUtils.formatFileSize(1000), t.text("tv_doc_size"));
    assertEquals(FileUtils.formatFileSize(1100), t.text("tv_install_package_size"));
    // WeChat sums both files under MicroMsg, 1200 + 34 = 1234, and QQ takes the 1300-byte voice
    // file.
    assertEquals(FileUtils.formatFileSize(1234), t.text("tv_wechat_size"));
    assertEquals(FileUtils.formatFileSize(1300), t.text("tv_qq_size"));

    // The video tile navigates to the video page route.
    t.tap("video_layout");
    TestSupport.settle(500);
    assertEquals("/module_clean/slimming/video", Router.INSTANCE.currentLocation());
  }
}

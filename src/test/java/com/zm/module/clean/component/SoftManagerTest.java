/*
 * Tests the software manager page. Packages installed into Robolectric's package manager are
 * listed by label, with a size taken from the APK file each one points to. Checking one row sets
 * the uninstall button, and the uninstall is then carried out as the system would do it. After the
 * app is removed the list shows only what is still installed, and tapping a row opens the system's
 * app details settings.
 */
package com.zm.module.clean.component;

import static com.zm.module.clean.component.PageViews.onScreen;
import static com.zm.module.clean.component.PageViews.rows;
import static com.zm.module.clean.component.PageViews.tapIn;
import static com.zm.module.clean.component.PageViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import androidx.recyclerview.widget.RecyclerView;
import com.jy.cleanswift.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import support.TestSupport;
import utils.file.FileUtils;

/** The software manager: the installed apps, uninstalling through the system, and an app's details page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SoftManagerTest {
  private TestSupport t;

  @Before
  public void setUp() {
    TestSupport.server();
    t = new TestSupport();
  }

  /**
   * Writes size bytes to an APK in the cache dir and points the package's sourceDir at it, so the
   * size the page shows for the app is that file's length. The label is set as a non-localized
   * label so it shows exactly as given.
   */
  private void install(String pkg, String label, int size) throws Exception {
    File apk = new File(t.app.getCacheDir(), pkg + ".apk");
    try (FileOutputStream out = new FileOutputStream(apk)) {
      out.write(new byte[size]);
    }
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    info.applicationInfo.sourceDir = apk.getPath();
    info.applicationInfo.nonLocalizedLabel = label;
    shadowOf(t.app.getPackageManager()).installPackage(info);
  }

  @Test
  public void listsTheAppsUninstallsOneAndOpensAnAppsDetails() throws Exception {
    install("com.example.small", "Small", 1000);
    install("com.example.big", "Big", 5000);
    t.openRoute("/module_clean/main/soft_manager", Map.of());
    TestSupport.settle(500);
    // Big (5000 bytes) is listed before Small (1000 bytes).
    assertEquals(List.of("Big", "Small"), rows(t, "recyclerView", R.id.tv_app_name));

    tapIn(t, "recyclerView", 0, R.id.app_select);
    assertEquals("卸载" + FileUtils.formatFileSize(5000), text(t, "delete_btn"));
    t.tap("delete_btn");
    // The uninstall is handed to the system as ACTION_DELETE with a package: URI.
    Intent uninstall = shadowOf(t.app).getNextStartedActivity();
    assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
    assertEquals("package:com.example.big", uninstall.getDataString());

    // the system's uninstaller comes to the front, removes the app and tells the apps
    t.current.pause();
    // The page is paused first, so the removal and the PACKAGE_REMOVED broadcast happen while it
    // is in the background; resume then lets it show the new list.
    shadowOf(t.app.getPackageManager()).deletePackage("com.example.big");
    t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.big")));
    TestSupport.settle(300);
    t.current.resume();
    TestSupport.settle(300);
    assertEquals(List.of("Small"), rows(t, "recyclerView", R.id.tv_app_name));
    // With nothing checked, the delete button is no longer found.
    assertNull(t.find("delete_btn"));

    // A tap on the row itself, not its check box, opens the app's details settings.
    TestSupport.tap(((RecyclerView) onScreen(t, "recyclerView")).findViewHolderForAdapterPosition(0).itemView);
    Intent details = shadowOf(t.app).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
    assertEquals("package:com.example.small", details.getDataString());
  }
}

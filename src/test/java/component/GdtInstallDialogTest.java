package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.zm.common.Kue;
import configs.MyKueConfigsKt;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.TestSupport;

/** The install prompt: its config comes from the back end, it shows on the main screen within its daily limit. */
@RunWith(RobolectricTestRunner.class)
public class GdtInstallDialogTest {
  @Test
  public void thePromptShowsOnTheMainScreenAndNotAgainPastItsDailyLimit() throws Exception {
    TestSupport.server().getSettings().put("gdt_install", new JSONObject().put("interface_status", 1).put("dialog_style", 1)
        .put("dialog_uv_day", 1).put("dialog_uv_number", 1).put("request_interval", 600).put("ad_sdk_interval", 60));
    TestSupport t = new TestSupport();
    t.openMain(new JSONArray()); // the main screen without tabs
    TestSupport.settle(2500);
    assertNotNull(t.find("tvInstall"));
    assertEquals(1, MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getInt("gdksdkdialog_uv_time", 0));
    t.tap("tvInstall");
    assertNull(t.find("tvInstall"));
    assertTrue(TestSupport.reported(0).contains("gdtxaz_installpop_show"));
    assertTrue(TestSupport.reported(0).contains("gdtxaz_installpop_install_click"));

    // the config is fetched again after request_interval; one show a day is used up
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
    TestSupport.settle(3000);
    assertNull(t.find("tvInstall"));
    assertEquals(1, MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getInt("gdksdkdialog_uv_time", 0));

    // a day used up late last year (day 365) is over this year
    MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).edit().putInt("gdksdkdialog_uv_day", 365).apply();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
    TestSupport.settle(3000);
    assertNotNull(t.find("tvInstall"));
  }
}

/*
 * Starts StartFloatBallService and takes its last foreground notification, which must be ongoing.
 * It inflates the notification's content view and checks the memory percentage and its text. It
 * then clicks each action view and checks the activity intent each click starts.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.jy.cleanswift.R;
import configs.Constants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import service.StartFloatBallService;
import support.TestSupport;

/** The ongoing notification the clean tab's foreground service keeps. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
  @Test
  public void theOngoingNotificationShowsTheStateAndEachActionOpensItsPage() throws Exception {
    // TestSupport resets shared app state, such as the router and the dialog pools, before the
    // service starts.
    TestSupport t = new TestSupport();
    // A percent of 62 set before the service starts shows as 62% with the text 内存太满 in the content
    // view.
    Constants.INSTANCE.setPercent(62);
    StartFloatBallService service = Robolectric.buildService(StartFloatBallService.class).create().startCommand(0, 1).get();
    Notification n = shadowOf(service).getLastForegroundNotification();
    assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    // apply inflates the notification's RemoteViews into real views, so their text and click
    // handlers can be checked directly.
    View views = n.contentView.apply(t.app, new FrameLayout(t.app));
    assertEquals("62%", ((TextView) views.findViewById(R.id.tv_num)).getText().toString());
    assertEquals("内存太满", ((TextView) views.findViewById(R.id.acceleration_content)).getText().toString());

    // Each row holds the clicked view id, the expected push route and the expected type extra; the
    // whole notification and the acceleration button open the same route, with types 0 and 6.
    Object[][] actions = {
      {R.id.layout_notification, "/module_clean/phone_add_speed", 0},
      {R.id.tv_acceleration, "/module_clean/phone_add_speed", 6},
      {R.id.tv_killvirus, "/module_clean/kill_virus", 7},
      {R.id.tv_network, "/module_clean/net_speed", 8},
    };
    // Each click must start OutEnterActivity with from set to notify; getNextStartedActivity takes
    // the intent off the list, so each pass sees only its own click.
    for (Object[] action : actions) {
      views.findViewById((Integer) action[0]).performClick();
      // Runs what the click posted to the main looper before the started activity is read.
      TestSupport.settle(50);
      Intent open = shadowOf(t.app).getNextStartedActivity();
      assertEquals("com.zm.clean.OutEnterActivity", open.getComponent().getClassName());
      assertEquals(action[1], open.getStringExtra("push"));
      assertEquals(action[2], open.getIntExtra("type", -1));
      assertEquals("notify", open.getStringExtra("from"));
    }
  }
}

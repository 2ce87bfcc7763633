/*
 * Checks start-up and the consent dialog of the start activity. Routes resolve at once, and before
 * consent no handler message is queued and no channel request is sent. The agreement and policy
 * links open a web page and come back. Ticking the box stores the flag and moves on to
 * MainActivity, and refusing closes without storing anything. agreed() reads the stored flag,
 * which every test uses as the sign of consent.
 */
package com.zm.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import app.MyApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zm.clean.component.SplashFragment;
import com.zm.common.Kue;
import com.zm.module.mine.component.SecretsActivity;
import configs.AgreementUrls;
import configs.MyKueConfigsKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;
import support.TestSupport;

/** The app's start and its consent dialog, driven through the dialog's own controls. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
  private BackendServer server;
  private TestSupport t;

  @Before
  public void setUp() {
    server = TestSupport.server();
    t = new TestSupport();
  }

  /**
   * Reads the consent flag from the app's preferences. It is false while never written, so a fresh
   * install counts as not agreed.
   */
  private boolean agreed() {
    return MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getBoolean("isShowedUserAgreement", false);
  }

  @Test
  public void appStartsWithRoutesAndKeepsTheConsentGate() throws Exception {
    assertTrue(t.app instanceof MyApplication);
    assertTrue(ARouter.getInstance().build("/app/splash").navigation() instanceof SplashFragment);
    // Counts the channel requests before launch; the equal count after a second of settling shows
    // none was sent while consent is pending.
    int channelAsks = server.store("channel_requests").size();
    t.launchApp();
    TestSupport.settle(1000);
    // Message 0 is absent before consent; the agreeing test expects it queued after the box is
    // ticked.
    assertFalse(MyApplication.Companion.getInstance().getHandler().hasMessages(0));
    assertEquals(channelAsks, server.store("channel_requests").size());
    assertFalse(agreed());
  }

  @Test
  public void agreementAndPolicyLinksOpenTheirPagesAndComeBack() throws Exception {
    Activity start = t.launchApp();
    // Each pair holds the id of a link view and the URL its page must load.
    String[][] links = {{"tv_user_agreement", AgreementUrls.INSTANCE.userAgreementUrl()},
        {"tv_privacy_policy", AgreementUrls.INSTANCE.privacyPolicyUrl()}};
    for (String[] link : links) {
      t.tap(link[0]);
      TestSupport.settle(500);
      Intent next = shadowOf(t.app).getNextStartedActivity();
      assertEquals(SecretsActivity.class.getName(), next.getComponent().getClassName());
      Activity page = t.launch(next);
      WebView web = page.findViewById(com.zm.module.mine.R.id.contentView);
      // The web view of the opened SecretsActivity must have loaded exactly the paired URL.
      assertEquals(link[1], shadowOf(web).getLastLoadedUrl());
      page.onBackPressed();
      assertTrue(page.isFinishing());
      // Back finishes only the web page; the start activity under it stays.
      assertFalse(start.isFinishing());
    }
    assertFalse(agreed());
  }

  @Test
  public void tickingTheBoxAgreesAndOpensTheMainScreen() throws Exception {
    t.launchApp();
    t.tap("scbAgree_n");
    TestSupport.settle(1100);
    assertTrue(agreed());
    assertTrue(MyApplication.Companion.getInstance().getHandler().hasMessages(0));
    assertEquals(MainActivity.class.getName(), shadowOf(t.app).getNextStartedActivity().getComponent().getClassName());
    // a later launch goes straight on
    Activity start = t.launchApp();
    // With the flag stored, the start activity finishes at once and starts MainActivity without
    // showing the dialog.
    assertTrue(start.isFinishing());
    assertEquals(MainActivity.class.getName(), shadowOf(t.app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void refusingClosesWithoutStoringSoTheDialogReturns() throws Exception {
    Activity start = t.launchApp();
    t.tap("tv_not_agree_n");
    // Refusing finishes the activity but stores nothing, so the next launch finds the consent box
    // again.
    assertTrue(start.isFinishing());
    assertFalse(agreed());
    t.launchApp();
    assertNotNull(t.find("scbAgree_n"));
  }
}

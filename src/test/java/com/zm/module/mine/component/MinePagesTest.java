/*
 * Tests the mine tab and the pages it leads to, driving them through the router and the fake back
 * end. Most tests either launch the app, agree, and wait for the device id before giving that id a
 * user and coins on the server, or they open a page route directly. serverUser must run after the
 * agreement, because the user is keyed by the device id, which exists only after that step. rows
 * and packages read what the lists show, and top reports which fragment the router has in front
 * after each tap or back press.
 */
package com.zm.module.mine.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lzy.imagepicker.bean.ImageItem;
import com.zm.common.BaseFragment;
import com.zm.common.Kue;
import com.zm.common.router.Router;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import component.GuidePermissionActivity;
import component.TextTipsDialog;
import configs.AgreementUrls;
import configs.Constants;
import configs.MyKueConfigsKt;
import java.io.File;
import org.json.JSONArray;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import livedata.CoinInfoLiveData;
import livedata.UserAgreementLiveData;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;
import support.TestSupport;
import utils.AccountUtils;

/** The mine tab and its pages, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {
  /**
   * The name the mine tab shows once the signed-in user is cleared.
   */
  private static final String VISITOR = "游客1523698524";
  private BackendServer server;
  private TestSupport t;

  @Before
  public void setUp() throws Exception {
    server = TestSupport.server();
    t = new TestSupport();
  }

  /** Gives this device a user on the back end. */
  private void serverUser(String name, int member, boolean needPhone) throws Exception {
    // Creates the users object on first use, then stores the user under this device's id, so it
    // must be called once that id exists.
    JSONObject users = server.getSettings().optJSONObject("users");
    if (users == null) server.getSettings().put("users", users = new JSONObject());
    users.put(Constants.INSTANCE.getAppSettings().udi(), new JSONObject().put("user_id", "u-" + name).put("user_name", name)
        .put("head_img", "").put("gender", 1).put("member", member).put("phone", "13800000000").put("wx_bind", 0)
        .put("need_bind_phone", needPhone));
  }

  private static BaseFragment top() {
    return Router.INSTANCE.topFragment();
  }


  /** The rows of a mine list as "title=right text". */
  private static List<String> rows(RecyclerView list) {
    // Reads only the rows currently attached as children. The right text counts only when it is
    // visible; otherwise the value after = is empty.
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      TextView right = row.findViewById(com.zm.module.mine.R.id.tv_menu_right);
      rows.add(((TextView) row.findViewById(com.zm.module.mine.R.id.tv_menu_title)).getText() + "="
          + (right.getVisibility() == View.VISIBLE ? right.getText() : ""));
    }
    return rows;
  }

  /**
   * Agrees, gives this device a user and 1200 coins on the back end and opens the main
   * screen with the server's tabs: the mine tab alone, so it shows first.
   */
  private Activity openMineTab(String name, int member, boolean needPhone) throws Exception {
    // Set before launch, so the main screen gets only the mine tab.
    server.getSettings().put("nav_tabs", new JSONArray().put(new JSONObject().put("path", "/module_mine/index").put("name", "我的")));
    t.launchApp();
    t.tap("scbAgree_n");
    TestSupport.settle(1100);
    // Polls up to 20 times at 250 ms for the device id, then fails if it is still empty, since the
    // user and coins below are keyed by it.
    for (int i = 0; i < 20 && Constants.INSTANCE.getAppSettings().udi().isEmpty(); i++) TestSupport.settle(250);
    assertFalse(Constants.INSTANCE.getAppSettings().udi().isEmpty());
    serverUser(name, member, needPhone);
    server.getSettings().put("coins", new JSONObject().put(Constants.INSTANCE.getAppSettings().udi(), 1200));
    // Following the started main activity brings that screen up after the server already holds the
    // user and coins.
    Activity main = t.followStartedActivity();
    TestSupport.settle(1500);
    return main;
  }

  @Test
  public void mineTabShowsTheStoredUserCoinsAndAMenuThatOpensEachPage() throws Exception {
    Activity main = openMineTab("小明", 1, false);
    assertEquals("小明", t.text("txt_username"));
    assertNull(t.find("btn_login"));
    assertEquals(1200, CoinInfoLiveData.INSTANCE.getValue().getCoin());

    RecyclerView menu = (RecyclerView) t.find("recycler_mine");
    // Six menu rows; the last two both open SecretsFragment.
    assertEquals(6, menu.getChildCount());
    Class<?>[] pages = {SendFeedBackFragment.class, WhiteListFragment.class, SuspendWindowFragment.class,
        PrivacySettingFragment.class, SecretsFragment.class, SecretsFragment.class};
    for (int i = 0; i < pages.length; i++) {
      View row = menu.getChildAt(i);
      // Scrolls sv_xy so the row is on screen before the tap, because the menu sits inside that
      // scroll view.
      t.find("sv_xy").scrollTo(0, menu.getTop() + row.getTop());
      TestSupport.tap(row);
      TestSupport.settle(500);
      assertEquals(pages[i], top().getClass());
      // Back leaves the page, so the next row is tapped from the mine tab.
      main.onBackPressed();
      TestSupport.settle(300);
      assertFalse(pages[i].isInstance(top()));
    }
  }

  @Test
  public void personalCentreShowsTheUserAndAnUnboundWeChatRowClearsIt() throws Exception {
    Activity main = openMineTab("小红", 1, false);
    t.tap("image_head_image");
    TestSupport.settle(1000);
    assertTrue(top() instanceof MyCenterFragment);
    RecyclerView list = top().requireView().findViewById(com.zm.module.mine.R.id.recycler_mine);
    // The WeChat row shows 未绑定 because the user has wx_bind 0.
    assertEquals(java.util.Arrays.asList("头像=", "昵称=小红", "手机号=13800000000", "微信=未绑定"), rows(list));

    // Row 3 is the WeChat row, and tapping it signs the user out.
    TestSupport.tap(list.getChildAt(3));
    TestSupport.settle(500);
    assertFalse(AccountUtils.isLoggedIn());
    main.onBackPressed();
    TestSupport.settle(500);
    // Back on the mine tab, the visitor name and the login button return.
    assertEquals(VISITOR, t.text("txt_username"));
    assertNotNull(t.find("btn_login"));
  }

  @Test
  public void signInOpensThePageThatSaysItIsNotAvailableAndBackReturnsToTheMineTab() throws Exception {
    // With no users on the server, the device stays a visitor.
    server.getSettings().remove("users");
    Activity main = t.openMain(new JSONArray().put(new JSONObject().put("path", "/module_mine/index").put("name", "我的")));
    t.tap("btn_login");
    TestSupport.settle(500);
    assertEquals("/module_mine/index/login", Router.INSTANCE.currentLocation());
    // The login route shows a dialog message instead of a sign-in form.
    assertEquals("此处无法登录，您仍以游客身份使用", t.text("android:id/message"));
    main.onBackPressed();
    TestSupport.settle(300);
    assertTrue(Constants.INSTANCE.isVisitor());
    assertNotNull(t.find("btn_login"));
  }

  @Test
  public void personalCentreIsLeftWhenTheUserIsNoMemberAndNeedsNoPhone() throws Exception {
    openMineTab("小刚", 0, false);
    t.tap("image_head_image");
    TestSupport.settle(1500);
    // With member 0 and no phone needed, tapping the avatar does not leave MyCenterFragment in
    // front.
    assertFalse(top() instanceof MyCenterFragment);
  }

  @Test
  public void privacySettingsShowEachPermissionAndOpenItsSetting() throws Exception {
    shadowOf(t.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    Activity main = t.openRoute("/module_mine/index/privacy_setting", Collections.emptyMap());
    // Phone state is granted in this test and storage is not, so the two rows read differently.
    assertEquals("已开启", t.text("tv_arrow_phone"));
    assertEquals("去设置", t.text("tv_arrow_storage"));

    t.tap("layout_permission_phone");
    Intent settings = shadowOf(t.app).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:" + t.app.getPackageName(), settings.getDataString());

    // The storage row asks for the permission at runtime instead of opening the settings.
    t.tap("layout_permission_storage");
    TestSupport.settle(300);
    assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
        .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

    t.tap("layout_look_permission");
    TestSupport.settle(300);
    // The permission explanation dialog offers 立即开启.
    assertEquals("立即开启", t.text("tv_agree"));
  }

  @Test
  public void agreementPageShowsItsUrlAndBackLeavesIt() throws Exception {
    String url = AgreementUrls.INSTANCE.privacyPolicyUrl();
    Activity main = t.openRoute("/module_mine/index/secrets", Collections.singletonMap("url", url));
    assertTrue(top() instanceof SecretsFragment);
    assertEquals(url, shadowOf((WebView) t.find("contentView")).getLastLoadedUrl());
    main.onBackPressed();
    TestSupport.settle(300);
    assertFalse(top() instanceof SecretsFragment);
    // Leaving the agreement page sets UserAgreementLiveData to true.
    assertEquals(Boolean.TRUE, UserAgreementLiveData.INSTANCE.getValue());
  }

  @Test
  public void feedbackRefusesAnEmptyTextAndSendsTextContactAndPicture() throws Exception {
    Activity main = t.openRoute("/module_mine/index/feedback_send", Collections.emptyMap());
    // The number of feedback records stored before sending; the new record is read at this index
    // later.
    int sent = server.store("feedback").size();
    t.tap("name_send");
    TestSupport.settle(300);
    // An empty text is refused with a toast, and nothing is stored.
    assertEquals("您还未填写意见反馈内容", ShadowToast.getTextOfLatestToast());
    assertEquals(sent, server.store("feedback").size());

    t.tap("image");
    t.tap("choose_photo");
    org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
    assertEquals("com.lzy.imagepicker.ui.ImageGridActivity", pick.intent.getComponent().getClassName());
    File picture = File.createTempFile("pic", ".jpg");
    Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
    ImageItem item = new ImageItem();
    item.path = picture.getPath();
    ArrayList<ImageItem> items = new ArrayList<>(Collections.singletonList(item));
    // The picker's result is answered with one 4-byte picture in extra_result_items, which the
    // page uploads straight away.
    shadowOf(main).receiveResult(pick.intent, 1004, new Intent().putExtra("extra_result_items", items));
    TestSupport.settle(1000);
    // The last upload record reports the 4 bytes sent.
    JSONObject image = server.store("feedback_images").get(server.store("feedback_images").size() - 1);
    assertEquals(4, image.getInt("size"));

    ((EditText) t.find("content")).setText("清理后还卡");
    ((EditText) t.find("contact")).setText("qq 10001");
    t.tap("name_send");
    TestSupport.settle(1000);
    JSONObject feedback = server.store("feedback").get(sent);
    assertEquals("清理后还卡", feedback.getString("content"));
    assertEquals("qq 10001", feedback.getString("contact"));
    // The feedback refers to the uploaded image by its url, and sending closes the page.
    assertEquals(image.getString("url"), feedback.getString("image"));
    assertFalse(top() instanceof SendFeedBackFragment);
  }

  @Test
  public void floatingBallSwitchIsStoredAndShowsOrHidesTheBall() throws Exception {
    // Overlay permission is granted before the page opens.
    ShadowSettings.setCanDrawOverlays(true);
    t.openRoute("/module_mine/index/suspend", Collections.emptyMap());
    // with the permission and nothing stored the ball is on, so the first tap turns it off
    assertTrue(((Switch) t.find("open_suspend_switch")).isChecked());
    t.tap("layout_open_suspend");
    TestSupport.settle(300);
    // The preference is read with default true, so only a stored false passes.
    assertFalse(MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getBoolean("is_open_suspend_ball", true));
    assertFalse(((Switch) t.find("open_suspend_switch")).isChecked());
    assertNull(t.find("floatBall"));

    t.tap("layout_open_suspend");
    TestSupport.settle(300);
    // Read with default false here, so only a stored true passes, and the floatBall view is back.
    assertTrue(MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getBoolean("is_open_suspend_ball", false));
    assertTrue(((Switch) t.find("open_suspend_switch")).isChecked());
    assertNotNull(t.find("floatBall"));
  }

  @Test
  public void withoutOverlayPermissionTheBallSettingSendsTheUserToGrantIt() throws Exception {
    ShadowSettings.setCanDrawOverlays(false);
    Activity main = t.openRoute("/module_mine/index/suspend", Collections.emptyMap());
    // the tip waits in the main dialog queue: the user first closes a prompt shown before it
    for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
      // Dismisses every dialog fragment except TextTipsDialog, so the tip queued behind them is
      // shown.
      if (f instanceof DialogFragment && !(f instanceof TextTipsDialog)) ((DialogFragment) f).dismiss();
    }
    TestSupport.settle(300);
    assertEquals("悬浮球提醒失效", t.text("tv_title"));
    while (shadowOf(t.app).getNextStartedActivity() != null) ;
    t.tap("tv_repair");
    // Robolectric hands back the last started activity first: the guide shown over the system page, then the page itself
    assertEquals(GuidePermissionActivity.class.getName(), shadowOf(t.app).getNextStartedActivity().getComponent().getClassName());
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(t.app).getNextStartedActivity().getAction());
    // Without the permission the switch stays off and the stored value is false.
    assertFalse(((Switch) t.find("open_suspend_switch")).isChecked());
    assertFalse(MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getBoolean("is_open_suspend_ball", false));
  }

  /**
   * Installs a bare package whose application name is its package name.
   */
  private void install(String pkg) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    info.applicationInfo.name = pkg;
    shadowOf(t.app.getPackageManager()).installPackage(info);
  }

  /**
   * Reads package names from the adapter's data, covering every item, not only the rows drawn on
   * screen.
   */
  private static List<String> packages(RecyclerView list) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      names.add(((com.zm.module.mine.adapter.AppInfoAdapter) list.getAdapter()).getData().get(i).packageName);
    }
    return names;
  }

  @Test
  public void whiteListMovesAppsBetweenItsListsAndKeepsThem() throws Exception {
    install("com.tencent.mm");
    install("com.example.notes");
    t.openRoute("/module_mine/index/white_list", Collections.emptyMap());
    TestSupport.settle(500);
    RecyclerView open = (RecyclerView) t.find("open_recyclerView");
    RecyclerView noOpen = (RecyclerView) t.find("no_open_recyclerView");
    // com.tencent.mm starts in the open list while no white list is stored.
    assertEquals(Collections.singletonList("com.tencent.mm"), packages(open));
    assertTrue(packages(noOpen).contains("com.example.notes"));

    // Moves notes into the open list, then taps mm, the first open row, which moves it out. Child
    // index matches adapter position here only because every row is drawn.
    TestSupport.tap(noOpen.getChildAt(packages(noOpen).indexOf("com.example.notes")));
    TestSupport.tap(open.getChildAt(0));
    TestSupport.settle(300);
    assertEquals(Collections.singletonList("com.example.notes"), packages(open));
    t.tap("ic_back");
    TestSupport.settle(300);
    // Leaving the page stores the list, which holds com.tencent.mobileqq even though it is not
    // installed here.
    assertEquals("[com.tencent.mobileqq, com.example.notes]",
        MyKueConfigsKt.getPreferences(Kue.Companion.getKue()).getString("white_list", null));

    // Reopening reads the stored list; only notes shows, as com.tencent.mobileqq is stored but not
    // installed.
    Router.INSTANCE.navigate("/module_mine/index/white_list", Collections.emptyMap(), true);
    TestSupport.settle(800);
    assertEquals(Collections.singletonList("com.example.notes"), packages((RecyclerView) t.find("open_recyclerView")));
  }
}

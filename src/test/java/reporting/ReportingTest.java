/*
 * Exercises the app's reporting after consent against a local back end. It covers events cached in
 * ReportCache and uploaded to the server's events store, the half-hour heartbeat, alive and
 * bigdata reports, device identity (udi, qid and the daily write-back) and token refresh. Each
 * test starts from agree(), which lets the server accept reports, launches the app, taps the
 * consent check box and waits. The tests then read the server's stores and the cache by event
 * type, and compare counts taken before and after moving the main looper's clock.
 */
package reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import app.device.DeviceInfo;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import livedata.TokenLiveData;
import kotlin.Unit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import reporting.cache.ReportCache;
import server.BackendServer;
import support.TestSupport;
import utils.RefreshUserUtils;

/** Reporting, device identity, token and heartbeat, after the user agreed. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
  private BackendServer server;
  private TestSupport t;

  @Before
  public void agree() throws Exception {
    server = TestSupport.server();
    // Reports must be accepted before launch, so that whatever is sent on agreeing lands in the
    // server's stores.
    server.getSettings().put("accept_reports", true);
    t = new TestSupport();
    t.launchApp();
    t.tap("scbAgree_n");
    // 1500 ms of looper and real time lets the requests set off by agreeing finish.
    TestSupport.settle(1500);
  }

  /**
   * Collects value 0 of each event whose type matches; it iterates over a copy so the given list
   * is read as it stood.
   */
  private static List<String> firstValues(List<JSONObject> events, String type) throws Exception {
    List<String> found = new ArrayList<>();
    for (JSONObject e : new ArrayList<>(events)) {
      if (type.equals(e.optString("type"))) found.add(e.getJSONArray("values").getString(0));
    }
    return found;
  }

  /**
   * Moves the main looper's clock by 30 minutes, one heartbeat going by the tests below, then
   * settles a second for the requests it sets off.
   */
  private static void halfHour() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
    TestSupport.settle(1000);
  }

  @Test
  public void aFailedUploadKeepsTheEventsForTheNextTry() throws Exception {
    // With uploads refused, the heartbeat's online event must stay in ReportCache and leave the
    // server's events count unchanged; once uploads are accepted again, reportData empties the
    // cache to the server.
    server.getSettings().put("accept_reports", false);
    int before = server.store("events").size();
    halfHour(); // the heartbeat reports "online" at once
    assertEquals(before, server.store("events").size());
    assertTrue(firstValues(ReportCache.INSTANCE.snapshot(), "online").size() > 0);
    server.getSettings().put("accept_reports", true);
    EventTracker.INSTANCE.reportData();
    TestSupport.settle(1000);
    assertTrue(firstValues(ReportCache.INSTANCE.snapshot(), "online").isEmpty());
    assertFalse(firstValues(server.store("events"), "online").isEmpty());
  }

  @Test
  public void heartbeatReportsOnlineAndSendsTheScanBroadcastEveryHalfHour() throws Exception {
    int online = firstValues(server.store("events"), "online").size();
    halfHour();
    halfHour();
    List<JSONObject> events = server.store("events");
    // Two half hours give exactly two more online events than before.
    assertEquals(online + 2, firstValues(events, "online").size());
    List<Long> since = new ArrayList<>();
    // Value 7 of each online event is parsed as a number; the last one must be no smaller than the
    // one before it.
    for (JSONObject e : events) if ("online".equals(e.optString("type"))) since.add(Long.parseLong(e.getJSONArray("values").getString(7)));
    // both count the time from the first post
    assertTrue(since.get(since.size() - 1) >= since.get(since.size() - 2));
    // Each heartbeat also sends one explicit scan broadcast to DialogScanReceiver, so two ticks
    // give two.
    int scans = 0;
    for (Intent i : shadowOf(t.app).getBroadcastIntents()) {
      if ("android.clean.action.scan".equals(i.getAction())) {
        assertEquals("com.zm.module.clean.receiver.DialogScanReceiver", i.getComponent().getClassName());
        scans++;
      }
    }
    assertEquals(2, scans);
  }

  @Test
  public void bigDataReportsSendTheirKeyAndValues() throws Exception {
    int alive = server.store("alive").size();
    halfHour();
    // One heartbeat adds an alive report with code a and first value 4.
    JSONObject last = server.store("alive").get(server.store("alive").size() - 1);
    assertTrue(server.store("alive").size() > alive);
    assertEquals("a", last.getString("code"));
    assertEquals("4", last.getJSONArray("values").getString(0));
    boolean writeBack = false; // the channel write-back on agreeing
    // Agreeing also posted a bigdata record with key qid_writeback_en and action qd_h; a copy of
    // the store is scanned.
    for (JSONObject r : new ArrayList<>(server.store("bigdata"))) {
      writeBack |= "qid_writeback_en".equals(r.getString("key")) && "qd_h".equals(r.getString("action"));
    }
    assertTrue(writeBack);
  }

  @Test
  public void deviceStartGetsUdiAndQidAndWritesBackOnceADay() throws Exception {
    // After agreeing, the udi is non-empty, the qid equals the server's channel setting, a cached
    // user_action event holds qudaohuixie, and need_writeback holds today's date as yyyy-MM-dd.
    assertFalse(DeviceInfo.getUdi().isEmpty());
    assertEquals(server.getSettings().getString("channel"), DeviceInfo.getQid());
    List<String> writeBack = firstValues(ReportCache.INSTANCE.snapshot(), "user_action");
    assertTrue(writeBack.contains("qudaohuixie"));
    String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    assertEquals(today, configs.MyKueConfigsKt.getPreferences(com.zm.common.Kue.Companion.getKue()).getString("need_writeback", ""));
  }

  @Test
  public void aUdiAnswerWithoutAUdiCallsBackAsAFailure() throws Exception {
    // The udi route answers with a null udi; with the saved udi emptied, getUserTokenInfo must
    // call its first callback, the failure one.
    JSONObject noUdi = new JSONObject().put("udi", JSONObject.NULL);
    server.route("/device/udi", req -> BackendServer.Companion.ok(noUdi));
    DeviceInfo.saveUdi("");
    boolean[] failed = {false};
    RefreshUserUtils.INSTANCE.getUserTokenInfo(t.app, () -> { failed[0] = true; return Unit.INSTANCE; }, () -> Unit.INSTANCE);
    TestSupport.settle(1000);
    assertTrue(failed[0]);
  }

  @Test
  public void tokenRefreshPostsWhatTheServerSays() throws Exception {
    List<Boolean> seen = new ArrayList<>();
    // The observer records every posted value: a refresh first posts true, then false once the
    // saved udi is replaced by udi-unknown.
    TokenLiveData.INSTANCE.getLiveData().observeForever(seen::add);
    TokenLiveData.INSTANCE.refresh();
    TestSupport.settle(1000);
    assertEquals(Boolean.TRUE, seen.get(seen.size() - 1));
    DeviceInfo.saveUdi("udi-unknown");
    TokenLiveData.INSTANCE.refresh();
    TestSupport.settle(1000);
    assertEquals(Boolean.FALSE, seen.get(seen.size() - 1));
  }

  @Test
  public void theReportWorkerSendsTheCachedEventsWhenWorkManagerRunsIt() throws Exception {
    // Sending an event caches it and enqueues exactly one unique work named report_upload; the
    // test starts that work by id and then expects the event in the server's store.
    EventTracker.ActionLogSender.send("user_action", java.util.Arrays.asList("worker_check", "null", "null", "null"));
    assertTrue(ReportCache.INSTANCE.size() > 0);
    List<WorkInfo> work = WorkManager.getInstance(t.app).getWorkInfosForUniqueWork("report_upload").get();
    assertEquals(1, work.size());
    WorkManagerImpl.getInstance(t.app).startWork(work.get(0).getId().toString());
    TestSupport.settle(1500);
    assertTrue(firstValues(server.store("events"), "user_action").contains("worker_check"));
  }
}

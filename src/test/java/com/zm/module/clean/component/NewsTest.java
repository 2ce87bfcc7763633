/*
 * Exercises the news list that a clean result page leads to, against the test BackendServer. setUp
 * serves ten items for channel z88888 and adds an ad chain, keyed by the result page's title,
 * whose only step is the news page. tearDown removes both entries from the shared server settings.
 * The first test reaches the news page from the result page, checks the first eight items, loads
 * the last two, checks the behaviour past the last page, and opens one item as a web page. The
 * second scrolls a short window to the end and checks that the route stays on the news page.
 */
package com.zm.module.clean.component;

import static com.zm.module.clean.component.PageViews.onScreen;
import static com.zm.module.clean.component.PageViews.rows;
import static com.zm.module.clean.component.PageViews.text;
import static com.zm.module.clean.component.PageViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.jy.cleanswift.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zm.common.router.Router;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import server.BackendServer;
import support.TestSupport;

/** The news page a result page opens: the list from the back end by channel, its next pages, an item's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class NewsTest {
  private BackendServer server;
  private TestSupport t;

  @Before
  public void setUp() throws Exception {
    server = TestSupport.server();
    t = new TestSupport();
    JSONArray news = new JSONArray();
    // Each url points at the local server with the item's index, so a tapped item's url shows
    // which row opened it.
    for (int i = 1; i <= 10; i++) {
      news.put(new JSONObject().put("title", "新闻" + i).put("source", "来源").put("url", "http://127.0.0.1:" + BackendServer.PORT + "/news/z88888/" + i + ".html"));
    }
    server.getSettings().put("news", new JSONObject().put("z88888", news));
    // the result page's ad chain: its one step is the news page
    JSONObject step = new JSONObject().put("position", "ql_news").put("category_id", 5).put("rate", 100).put("videorate", 0);
    // The key must equal the title that the result page is opened with.
    server.getSettings().getJSONObject("ad_strategy").put("垃圾清理", new JSONObject().put("strategy", new JSONArray().put(step)).put("version", "1"));
  }

  @After
  public void tearDown() throws Exception {
    // Removes only the entries that setUp added.
    server.getSettings().getJSONObject("ad_strategy").remove("垃圾清理");
    server.getSettings().remove("news");
  }

  private List<String> titles() {
    // The header and ad places have no tv_news_title, so only news titles are returned.
    return rows(t, "recyclerView", R.id.tv_news_title);
  }

  @Test
  public void afterACleanTheNewsOfTheChannelLoadPageByPageAndAnItemOpens() throws Exception {
    t.openRoute("/module_clean/main/clean_succ", Map.of("type", 0, "title", "垃圾清理", "contentText", "已清理1.0KB垃圾"));
    // Polls at most 30 times, 100 ms each, until the router reaches the news page, then waits for
    // the list to load.
    for (int i = 0; i < 30 && !"/module_clean/main/news".equals(Router.INSTANCE.currentLocation()); i++) TestSupport.settle(100);
    TestSupport.settle(1000);
    assertEquals("垃圾清理", text(t, "title"));
    assertEquals("已清理1.0KB垃圾", text(t, "tv_description"));
    List<String> first = new ArrayList<>();
    // The first page shows 8 of the 10 served items.
    for (int i = 1; i <= 8; i++) first.add("新闻" + i);
    assertEquals(first, titles());
    // ad places after the 1st and 5th item; no ad SDK, so they show nothing
    assertEquals(1 + 8 + 2, ((RecyclerView) onScreen(t, "recyclerView")).getAdapter().getItemCount());

    // pulling up at the end asks for the next page the server named
    ((SmartRefreshLayout) onScreen(t, "refreshView")).autoLoadMore();
    TestSupport.settle(1500);
    // The latest stored request names the channel and page 1.
    JSONObject asked = server.store("news_requests").get(server.store("news_requests").size() - 1);
    assertEquals("z88888", asked.getString("qid"));
    assertEquals(1, asked.getInt("page"));
    first.add("新闻9");
    first.add("新闻10");
    assertEquals(first, titles());

    // past the last page the server sends none: the load-more ends, and the next one counts the same page
    SmartRefreshLayout refresh = (SmartRefreshLayout) onScreen(t, "refreshView");
    // A third load finds nothing, and the layout's state returns to None.
    refresh.autoLoadMore();
    TestSupport.settle(1500);
    assertEquals(RefreshState.None, refresh.getState());
    refresh.autoLoadMore();
    TestSupport.settle(1500);
    // The page-2 request is reported twice, once per empty load, so the page number does not
    // advance past the end.
    assertEquals(2, java.util.Collections.frequency(TestSupport.reported(1), "ql_news_request_z88888_2"));
    assertEquals(first, titles());

    TestSupport.tap(withText(t, "新闻2"));
    TestSupport.settle(500);
    assertEquals("/module_task/page", Router.INSTANCE.currentLocation());
    // The task page receives the tapped item's url.
    assertTrue(Router.INSTANCE.topFragment().getArguments().getString("url").endsWith("/news/z88888/2.html"));
  }

  @Test
  @Config(qualifiers = "w400dp-h200dp")
  public void aScrollThatStopsWithTheRowAboveTheLastHalfHiddenKeepsThePage() throws Exception {
    // Opened straight on the news route, without going through a result page.
    t.openRoute("/module_clean/main/news", Map.of("title", "垃圾清理", "content", "已清理1.0KB垃圾"));
    TestSupport.settle(1000);
    RecyclerView list = (RecyclerView) onScreen(t, "recyclerView");
    // The last position counts the header and the ad places as well.
    int last = list.getAdapter().getItemCount() - 1;
    list.smoothScrollToPosition(last);
    TestSupport.settle(1500);
    // the list (under its header) ends with 新闻7 less than half shown above 新闻8
    assertEquals(last - 1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    assertEquals("新闻8", ((android.widget.TextView) list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.tv_news_title)).getText().toString());
    // The route is still the news page after the scroll.
    assertEquals("/module_clean/main/news", Router.INSTANCE.currentLocation());
  }
}

/*
 * Verifies that SearchTextLiveData ends up holding the server's search_words setting as a list, in
 * the server's order.
 */
package livedata;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SearchTextLiveDataTest {
  @Test
  public void theSuggestedSearchWordsComeFromTheServer() throws Exception {
    TestSupport.server().getSettings().put("search_words", new JSONArray().put("清理垃圾").put("手机加速"));
    new TestSupport();
    SearchTextLiveData words = SearchTextLiveData.INSTANCE;
    // Polls up to 40 times at 100 ms each, about four seconds, until a value arrives; a value
    // still null after that fails the assertion.
    for (int i = 0; i < 40 && words.getValue() == null; i++) TestSupport.settle(100);
    assertEquals(Arrays.asList("清理垃圾", "手机加速"), words.getValue());
  }
}

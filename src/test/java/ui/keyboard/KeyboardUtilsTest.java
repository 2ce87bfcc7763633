/*
 * Checks KeyboardUtils against Robolectric's input method shadow. It covers showing the soft input
 * for a focusable field, hiding it for the field's activity and showing none for a container that
 * cannot take focus. It also checks that attachKeyboardAdjust returns a listener only when an
 * activity can be reached from the view's context.
 */
package ui.keyboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilsTest {
  @Test
  public void theKeyboardOpensForAFieldAndClosesForItsActivity() {
    // Takes the app's main-thread loop runnable off the queue before the looper first runs;
    // otherwise its nested Looper.loop() would never return to the test.
    TestSupport.dropMainThreadLooper();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The field's context wraps the activity instead of being it, so finding the activity must
    // unwrap the context.
    EditText field = new EditText(new ContextThemeWrapper(activity, 0));
    activity.setContentView(field);
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

    KeyboardUtils.showSoftInput(field);
    assertTrue(shadowOf(imm).isSoftInputVisible());
    KeyboardUtils.hideSoftInput(activity);
    assertFalse(shadowOf(imm).isSoftInputVisible());
    // nothing in a container that cannot take focus, so no keyboard
    KeyboardUtils.showSoftInput(new FrameLayout(activity));
    assertFalse(shadowOf(imm).isSoftInputVisible());

    // the anchor's activity is found through the wrapped context; no activity, no listener
    assertNotNull(KeyboardUtils.attachKeyboardAdjust(field));
    assertNull(KeyboardUtils.attachKeyboardAdjust(new EditText(activity.getApplicationContext())));
  }
}

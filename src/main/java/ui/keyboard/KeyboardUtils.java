/*
 * Static helpers that hide, show or toggle the soft keyboard and ask the input method manager
 * whether an input method is active. addKeyboardListener builds a global-layout listener that
 * estimates the keyboard rectangle as the part of the content root below the window's visible
 * frame, and calls a KeyboardChangeListener only when the shown state or the height changes.
 * attachKeyboardAdjust is built on it and shifts an anchor view so its bottom meets the keyboard
 * top, animating it back when the keyboard closes. The two is-active checks use the application
 * from BasePopupSDK, not a view's context.
 */
package ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import razerdp.basepopup.BasePopupSDK;

public class KeyboardUtils {

    /**
     * Hides using the window token of the activity's root view, so it works whatever view has
     * focus; HIDE_NOT_ALWAYS leaves a keyboard opened with SHOW_FORCED in place. Exceptions are
     * printed, not thrown.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        View rootView = decorView.getRootView();
        try {
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as hideSoftInput but for any view's window, with no hide flags, so a forced keyboard is
     * hidden as well.
     */
    public static void hideSoftInputView(View rootView) {
        try {
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the keyboard if hidden and hides it if shown, with no show flags and HIDE_NOT_ALWAYS
     * for hiding.
     */
    public static void toggleSoftInput(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showSoftInput(View contentView) {
        if (contentView == null) {
            return;
        }

        // Without focus, focus is requested and the call then targets the focused descendant; when
        // nothing in it can take focus, there is no keyboard to show.
        if (!contentView.hasFocus()) {
            contentView.requestFocus();
            contentView = contentView.findFocus();
            if (contentView == null) {
                return;
            }
        }
        InputMethodManager imm = (InputMethodManager) contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks this as an implicit request rather than a user action.
            imm.showSoftInput(contentView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Posts to the view's message queue, so focus is checked when the delay ends, when the view
     * may have become focusable.
     */
    public static void showSoftInputDelayed(View contentView, long delayMillis) {
        if (contentView == null) {
            return;
        }
        //捕捉Runnable
        final View view = contentView;
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(view);
            }
        }, delayMillis);
    }

    /**
     * 系统输入法是否弹出
     */
    public static boolean isInputMethodActive() {
        // isActive() without a view reports whether any view is active in the input method; any
        // exception or a null manager gives false.
        try {
            InputMethodManager imm = (InputMethodManager) BasePopupSDK.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                return imm.isActive();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same check, limited to whether the given view is the one the input method is serving.
     */
    public static boolean isViewInputMethodActive(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) BasePopupSDK.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                return imm.isActive(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    //**********************键盘变化监听********************//

    /**
     * 添加键盘变化监听
     *
     * @param activity 需要监听的activity.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener addKeyboardListener(Activity activity, KeyboardChangeListener listener) {
        if (activity == null || listener == null) {
            return null;
        }
        final View decorView = activity.getWindow().getDecorView();
        // Rectangles are reused across layout passes to avoid allocating on each one.
        ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener() {
            Rect visibleFrame = new Rect();
            Rect keyboardRect = new Rect();
            Rect rootRect = new Rect();
            boolean keyboardShown;
            // Last reported state; both start at false and 0, so the first pass with a nonzero
            // height below the visible frame reports once even while closed.
            int lastHeight;

            @Override
            public void onGlobalLayout() {
                //获取视图内容
                View contentView = decorView.findViewById(android.R.id.content);
                if (contentView == null) {
                    return;
                }
                // The root bounds are taken once: the walk climbs from the content view's parent
                // to the direct child of the decor view, or stops where the next parent is not a
                // View.
                if (rootRect.isEmpty()) {
                    ViewParent parent = contentView.getParent();
                    while (parent.getParent() != decorView && parent.getParent() instanceof View) {
                        parent = parent.getParent();
                    }
                    View rootView = (View) parent;
                    rootRect.set(rootView.getLeft(), rootView.getTop(), rootView.getRight(), rootView.getBottom());
                }
                //获取窗口可视范围，和整个View的高度对比获得键盘高度
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                // The keyboard area runs from the visible frame's bottom to the root's bottom:
                // with a root of height 2000 and a visible bottom of 1200, it is 800 high, more
                // than a quarter (500), so it counts as shown if an input method is active; a 100
                // px navigation bar alone falls below that.
                keyboardRect.set(visibleFrame.left, visibleFrame.bottom, visibleFrame.right, rootRect.bottom);

                //获取键盘是否打开
                boolean isShow = keyboardRect.height() > (rootRect.height() >> 2) && isInputMethodActive();
                // A height change while open is also reported, so listeners can follow keyboards
                // that resize.
                if (isShow != keyboardShown || keyboardRect.height() != lastHeight) {
                    keyboardShown = isShow;
                    lastHeight = keyboardRect.height();
                    listener.onKeyboardChange(keyboardRect, isShow);
                }
            }
        };
        // Returns the listener itself, or null when the activity or listener was null.
        VersionCompat.postOnGlobalLayout(decorView, l);
        return l;
    }

    /**
     * 添加自动键盘监听并且自适应.
     *
     * @param anchorView anchorView.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attachKeyboardAdjust(final View anchorView) {
        if (anchorView == null) {
            return null;
        }
        // The anchor's context must lead to an activity; otherwise nothing is attached and null is
        // returned.
        Activity activity = ContextUtils.getActivity(anchorView.getContext());
        if (activity == null) {
            return null;
        }
        return addKeyboardListener(activity, new KeyboardChangeListener() {
            private int[] location = new int[]{0, 0};

            @Override
            public void onKeyboardChange(Rect keyboardBounds, boolean isShowing) {
                if (isShowing) {
                    anchorView.getLocationOnScreen(location);
                    // Gap from the anchor's bottom on screen to the keyboard top: with the top at
                    // 1200 and the anchor spanning 1100 to 1400, it is −200, so the view moves up
                    // 200; a view above the keyboard gets a positive gap and moves down to meet
                    // it.
                    final int bottomMargin = keyboardBounds.top - (location[1] + anchorView.getHeight());
                    anchorView.setTranslationY(anchorView.getTranslationY() + bottomMargin);
                } else {
                    // On close the view slides back to no offset over 300 ms after a 100 ms delay,
                    // undoing the whole offset added while the keyboard was open.
                    anchorView.animate()
                            .translationY(0)
                            .setDuration(300)
                            .setStartDelay(100)
                            .start();
                }
            }
        });
    }

    /**
     * 键盘变化监听
     */
    public interface KeyboardChangeListener {
        /**
         * 键盘变化回调方法
         *
         * @param keyboardBounds 键盘显示时的bounds
         * @param isShowing      是否显示
         */
        void onKeyboardChange(Rect keyboardBounds, boolean isShowing);
    }
}

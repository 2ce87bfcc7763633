/*
 * Shows a draggable floating ball in a system overlay window above other apps, showing a wave
 * progress value, a bubble animation and a short tip beside the ball while the value is 50 or
 * more. initView inflates the views and wires touch and click handling. setShown adds the view to
 * the window on first use through addToWindow and then switches visibility and the bubble
 * animation together. The touch handler records which screen edge the ball is docked on, and
 * updateProgress reads that to pick which tip label to show. A tap logs two report events, runs
 * AccelerateManager and opens an activity in this package through a PendingIntent.
 */
package app.overlay;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.libSettings.R;

import component.BubbleView;
import component.WaveProgressView;

import reporting.EventTracker;

import utils.AccelerateManager;
import utils.permission.PermissionChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kotlin.random.Random;

//悬浮球
public class FloatBall {
    /**
     * The single shared ball, created by the first getInstance call, so every caller works on the
     * same views and window parameters.
     */
    private static FloatBall instance;
    private WindowManager windowManager;    //wm
    /**
     * Null until addToWindow has run with the permission granted; setShown and the touch handler
     * rely on it being set once the view is in the window.
     */
    private WindowManager.LayoutParams layoutParams;    //布局参数
    private Context context;    //上下文
    private ViewGroup floatView;    //浮动View
    private WaveProgressView progressView;
    private BubbleView bubbleView;
    private TextView leftText;
    private TextView rightText;
    /**
     * Three fixed tip strings; updateProgress picks one at random.
     */
    private List<String> tips = new ArrayList<>();
    /**
     * Which edge the ball is docked on, written on each finger release and read by updateProgress;
     * it starts true because layoutParams.x starts at 0, the left edge.
     */
    private boolean leftSide = true;
    /**
     * Empty means no tip is chosen yet, which makes updateProgress draw a new one.
     */
    private String currentTip = "";

    private FloatBall(Context context) {
        this.context = context;
        initView();
    }

    /**
     * Double-checked creation: the lock is taken only while instance is null, and the context from
     * the first call is the one kept, so contexts passed later are ignored.
     */
    public static FloatBall getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatBall.class) {
                if (instance == null) {
                    instance = new FloatBall(context);
                }
            }
        }
        return instance;
    }

    //获取屏幕高度
    private int getScreenHeight() {
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }

    /**
     * Width of the default display in pixels, used on release to choose the half of the screen and
     * the right-edge docking x.
     */
    private int getScreenWidth() {
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    /**
     * Reads the status bar height resource by reflection and returns 0 if any step throws; its
     * only use is the debug log in addToWindow.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = (Integer) field.get(o);
            return context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            return 0;
        }
    }

    private void initView() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatView = (ViewGroup) View.inflate(context, R.layout.layout_float_ball, null);
        progressView = floatView.findViewById(R.id.floatBall);
        bubbleView = floatView.findViewById(R.id.floatBubble);
        leftText = floatView.findViewById(R.id.tv_float_left);
        rightText = floatView.findViewById(R.id.tv_float_right);
        tips.add("内存太满");
        tips.add("建议加速");
        tips.add("内存过高");
        // Drags the ball with the finger, then on release snaps it to the nearer side edge and
        // shows the tip label on the inner side.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            float lastX, lastY;    //上一次位置的坐标
            float downX, downY; //按下时的坐标

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    //手指按下
                    case MotionEvent.ACTION_DOWN:
                        lastX = ev.getRawX();
                        lastY = ev.getRawY();
                        downX = ev.getRawX();
                        downY = ev.getRawY();
                        break;
                    //手指移动
                    case MotionEvent.ACTION_MOVE:
                        // Moves by the raw-coordinate delta since the previous event rather than
                        // since the press, so each step adds only the new movement to the window
                        // offset.
                        float dx = ev.getRawX() - lastX;
                        float dy = ev.getRawY() - lastY;
                        layoutParams.x += dx;    //更新偏移量
                        layoutParams.y += dy;

                        windowManager.updateViewLayout(floatView, layoutParams);
                        lastX = ev.getRawX();
                        lastY = ev.getRawY();
                        break;
                    //手指放开
                    case MotionEvent.ACTION_UP:
                        float x1 = ev.getRawX();
                        float y1 = ev.getRawY();
                        float x2 = 0;

                        // With gravity START, x is the offset from the left edge; on a 1080 px
                        // screen a release at raw x 700 is past 540, so the ball docks right.
                        if (x1 < getScreenWidth() / 2) {
                            leftSide = true;
                            if (progressView.getProgress() >= 50) {
                                leftText.setVisibility(View.VISIBLE);
                                rightText.setVisibility(View.GONE);
                            } else {
                                leftText.setVisibility(View.GONE);
                                rightText.setVisibility(View.GONE);
                            }
                        } else {
                            leftSide = false;
                            // Right docking puts the ball's left at screen width minus its width,
                            // e.g. 1080 − 150 = 930; on the left side x2 stays 0.
                            x2 = getScreenWidth() - floatView.getWidth();
                            if (progressView.getProgress() >= 50) {
                                leftText.setVisibility(View.GONE);
                                rightText.setVisibility(View.VISIBLE);
                            } else {
                                leftText.setVisibility(View.GONE);
                                rightText.setVisibility(View.GONE);
                            }
                        }

                        layoutParams.x = (int) x2;
                        windowManager.updateViewLayout(floatView, layoutParams);

                        //判断是否触发点击事件
                        if (Math.abs(x1 - downX) > 6 || Math.abs(y1 - downY) > 6)
                            return true;
                }
                // Down, moves and short releases return false so the view's own handling still
                // runs and onClick fires; a release more than 6 px from the press in either axis
                // returned true above, consuming it so a drag is not a tap (down at 100, up at 104
                // is a tap).
                return false;
            }
        };

        // Logs the tap to both reporters, starts acceleration, then opens the target activity.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> tempList = new ArrayList<>();
                tempList.add("xuanfuchuang");
                tempList.add("ql_xuanfuchuang_click");
                tempList.add("null");
                tempList.add("null");
                EventTracker.ActionLogSender.send("user_action", tempList);
                BigDataReportV2.INSTANCE.report(BigDataReportKey.SUSPEND_WINDOW_EN.getValue(), "xf_c");

                Intent i = new Intent();
                // The activity is named by string inside this app's package; NEW_TASK is needed
                // because the stored context may not be an activity.
                i.setComponent(new ComponentName(context.getPackageName(), "com.zm.clean.OutEnterActivity"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("from", "ball");
                i.putExtra("type", 6);
                i.putExtra("push", "/module_clean/phone_add_speed");

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its extras on each tap; if it has been cancelled, send only logs the stack
                // trace.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                AccelerateManager.getInstance().accelerate();
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        };


        floatView.setOnTouchListener(touchListener);
        floatView.setOnClickListener(clickListener);
    }

    /**
     * Pushes the value to both the wave and bubble views, then shows or hides the tip by the 50
     * threshold.
     */
    public void updateProgress(int progress) {
        progressView.setProgress(progress);
        bubbleView.setPercent(progress);

        // Below 50 the tip is cleared, so the next rise to 50 or more draws a fresh one: 70 picks
        // a tip, 80 keeps it, 40 clears it.
        if (progress < 50) {
            currentTip = "";
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            bubbleView.stopAnimation();
            bubbleView.setVisibility(View.GONE);
        } else {
            if (leftSide) {
                leftText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
            } else {
                leftText.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
            }
            // Kotlin's nextInt(3) returns 0, 1 or 2, one index per entry of tips; both labels get
            // the same text so switching sides needs no new text.
            if(currentTip.isEmpty())
                currentTip = tips.get(Random.Default.nextInt(3));
            leftText.setText(currentTip);
            rightText.setText(currentTip);
        }
    }

    /**
     * If the view was never added, it tries now; without the permission layoutParams stays null
     * and the call does nothing.
     */
    public void setShown(boolean isShown) {
        if (layoutParams == null)
            addToWindow();
        if (layoutParams != null) {
            if (isShown) {
                floatView.setVisibility(View.VISIBLE);
                bubbleView.startAnimation();
            } else {
                floatView.setVisibility(View.GONE);
                bubbleView.stopAnimation();
            }
        }
    }

    /**
     * Builds the window parameters once, and only when PermissionChecker.isGranted(context, 0)
     * reports true, then adds the view; setShown calls it only while layoutParams is null.
     */
    public void addToWindow() {
        if (PermissionChecker.isGranted(context, 0)) {
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                Log.d("状态栏高度", "====" + getStatusBarHeight());
                // START with CENTER_VERTICAL makes y an offset from the vertical centre, so the
                // ball first appears at the left edge, halfway down.
                layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                //设置成不可获取焦点，也不阻止出touch事件（action_down、action_up）之外的其他事件
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.format = PixelFormat.RGBA_8888;
                // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older
                // releases use TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
            }
            windowManager.addView(floatView, layoutParams);
        }
    }
}

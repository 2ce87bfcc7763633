/*
 * Shows a full-width banner at the top of the screen in an overlay window for an app install, an
 * app uninstall or a cache-size result, and opens a cleaning screen in the same app when its
 * action button is tapped. Callers either pass the values to show(type, ...) directly or store
 * them with setPackageInfo and then call show(). Each show, tap on the action button and tap on
 * close sends a user_action event list and a CHECK_FEATURES report, with codes chosen by type 0, 1
 * or 2. When the permission check fails, nothing is shown and a missing-permission event is
 * reported instead.
 */
package app.overlay;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.common.util.LogUtils2;
import com.zm.libSettings.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import reporting.EventTracker;
import utils.AccelerateManager;
import utils.permission.PermissionChecker;

/**
 * Singleton top-of-screen overlay banner. It is added to the window once, at construction or at the
 * first show after that failed; show and hide only toggle its visibility.
 */
public class DialogViewManager {

    public static final String DIALOG_TAG = "DialogViewManager";
    private static DialogViewManager util;
    private Context context;
    private ViewGroup rootView;
    private TextView sceneName;
    private ImageView closeButton;
    private ImageView sceneIcon;
    private TextView sceneTitle;
    private TextView sceneContent;
    private TextView sceneContent2;
    private WindowManager windowManager;
    /**
     * Built once in initView and reused when show attaches a view that initView failed to add.
     */
    private WindowManager.LayoutParams layoutParams;
    private TextView dealButton;

    private DialogViewManager(Context context) {
        this.context = context;
        initView();
    }

    /**
     * The Context from the first call is kept for the life of the process; contexts passed in
     * later calls are ignored.
     */
    public static DialogViewManager getInstance(@NonNull Context context) {
        if (util == null) {
            synchronized (DialogViewManager.class) {
                if (util == null) {
                    util = new DialogViewManager(context);
                }
            }
        }
        return util;
    }

    /**
     * Reads the default display through windowManager, which initView sets.
     */
    private int getScreenHeight() {
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.y;
    }

    private int getScreenWidth() {
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.x;
    }

    // Reads the hidden status_bar_height dimension by reflection; 0 if unavailable.
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = (Integer) field.get(o);
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * If addView throws, for example without overlay permission, the error is only printed and the
     * view stays unattached until a show with the permission granted attaches it.
     */
    private void initView() {
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            rootView = (ViewGroup) View.inflate(context, R.layout.layout_suspend_dialog, null);
            // Starts hidden, so the addView below attaches an invisible banner that stays hidden
            // until show.
            rootView.setVisibility(View.GONE);


            sceneName = rootView.findViewById(R.id.scene_name);
            closeButton = rootView.findViewById(R.id.img_close);
            sceneIcon = rootView.findViewById(R.id.img_scene);
            sceneTitle = rootView.findViewById(R.id.scene_title);
            sceneContent = rootView.findViewById(R.id.scene_content);
            sceneContent2 = rootView.findViewById(R.id.scene_content2);
            dealButton = rootView.findViewById(R.id.btn_deal);


            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // The height comes from the dp_100 dimension resource, and the width spans the
                // screen.
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.dp_100);


                // The status bar height is only logged; the banner is placed by gravity alone, at
                // the top and centred.
                Log.d("状态栏高度", "====" + getStatusBarHeight());
                layoutParams.gravity = Gravity.TOP|Gravity.CENTER;
                // Not focusable, so keys and the soft keyboard stay with the app underneath. Not
                // touch modal, so touches outside the banner reach the windows behind it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.format = PixelFormat.RGBA_8888;

                // Android O and later accept only TYPE_APPLICATION_OVERLAY for app-drawn overlay
                // windows; older versions use TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }


            }
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With these defaults, calling show() before any setPackageInfo shows type 0 with no package:
     * the delete icon and the title 应用已安装.
     */
    private int pendingType;
    private String pendingPkg = "";
    private String pendingJiance = "";
    private String pendingGarbageCount = "";

    /**
     * Keeps what the next show() displays.
     */
    public void setPackageInfo(int type, String pkgName, String jiance, String garbageCount) {
        pendingType = type;
        pendingPkg = pkgName;
        pendingJiance = jiance;
        pendingGarbageCount = garbageCount;
    }

    /**
     * Shows what setPackageInfo kept.
     */
    public void show() {
        show(pendingType, pendingPkg, pendingJiance, pendingGarbageCount);
    }

    /**
     * Leaves the view attached to the window. If initView failed before rootView was set, the
     * exception here is only printed.
     */
    public void hide() {
        try {
            rootView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // Highlights the text between "到" and "垃圾".
    private SpannableString buildHighlightText(String input) {
        SpannableString spannable = new SpannableString(input);

        // For 检测到12MB缓存垃圾, 到 is at index 2, so begin is 3; 垃圾 starts at 9, so 12MB缓存 is coloured.
        int begin = input.indexOf("到") + 1;
        int end = input.indexOf("垃圾");
        int highlightColor = Color.parseColor("#FC746E");

        spannable.setSpan(new ForegroundColorSpan(highlightColor),
                begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public void show(final int type, String pkgName, String jiance, String garbageCount) {
        // Holds this show's event names; both click listeners capture it, then clear and refill
        // it.
        final List<String> userEventList = new ArrayList<>();
        LogUtils2 logUtils = LogUtils2.INSTANCE;
        logUtils.tag(DIALOG_TAG).log("开始检测权限...");
        // Both PermissionChecker.isGranted(context, 0) and the storage permission must pass;
        // otherwise the else branch only reports.
        if (PermissionChecker.isGranted(context, 0) && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            logUtils.tag(DIALOG_TAG).log("权限判断通过，展示dialog");
            String appName = "应用";
            try {

                if (pkgName.isEmpty()) {
                    sceneIcon.setImageResource(R.drawable.icon_dialog_delete);
                } else {
                    // A package that is not installed throws NameNotFoundException, which is
                    // caught below: the name stays 应用 and the icon falls back to the delete
                    // drawable.
                    ApplicationInfo applicationInfo = context.getPackageManager().
                            getPackageInfo(pkgName, 0).applicationInfo;
                    appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
                    sceneIcon.setImageDrawable(applicationInfo.loadIcon(context.getPackageManager()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                sceneIcon.setImageResource(R.drawable.icon_dialog_delete);
            }
            // lj_s is the report code for type 2 and for any type outside 0 to 2. For such other
            // types no text is set, so the views keep what the previous show left, and an empty
            // event list is sent.
            String reportAction = "lj_s";
            if (type == 0) {
                userEventList.add("jiance_func");
                userEventList.add("jiance_install_show");
                userEventList.add("null");
                userEventList.add("null");
                sceneName.setText("安装检测");
                sceneTitle.setText(String.format("%s已安装", appName));
                sceneContent.setVisibility(View.VISIBLE);
                sceneContent.setText("进行");
                sceneContent2.setVisibility(View.VISIBLE);
                sceneContent2.setText("安全检测");
                dealButton.setText("去检测");
                reportAction = "az_s";
            } else if (type == 1) {
                userEventList.add("jiance_func");
                userEventList.add("jiance_uninstall_show");
                userEventList.add("null");
                userEventList.add("null");
                sceneName.setText("卸载检测");
                sceneTitle.setText(String.format("%s已卸载", appName));
                sceneContent.setVisibility(View.VISIBLE);
                sceneContent.setText("存在大量");
                sceneContent2.setVisibility(View.VISIBLE);
                sceneContent2.setText("残留垃圾");
                dealButton.setText("去清理");
                // Type 1 always shows the delete icon, replacing any app icon loaded above.
                sceneIcon.setImageResource(R.drawable.icon_dialog_delete);

                reportAction = "xz_s";

            } else if (type == 2) {
                userEventList.add("jiance_func");
                userEventList.add("jiance_laji_show");
                userEventList.add("null");
                userEventList.add("null");
                sceneName.setText("垃圾检测");
                // jiance and garbageCount are simply joined, so "" and "12MB" give 检测到12MB缓存垃圾.
                sceneTitle.setText(buildHighlightText(String.format("检测到%s缓存垃圾", jiance + garbageCount)));

                sceneContent.setVisibility(View.GONE);
                sceneContent2.setVisibility(View.GONE);
                dealButton.setText("去清理");
                sceneIcon.setImageResource(R.drawable.icon_dialog_delete);
            }

            // Sent before the view becomes visible. For types 0 to 2 the list is jiance_func, the
            // type's event, then the string null twice.
            EventTracker.ActionLogSender.send("user_action", userEventList);
            BigDataReportV2.INSTANCE.report(BigDataReportKey.CHECK_FEATURES.getValue(), reportAction);
            // Each show replaces both click listeners, so a tap reports the type of the latest
            // show.
            dealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userEventList.clear();
                    userEventList.add("jiance_func");
                    // Click codes are azj_c, xz_q and ljq_c for types 0 to 2, and an empty code
                    // for any other type.
                    String clickReportAction = "";
                    if (type == 0) {
                        userEventList.add("jiance_install_click");
                        clickReportAction = "azj_c";
                    } else if (type == 1) {
                        userEventList.add("jiance_uninstall_click");
                        clickReportAction = "xz_q";
                    } else if (type == 2) {
                        userEventList.add("jiance_laji_click");
                        clickReportAction = "ljq_c";
                    }
                    userEventList.add("null");
                    userEventList.add("null");
                    EventTracker.ActionLogSender.send("user_action", userEventList);
                    BigDataReportV2.INSTANCE.report(BigDataReportKey.CHECK_FEATURES.getValue(), clickReportAction);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(context.getPackageName(),
                            "com.zm.clean.OutEnterActivity"));
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Every branch below overwrites this from value, so the launched screen sees
                    // dialog_install, dialog_uninstall or dialog_garbage_check. Type 2 and any
                    // other type both open phone_add_speed with type 0.
                    intent.putExtra("from", "ball");
                    if (type == 0) {
                        intent.putExtra("from", "dialog_install");
                        intent.putExtra("type", 7);
                        intent.putExtra("push", "/module_clean/kill_virus");
                    } else if (type == 1) {
                        intent.putExtra("from", "dialog_uninstall");
                        intent.putExtra("type", 0);
                        intent.putExtra("push", "/module_clean/phone_add_speed");
                    } else {
                        intent.putExtra("from", "dialog_garbage_check");
                        intent.putExtra("type", 0);
                        intent.putExtra("push", "/module_clean/phone_add_speed");
                    }

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras on each tap.
                    PendingIntent pendingIntent = PendingIntent.
                            getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AccelerateManager.getInstance().accelerate();
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                    // Hidden after launching, even when the send was cancelled.
                    rootView.setVisibility(View.GONE);
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        userEventList.clear();
                        userEventList.add("jiance_func");
                        // Close codes are az_c, xzg_c and ljg_c for types 0 to 2, and an empty
                        // code otherwise.
                        String closeReportAction = "";
                        if (type == 0) {
                            userEventList.add("jiance_install_close");
                            closeReportAction = "az_c";
                        } else if (type == 1) {
                            userEventList.add("jiance_uninstall_close");
                            closeReportAction = "xzg_c";
                        } else if (type == 2) {
                            userEventList.add("jiance_laji_close");
                            closeReportAction = "ljg_c";
                        }

                        userEventList.add("null");
                        userEventList.add("null");

                        EventTracker.ActionLogSender.send("user_action", userEventList);
                        BigDataReportV2.INSTANCE.report(BigDataReportKey.CHECK_FEATURES.getValue(), closeReportAction);
                        rootView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Attaches the view when initView's addView failed; the parent check skips a second
            // addView, which WindowManager rejects for a view already attached.
            if (rootView.getParent() == null) {
                windowManager.addView(rootView, layoutParams);
            }
            rootView.setVisibility(View.VISIBLE);
        } else {
            // Nothing is shown. The codes are in_qx and un_qx for types 0 and 1 and nodl_qx
            // otherwise, and a type-specific event name is added only for types 0 to 2.
            logUtils.tag(DIALOG_TAG).log("缺少权限，不展示dialog");
            userEventList.add("jiance_func");
            String reportAction = "nodl_qx";
            if (type == 0) {
                userEventList.add("jiance_install_cannot_show_quanxian ");
                reportAction = "in_qx";
            } else if (type == 1) {
                userEventList.add("jiance_uninstall_cannot_show_quanxian ");
                reportAction = "un_qx";
            } else if (type == 2) {
                userEventList.add("jiance_laji_cannot_show_quanxian ");
            }
            userEventList.add("null");
            userEventList.add("null");
            EventTracker.ActionLogSender.send("user_action", userEventList);
            BigDataReportV2.INSTANCE.report(BigDataReportKey.CHECK_FEATURES.getValue(), reportAction);
        }

    }
}

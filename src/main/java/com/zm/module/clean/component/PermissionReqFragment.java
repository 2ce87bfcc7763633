/*
 * Shows a permission request screen and reports which of three permissions the user has granted.
 * onCreateView builds a PermissionLayout, wires its close button and shows a notice dialog each
 * time the view is created. onResume calls refresh on that same layout, so the field must already
 * be set by onCreateView. reportProtectStatus checks the usage-stats, write-settings and overlay
 * permissions and sends one user_action event plus one BigDataReportV2 report for the current
 * combination. It runs when the close button is tapped and each time isFullScreen is queried.
 */
package com.zm.module.clean.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.common.BaseFragment;
import com.zm.module.clean.R;
import com.zm.module.clean.component.layout.PermissionLayout;

import component.CommonDialog;

import reporting.EventTracker;

import utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under this path, so other screens reach it through router.push with the
 * path string.
 */
@Route(path = "/module_clean/main/permission")
public class PermissionReqFragment extends BaseFragment {

    /**
     * Kept as a field because onResume refreshes the same layout instance that onCreateView
     * returned.
     */
    private PermissionLayout permissionLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is built in code from the activity rather than inflated, so the inflater and
        // container arguments go unused.
        permissionLayout = new PermissionLayout(getActivity());
        ViewGroup rootLayout = permissionLayout.getRootView();

        // The null guard lets the layout omit the button; without it no close handler is attached
        // and the screen is left only by other means.
        ImageView closeButton = permissionLayout.closeButton;
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The event list is always four entries: menu, action, then two "null" string
                    // placeholders, the same shape reportProtectStatus sends.
                    List<String> arrayList = new ArrayList<>();
                    arrayList.add("protect_func_menu");
                    arrayList.add("ql_protect_shiqubaohu_click");
                    arrayList.add("null");
                    arrayList.add("null");
                    EventTracker.ActionLogSender.send("user_action", arrayList);
                    // Reports the close action first, then the grant status at the moment of
                    // closing, and only then pops the screen, so both reports use this fragment's
                    // context before it leaves.
                    BigDataReportV2.INSTANCE.report(BigDataReportKey.QL_PROTECT_EN.getValue(), "qx_f");
                    reportProtectStatus();
                    router.back();
                }
            });
        }


        //提示弹窗
        CommonDialog ensureDialog = new CommonDialog(getActivity());
        // The notice dialog is created and shown on every view creation, so returning to this
        // screen after its view is destroyed shows it again.
        ensureDialog.setGravity(R.drawable.icon_permission_dialog_ic);
        ensureDialog.setPadding(R.drawable.icon_permission_dialog_warring);
        ensureDialog.setDialogTitle("重要通知");
        ensureDialog.setMessage("由于手机系统升级，部分功能需经过用户授权同意，才能重新提供服务。");
        ensureDialog.setFooterText("知道了");
        ensureDialog.show();

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreateView, so the layout is refreshed
        // after the user returns from any settings screen.
        permissionLayout.refresh();
    }

    @Override
    public boolean isFullScreen() {
        // Each call to isFullScreen also sends a status report, so how often the base class asks
        // decides how often the report fires.
        reportProtectStatus();
        return super.isFullScreen();
    }

    /**
     * The eight if blocks cover all eight combinations of the three flags and are mutually
     * exclusive, so exactly one adds an action and sets statusValue. For example, usage granted,
     * write-settings denied, overlay granted matches only the block that adds
     * "ql_protect_13_complete" and "qx_13".
     */
    private void reportProtectStatus() {
        // The usage-stats, write-settings and overlay checks feed the three flags in that order.
        boolean isUsageStatsPermissionGranted = PermissionChecker.isGranted(getContext(), PermissionChecker.USAGE_STATS);
        boolean isWriteSettingsPermissionGranted = PermissionChecker.isGranted(getContext(), PermissionChecker.WRITE_SETTINGS);
        boolean isOverlaysPermissionGranted = PermissionChecker.isGranted(getContext(), PermissionChecker.OVERLAY);
        List<String> arrayList = new ArrayList<>();
        arrayList.add("protect_func_menu");
        // Always replaced by one of the eight branches below before it is reported.
        String statusValue = "";
        if (isUsageStatsPermissionGranted && isWriteSettingsPermissionGranted && isOverlaysPermissionGranted) {
            arrayList.add("ql_protect_123_complete");
            statusValue = "qx_3o";
        }
        if (isUsageStatsPermissionGranted && !isWriteSettingsPermissionGranted && !isOverlaysPermissionGranted) {
            arrayList.add("ql_protect_1_complete");
            statusValue = "qx_1";
        }
        if (!isUsageStatsPermissionGranted && isWriteSettingsPermissionGranted && !isOverlaysPermissionGranted) {
            arrayList.add("ql_protect_2_complete");
            statusValue = "qx_2";
        }
        if (!isUsageStatsPermissionGranted && !isWriteSettingsPermissionGranted && isOverlaysPermissionGranted) {
            arrayList.add("ql_protect_3_complete");
            statusValue = "qx_3";
        }
        if (isUsageStatsPermissionGranted && isWriteSettingsPermissionGranted && !isOverlaysPermissionGranted) {
            arrayList.add("ql_protect_12_complete");
            statusValue = "qx_12";
        }
        if (isUsageStatsPermissionGranted && !isWriteSettingsPermissionGranted && isOverlaysPermissionGranted) {
            arrayList.add("ql_protect_13_complete");
            statusValue = "qx_13";
        }
        if (!isUsageStatsPermissionGranted && isWriteSettingsPermissionGranted && isOverlaysPermissionGranted) {
            arrayList.add("ql_protect_23_complete");
            statusValue = "qx_23";
        }
        if (!isUsageStatsPermissionGranted && !isWriteSettingsPermissionGranted && !isOverlaysPermissionGranted) {
            arrayList.add("ql_protect_0_complete");
            statusValue = "qx_0o";
        }
        // Two "null" strings pad the list to four entries after the one action added above.
        arrayList.add("null");
        arrayList.add("null");
        EventTracker.ActionLogSender.send("user_action", arrayList);
        BigDataReportV2.INSTANCE.report(BigDataReportKey.QL_PROTECT_EN.getValue(), statusValue);
    }
}

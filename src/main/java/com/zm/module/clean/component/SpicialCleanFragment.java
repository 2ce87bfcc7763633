/*
 * Shows the first screen of one special-clean feature, chosen by the integer "type" argument, and
 * routes onward from it. onCreateView builds a SpicialCleanLayout, adds one item for types 1 to 5,
 * and wires the close button, the clean button and the layout's clean-done callback. The clean
 * button opens the file detail screen for QQ (3) or WeChat (4), but only when that feature's
 * shared fileItems list has entries. When the layout reports cleaning done, this screen pops
 * itself, records a timestamp in preferences for the type, and pushes the success screen with
 * type, title and message. Show events are reported for types 3 and 4 only.
 */
package com.zm.module.clean.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.common.BaseFragment;
import com.zm.common.Kue;
import com.zm.module.clean.presenter.QqCleanData;
import com.zm.module.clean.presenter.WechatCleanData;
import com.zm.module.clean.component.layout.SpicialCleanLayout;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import configs.MyKueConfigsKt;

import reporting.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Route path used by other screens to open this fragment with "type" and optional "id" arguments.
 */
@Route(path = "/module_clean/main/spicial_clean")
public class SpicialCleanFragment extends BaseFragment {

    /**
     * Stored as a field so the click and clean-done listeners created in onCreateView can read it
     * later.
     */
    private int type;

    /**
     * Maps each clean type to one layout item with its title and subtitle and a starting count of
     * 0: 1 pictures, 2 short videos, 3 QQ, 4 WeChat, 5 uninstall leftovers. Any other type adds no
     * item.
     */
    private void configureItem(SpicialCleanLayout spicialCleanLayout, int cleanType, int id) {
        if (cleanType == 1) {
            spicialCleanLayout.addItem(cleanType, "图片专清", "张图片可清理", 0l, id);
        } else if (cleanType == 2) {
            spicialCleanLayout.addItem(cleanType, "短视频专清", "定期清理，节省更多空间", 0l, id);
        } else if (cleanType == 4) {
            spicialCleanLayout.addItem(cleanType, "微信专清", "定期清理，节省更多空间", 0l, id);
        } else if (cleanType == 3) {
            spicialCleanLayout.addItem(cleanType, "QQ专清", "定期清理，节省更多空间", 0l, id);
        } else if (cleanType == 5) {
            spicialCleanLayout.addItem(cleanType, "卸载残留", "项可清理", 0l, id);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout receives the router as well as the activity, so it can navigate from inside
        // its own views.
        SpicialCleanLayout spicialCleanLayout = new SpicialCleanLayout(getActivity(),router);

        // getArguments must be non-null here; a missing "type" key reads as 0, which matches no
        // branch anywhere in this class.
        type = getArguments().getInt("type");
        // Defaults to -1 when absent; the value is passed through unchanged to the detail and
        // success screens.
        int id = getArguments().getInt("id",-1);
        //根据类型进行item配置
        configureItem(spicialCleanLayout, type, id);
        ViewGroup rootLayout = spicialCleanLayout.getRootView();

        ImageView closeIV = spicialCleanLayout.closeButton;
        if (closeIV != null) {
            closeIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the picture type reports the return action; every type then pops the
                    // screen.
                    if (type == 1) {
                        List<String> arrayList = new ArrayList<>();
                        arrayList.add("picture_func_menu");
                        arrayList.add("ql_picture_return");
                        arrayList.add("null");
                        arrayList.add("null");
                        EventTracker.ActionLogSender.send("user_action", arrayList);
                        BigDataReportV2.INSTANCE.report(BigDataReportKey.QL_PIC_EN.getValue(), "tp_f");
                    }


                    router.back();
                }
            });

        }
        RelativeLayout cleanButton = spicialCleanLayout.cleanButton;
        if (cleanButton != null) {
            cleanButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Types 3 and 4 share one flow: do nothing when the feature's fileItems is
                    // null or empty, otherwise report the click and push the file detail screen.
                    // Other types ignore the tap.
                    if (type == 3) {
                        List<BaseCleanSpicialItemInfo> baseCleanSpicialItemInfoList = QqCleanData.fileItems;
                        if (baseCleanSpicialItemInfoList == null || baseCleanSpicialItemInfoList.size() == 0) {
                            return;
                        }
                        List<String> arrayList = new ArrayList<>();
                        arrayList.add("qq_func_menu");
                        arrayList.add("ql_qq_click_shenduqingli");
                        arrayList.add("null");
                        arrayList.add("null");
                        EventTracker.ActionLogSender.send("user_action", arrayList);
                        BigDataReportV2.INSTANCE.report(BigDataReportKey.QL_QQ_EN.getValue(), "sd_c");
                        HashMap<String, Object> params = new HashMap<>();
                        // Index 0 and the fixed type are passed to SpicialCleanThridFragment,
                        // which reads "index" and "type" from these arguments.
                        params.put("index", 0);
                        params.put("type", 3);
                        params.put("id", id);
                        router.push("/module_clean/main/spicial_clean/details_file", params, true);

                    } else if (type == 4) {
                        List<BaseCleanSpicialItemInfo> baseCleanSpicialItemInfoList = WechatCleanData.fileItems;
                        if (baseCleanSpicialItemInfoList == null || baseCleanSpicialItemInfoList.size() == 0) {
                            return;
                        }
                        List<String> arrayList = new ArrayList<>();
                        arrayList.add("wechat_func_menu");
                        arrayList.add("ql_wechat_click_wechatfiles");
                        arrayList.add("null");
                        arrayList.add("null");
                        EventTracker.ActionLogSender.send("user_action", arrayList);
                        BigDataReportV2.INSTANCE.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "wj_c");
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("index", 0);
                        params.put("type", 4);
                        params.put("id", id);
                        router.push("/module_clean/main/spicial_clean/details_file", params, true);

                    }
                }
            });
        }

        // Pops this screen before pushing the success screen, so going back from the success page
        // skips this one.
        spicialCleanLayout.setOnCleanDoneListener(new SpicialCleanLayout.OnCleanDoneListener() {

            @Override
            public void onCleanDone() {
                //去清理成功页面
                router.back();
                // Params always carry id; for a type outside 1 to 5 nothing else is added and no
                // timestamp is stored, yet the success screen is still pushed.
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", id);
                if (type == 3) {
                    params.put("type", type);
                    params.put("title", "QQ专清");
                    params.put("contentText", "手机已经很干净了");
                    MyKueConfigsKt.getPreferences(Kue.Companion.getKue())
                            .edit()
                            .putLong("time_qq_clean", System.currentTimeMillis())
                            .apply();
                } else if (type == 4) {
                    params.put("type", type);
                    params.put("title", "微信专清");
                    params.put("contentText", "手机已经很干净了");
                    // Posts false on the "update_wechat_clean" bus channel so any observer of that
                    // channel is told WeChat cleaning finished.
                    LiveEventBus.get("update_wechat_clean", Boolean.class)
                            .post(false);
                    MyKueConfigsKt.getPreferences(Kue.Companion.getKue())
                            .edit()
                            .putLong("time_wechat_clean", System.currentTimeMillis())
                            .apply();
                } else if (type == 1) {
                    //图片专清
                    params.put("type", type);
                    params.put("title", "图片专清");
                    params.put("contentText", "手机已经很干净了");
                    // The picture type also stores a count of 1 under "num_picture_clean", written
                    // as a separate edit before the timestamp.
                    MyKueConfigsKt.getPreferences(Kue.Companion.getKue())
                            .edit()
                            .putInt("num_picture_clean", 1)
                            .apply();
                    MyKueConfigsKt.getPreferences(Kue.Companion.getKue())
                            .edit()
                            .putLong("time_picture_clean", System.currentTimeMillis())
                            .apply();
                } else if (type == 2) {
                    //短视频专清
                    params.put("type", type);
                    params.put("title", "短视频专清");
                    params.put("contentText", "手机已经很干净了");
                    MyKueConfigsKt.getPreferences(Kue.Companion.getKue())
                            .edit()
                            .putLong("time_video_clean", System.currentTimeMillis())
                            .apply();
                    // Here the timestamp is written before the bus post, the reverse of the WeChat
                    // branch.
                    LiveEventBus.get("update_video_clean", Boolean.class)
                            .post(false);
                } else if (type == 5) {
                    params.put("type", type);
                    params.put("title", "卸载残留");
                    params.put("contentText", "手机已经很干净了");
                    MyKueConfigsKt.getPreferences(Kue.Companion.getKue())
                            .edit()
                            .putLong("time_uninstall_clean", System.currentTimeMillis())
                            .apply();
                }
                router.push("/module_clean/main/clean_succ", params, true);

            }
        });

        // Only the QQ and WeChat screens report a show event when their view is created.
        if (type == 3) {

            List<String> arrayList = new ArrayList<>();
            arrayList.add("qq_func_menu");
            arrayList.add("ql_qq_show");
            arrayList.add("null");
            arrayList.add("null");
            EventTracker.ActionLogSender.send("user_action", arrayList);
            BigDataReportV2.INSTANCE.report(BigDataReportKey.QL_QQ_EN.getValue(), "qq_s");

        } else if (type == 4) {
            List<String> arrayList = new ArrayList<>();
            arrayList.add("wechat_func_menu");
            arrayList.add("ql_wechat_show");
            arrayList.add("null");
            arrayList.add("null");
            EventTracker.ActionLogSender.send("user_action", arrayList);
            BigDataReportV2.INSTANCE.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "wx_s");
        }

        return rootLayout;
    }
}

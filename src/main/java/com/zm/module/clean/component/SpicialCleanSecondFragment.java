/*
 * Shows a detail list for the picture (1), QQ (3) or WeChat (4) special clean, built from copies
 * of the shared presenter lists. onCreateView reads index, type and id arguments, builds a
 * SpicialCleanSecondLayout, then fills itemList with unchecked copies of that type's items so
 * selection on this screen does not change the shared items. For QQ and WeChat it drops items
 * titled "垃圾文件" and shortens three known titles before handing the list to the layout. The close
 * button pops the screen, reporting an event first for the picture type only.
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
import com.zm.module.clean.presenter.PictureCleanData;
import com.zm.module.clean.presenter.QqCleanData;
import com.zm.module.clean.presenter.WechatCleanData;
import com.zm.module.clean.component.layout.SpicialCleanSecondLayout;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import reporting.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Route path for this detail screen, opened with "index", "type" and "id" arguments.
 */
@Route(path = "/module_clean/main/spicial_clean/details")
public class SpicialCleanSecondFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the per-screen copies passed to the layout; the field keeps the same list object
     * across view rebuilds.
     */
    private List<BaseCleanSpicialItemInfo> itemList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Missing keys read as 0, so an absent "type" leaves itemList empty and the layout gets an
        // empty list.
        int index = getArguments().getInt("index");
        int type = getArguments().getInt("type");
        int id = getArguments().getInt("id");

        SpicialCleanSecondLayout spicialCleanSecondLayout = new SpicialCleanSecondLayout(getActivity(), index,id);
        // A rebuilt view fills the list afresh, not on top of the earlier copies.
        itemList.clear();
        // Picture items are all copied with no filtering or renaming; the loop expects
        // PictureCleanData.items to be non-null.
        if (type == 1) {
            List<BaseCleanSpicialItemInfo> baseCleanSpicialItemInfoList = PictureCleanData.items;
            for (BaseCleanSpicialItemInfo item:baseCleanSpicialItemInfoList) {
                BaseCleanSpicialItemInfo copyItem = BaseCleanSpicialItemInfo.copy(item);
                copyItem.setChecked(false);
                itemList.add(copyItem);
            }
        } else if (type == 3) {
            List<BaseCleanSpicialItemInfo> baseCleanSpicialItemInfoList = QqCleanData.detailItems;
            for (BaseCleanSpicialItemInfo item:baseCleanSpicialItemInfoList) {
                BaseCleanSpicialItemInfo copyItem = BaseCleanSpicialItemInfo.copy(item);
                // Items with this title are skipped before being unchecked, so they never reach
                // the layout.
                if (copyItem.getTitle().equals("垃圾文件")) {
                    continue;
                }
                copyItem.setChecked(false);
                // Shortens three known cache titles by dropping their trailing "缓存"; any other
                // title is kept as is.
                if (copyItem.getTitle().equals("图片缓存")) {
                    copyItem.setTitle("图片");
                } else if (copyItem.getTitle().equals("头像缓存")) {
                    copyItem.setTitle("头像");
                } else if (copyItem.getTitle().equals("短视频缓存")) {
                    copyItem.setTitle("短视频");
                }
                itemList.add(copyItem);
            }
        } else if (type == 4) {
            List<BaseCleanSpicialItemInfo> baseCleanSpicialItemInfoList = WechatCleanData.detailItems;
            for (BaseCleanSpicialItemInfo item:baseCleanSpicialItemInfoList) {
                BaseCleanSpicialItemInfo copyItem = BaseCleanSpicialItemInfo.copy(item);
                if (copyItem.getTitle().equals("垃圾文件")) {
                    continue;
                }
                copyItem.setChecked(false);
                // Same filtering and renaming idea as the QQ branch, with WeChat's own three title
                // pairs.
                if (copyItem.getTitle().equals("缓存表情")) {
                    copyItem.setTitle("表情");
                } else if (copyItem.getTitle().equals("其它缓存")) {
                    copyItem.setTitle("其它");
                } else if (item.getTitle().equals("朋友圈缓存")) {
                    copyItem.setTitle("朋友圈");
                }
                itemList.add(copyItem);
            }
        }
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        // The layout receives the type along with the copies, since QQ and WeChat items come from
        // different sources.
        spicialCleanSecondLayout.setData(type, itemList);
        ViewGroup rootLayout = spicialCleanSecondLayout.getRootView();

        ImageView closeIV = spicialCleanSecondLayout.closeButton;
        if (closeIV != null) {
            closeIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only the picture type reports the return action with value "tp_s"; the QQ
                    // and WeChat screens close without reporting.
                    if (type == 1) {
                        List<String> arrayList = new ArrayList<>();
                        arrayList.add("picture_func_menu");
                        arrayList.add("ql_detail_picture_return");
                        arrayList.add("null");
                        arrayList.add("null");
                        EventTracker.ActionLogSender.send("user_action", arrayList);
                        BigDataReportV2.INSTANCE.report(BigDataReportKey.QL_PIC_EN.getValue(), "tp_s");
                    }
                    router.back();
                }
            });
        }

        return rootLayout;
    }

    @Override
    public void onClick(View v) {
    }
}

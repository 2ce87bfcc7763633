/*
 * Shows the file list for QQ (3) or WeChat (4) special clean, built from unchecked copies of that
 * feature's shared fileItems. onAttach switches the host activity's immersion bar on with true and
 * onDestroyView switches it off with false, so the setting lasts as long as this view.
 * onCreateView clears and refills itemList, passes it to a SpicialCleanThridLayout with the type,
 * and wires the close button to pop the screen.
 */
package com.zm.module.clean.component;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zm.common.BaseActivity;
import com.zm.common.BaseFragment;
import com.zm.module.clean.presenter.QqCleanData;
import com.zm.module.clean.presenter.WechatCleanData;
import com.zm.module.clean.component.layout.SpicialCleanThridLayout;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Route path pushed by SpicialCleanFragment's clean button with index 0 and type 3 or 4.
 */
@Route(path = "/module_clean/main/spicial_clean/details_file")
public class SpicialCleanThridFragment extends BaseFragment {

    /**
     * Copies are unchecked so selection on this screen starts empty and leaves the shared
     * fileItems lists untouched.
     */
    private List<BaseCleanSpicialItemInfo> itemList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a BaseActivity host gets the immersion bar call; other hosts are left as they are.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).initImmersionBar(true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int index = getArguments().getInt("index");
        int type = getArguments().getInt("type");
        // The layout takes only the index; the type reaches it later through setData.
        SpicialCleanThridLayout spicialCleanThridLayout = new SpicialCleanThridLayout(getActivity(), index);
        // A rebuilt view fills the list afresh, not on top of the earlier copies.
        itemList.clear();

        if (type == 3) {
            List<BaseCleanSpicialItemInfo> baseCleanSpicialItemInfoList = QqCleanData.fileItems;
            // A null or empty source leaves itemList empty, and the layout still gets a list
            // rather than null.
            if (baseCleanSpicialItemInfoList != null && baseCleanSpicialItemInfoList.size() > 0) {
                for (BaseCleanSpicialItemInfo item:baseCleanSpicialItemInfoList) {
                    BaseCleanSpicialItemInfo copyItem = BaseCleanSpicialItemInfo.copy(item);
                    copyItem.setChecked(false);
                    itemList.add(copyItem);
                }
            }
        } else if (type == 4) {
            List<BaseCleanSpicialItemInfo> baseCleanSpicialItemInfoList = WechatCleanData.fileItems;
            if (baseCleanSpicialItemInfoList != null && baseCleanSpicialItemInfoList.size() > 0) {
                for (BaseCleanSpicialItemInfo item:baseCleanSpicialItemInfoList) {
                    BaseCleanSpicialItemInfo copyItem = BaseCleanSpicialItemInfo.copy(item);
                    copyItem.setChecked(false);
                    itemList.add(copyItem);
                }
            }
        }

        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        // Must run after itemList is filled, since the layout receives the list that was built
        // above.
        spicialCleanThridLayout.setData(type, itemList);
        ViewGroup rootLayout = spicialCleanThridLayout.getRootView();

        ImageView closeIV = spicialCleanThridLayout.closeButton;
        if (closeIV != null) {
            closeIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    router.back();
                }
            });
        }

        return rootLayout;
    }
    /**
     * Undoes the onAttach call by passing false, but runs on view destruction, not detach, so a
     * later view rebuild has the bar still in its false state.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).initImmersionBar(false);
        }
    }
}

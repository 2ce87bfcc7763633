/*
 * Shows the second-level list for the uninstall-leftover clean (type 5), passing the shared
 * UninstallCleanData.items list to a SpicialCleanSecondListLayout. onCreateView reads index, type
 * and isSelect arguments for the layout, falls back to an empty list for any other type or a null
 * source, and wires the close button to pop the screen.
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
import com.zm.common.BaseFragment;
import com.zm.module.clean.presenter.UninstallCleanData;
import com.zm.module.clean.component.layout.SpicialCleanSecondListLayout;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Route path for this list screen; note its path segment is spelled "special_clean", unlike the
 * other screens' "spicial_clean".
 */
@Route(path = "/module_clean/main/special_clean/details_list")
public class SpicialCleanSecondListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * For type 5 this refers to UninstallCleanData.items itself rather than a copy, so changes the
     * layout makes to the items affect that shared list.
     */
    private List<BaseCleanSpicialItemInfo> itemList ;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Every argument has a default, so a missing key gives index 0, type 0 and isSelect false
        // rather than failing.
        int index = getArguments().getInt("index",0);
        int type = getArguments().getInt("type",0);
        boolean isSelect = getArguments().getBoolean("isSelect",false);
        SpicialCleanSecondListLayout spicialCleanSecondListLayout = new SpicialCleanSecondListLayout(getActivity(), index,type,isSelect);

        if (type == 5) {
            itemList = UninstallCleanData.items;
        }

        // Reached with null when the type is not 5 or the shared list is unset; the layout then
        // receives an empty list.
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        spicialCleanSecondListLayout.setData(itemList);
        ViewGroup rootLayout = spicialCleanSecondListLayout.getRootView();

        // The close button only pops the screen; no event is reported here.
        ImageView closeIV = spicialCleanSecondListLayout.closeButton;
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

    @Override
    public void onClick(View v) {
    }
}

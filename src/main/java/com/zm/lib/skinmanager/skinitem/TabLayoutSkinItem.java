package com.zm.lib.skinmanager.skinitem;

import com.google.android.material.tabs.TabLayout;

/** The skin item of a TabLayout. */
public class TabLayoutSkinItem<T extends TabLayout> extends SkinItem<T> {
    public TabLayoutSkinItem(T view) {
        super(view);
    }
}

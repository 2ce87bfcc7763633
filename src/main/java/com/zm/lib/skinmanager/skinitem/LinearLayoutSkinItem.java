package com.zm.lib.skinmanager.skinitem;

import android.widget.LinearLayout;

/** The skin item of a LinearLayout. */
public class LinearLayoutSkinItem<T extends LinearLayout> extends SkinItem<T> {
    public LinearLayoutSkinItem(T view) {
        super(view);
    }
}

package com.zm.lib.skinmanager.skinitem;

import android.widget.RelativeLayout;

/** The skin item of a RelativeLayout. */
public class RelativeLayoutSkinItem<T extends RelativeLayout> extends SkinItem<T> {
    public RelativeLayoutSkinItem(T view) {
        super(view);
    }
}

package com.zm.lib.skinmanager.skinitem;

import android.widget.FrameLayout;

/** The skin item of a FrameLayout. */
public class FrameLayoutSkinItem<T extends FrameLayout> extends SkinItem<T> {
    public FrameLayoutSkinItem(T view) {
        super(view);
    }
}

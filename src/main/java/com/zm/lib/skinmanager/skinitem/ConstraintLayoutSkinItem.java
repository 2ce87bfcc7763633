package com.zm.lib.skinmanager.skinitem;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The skin item of a ConstraintLayout. */
public class ConstraintLayoutSkinItem<T extends ConstraintLayout> extends SkinItem<T> {
    public ConstraintLayoutSkinItem(T view) {
        super(view);
    }
}

package com.zm.lib.skinmanager.skinitem;

import android.widget.TextView;

/** The skin item of a TextView. */
public class TextViewSkinItem<T extends TextView> extends SkinItem<T> {
    public TextViewSkinItem(T view) {
        super(view);
    }
}

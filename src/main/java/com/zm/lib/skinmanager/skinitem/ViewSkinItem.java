package com.zm.lib.skinmanager.skinitem;

import android.view.View;

/** The skin item of a View. */
public class ViewSkinItem<T extends View> extends SkinItem<T> {
    public ViewSkinItem(T view) {
        super(view);
    }
}

package com.zm.lib.skinmanager.skinitem;

import android.widget.ImageView;

/** The skin item of a ImageView. */
public class ImageViewSkinItem<T extends ImageView> extends SkinItem<T> {
    public ImageViewSkinItem(T view) {
        super(view);
    }
}

package com.zm.lib.skinmanager.skinitem;

import android.view.View;

/**
 * A view whose look follows the skin; the item keeps the view it was made for.
 */
public class SkinItem<T extends View> {
    protected final T view;

    public SkinItem(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }
}

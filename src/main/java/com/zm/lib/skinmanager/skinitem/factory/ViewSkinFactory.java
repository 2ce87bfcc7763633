/*
 * Wraps a view named exactly View in a ViewSkinItem with no cast, since any view qualifies; other
 * names return null.
 */
package com.zm.lib.skinmanager.skinitem.factory;

import android.view.View;

import androidx.annotation.Nullable;

import com.zm.lib.skinmanager.skinitem.SkinItem;
import com.zm.lib.skinmanager.skinitem.ViewSkinItem;

public class ViewSkinFactory implements SkinItemFactory {
    @Nullable
    @Override
    public SkinItem<View> create(String viewName, View view) {
        if ("View".equals(viewName)) {
            return new ViewSkinItem<>(view);
        }
        return null;
    }
}

/*
 * Wraps a view named exactly FrameLayout in a FrameLayoutSkinItem by casting it; other names
 * return null, and a matching name on a view that is not a FrameLayout throws ClassCastException.
 */
package com.zm.lib.skinmanager.skinitem.factory;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zm.lib.skinmanager.skinitem.FrameLayoutSkinItem;
import com.zm.lib.skinmanager.skinitem.SkinItem;

public class FrameLayoutSkinFactory implements SkinItemFactory {
    @Nullable
    @Override
    public SkinItem create(String viewName, View view) {
        if ("FrameLayout".equals(viewName)) {
            return new FrameLayoutSkinItem<FrameLayout>((FrameLayout) view);
        }
        return null;
    }
}

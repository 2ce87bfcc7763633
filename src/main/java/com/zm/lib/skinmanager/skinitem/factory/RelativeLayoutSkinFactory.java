/*
 * Wraps a view named exactly RelativeLayout in a RelativeLayoutSkinItem; the view must then really
 * be a RelativeLayout or the cast throws, and other names return null.
 */
package com.zm.lib.skinmanager.skinitem.factory;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zm.lib.skinmanager.skinitem.RelativeLayoutSkinItem;
import com.zm.lib.skinmanager.skinitem.SkinItem;

public class RelativeLayoutSkinFactory implements SkinItemFactory {
    @Nullable
    @Override
    public SkinItem<RelativeLayout> create(String viewName, View view) {
        if ("RelativeLayout".equals(viewName)) {
            return new RelativeLayoutSkinItem<RelativeLayout>((RelativeLayout) view);
        }
        return null;
    }
}

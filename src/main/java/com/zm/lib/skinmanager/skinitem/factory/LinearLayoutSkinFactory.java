/*
 * Wraps a view named exactly LinearLayout in a LinearLayoutSkinItem; the view must then really be
 * a LinearLayout or the cast throws, and other names return null.
 */
package com.zm.lib.skinmanager.skinitem.factory;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zm.lib.skinmanager.skinitem.LinearLayoutSkinItem;
import com.zm.lib.skinmanager.skinitem.SkinItem;

public class LinearLayoutSkinFactory implements SkinItemFactory {
    @Nullable
    @Override
    public SkinItem<LinearLayout> create(String viewName, View view) {
        if ("LinearLayout".equals(viewName)) {
            return new LinearLayoutSkinItem<LinearLayout>((LinearLayout) view);
        }
        return null;
    }
}

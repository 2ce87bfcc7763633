/*
 * Turns a view whose name is exactly the fully qualified ConstraintLayout class into a
 * ConstraintLayoutSkinItem wrapping it; any other name, including the short name, returns null.
 */
package com.zm.lib.skinmanager.skinitem.factory;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zm.lib.skinmanager.skinitem.ConstraintLayoutSkinItem;
import com.zm.lib.skinmanager.skinitem.SkinItem;

public class ConstraintLayoutSkinFactory implements SkinItemFactory {
    @Nullable
    @Override
    public SkinItem create(String viewName, View view) {
        if ("androidx.constraintlayout.widget.ConstraintLayout".equals(viewName)) {
            return new ConstraintLayoutSkinItem<ConstraintLayout>((ConstraintLayout) view);
        }
        return null;
    }
}

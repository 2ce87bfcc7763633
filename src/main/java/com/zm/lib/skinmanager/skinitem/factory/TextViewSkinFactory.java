/*
 * Wraps a view named exactly TextView in a TextViewSkinItem; views registered under any other
 * name, even TextView subclasses, are not matched and return null.
 */
package com.zm.lib.skinmanager.skinitem.factory;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zm.lib.skinmanager.skinitem.SkinItem;
import com.zm.lib.skinmanager.skinitem.TextViewSkinItem;

public class TextViewSkinFactory implements SkinItemFactory {

    @Nullable
    @Override
    public SkinItem<TextView> create(String viewName, View view) {
        if ("TextView".equals(viewName)) {
            return new TextViewSkinItem<TextView>((TextView) view);
        }
        return null;
    }
}

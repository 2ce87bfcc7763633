/*
 * Wraps a view named by the full Material TabLayout class name in a TabLayoutSkinItem; the short
 * name TabLayout does not match, and every other name returns null.
 */
package com.zm.lib.skinmanager.skinitem.factory;

import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.zm.lib.skinmanager.skinitem.SkinItem;
import com.zm.lib.skinmanager.skinitem.TabLayoutSkinItem;

public class TabLayoutSkinFactory implements SkinItemFactory {
    @Nullable
    @Override
    public SkinItem<TabLayout> create(String viewName, View view) {
        if ("com.google.android.material.tabs.TabLayout".equals(viewName)) {
            return new TabLayoutSkinItem<TabLayout>((TabLayout) view);
        }
        return null;
    }
}

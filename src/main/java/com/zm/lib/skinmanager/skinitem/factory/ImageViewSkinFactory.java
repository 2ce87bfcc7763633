/*
 * Wraps a view named exactly ImageView in an ImageViewSkinItem; the name is matched
 * case-sensitively and without a package, and any other name returns null.
 */
package com.zm.lib.skinmanager.skinitem.factory;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zm.lib.skinmanager.skinitem.ImageViewSkinItem;
import com.zm.lib.skinmanager.skinitem.SkinItem;

public class ImageViewSkinFactory implements SkinItemFactory {

    @Nullable
    @Override
    public SkinItem<ImageView> create(String viewName, View view) {
        if ("ImageView".equals(viewName)) {
            return new ImageViewSkinItem<ImageView>((ImageView) view);
        }
        return null;
    }
}

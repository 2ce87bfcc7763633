package com.zm.lib.skinmanager.skinitem.factory;

import android.view.View;

import androidx.annotation.Nullable;

import com.zm.lib.skinmanager.skinitem.SkinItem;

/**
 * Makes the skin item of a view from the name its layout gives it; null when the factory does not
 * handle that name.
 */
public interface SkinItemFactory {
    @Nullable
    SkinItem<?> create(String viewName, View view);
}

/*
 * Click listener that does nothing; the fragment sets it on its root view.
 */
package com.zm.module.clean.component

import android.view.View

/**
 * 空点击事件处理器，用于拦截点击事件（防止穿透）
 */
internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // 空实现，仅消耗点击事件，防止事件穿透
    }
}

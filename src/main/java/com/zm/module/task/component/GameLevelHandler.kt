/*
 * Bridge handler that stores the parsed JSON payload in WVJBWebViewHelper.levelJson and passes its
 * integer "level" to the view model's updateLevel.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class GameLevelHandler(
    private val viewModel: Lazy<GameViewModel>,
    // metadata of the delegated view model property
    private val viewModelProperty: KProperty<*>
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            // levelJson is assigned before "level" is read, so a payload without a valid level
            // still replaces the shared value before "0" is returned.
            WVJBWebViewHelper.levelJson = JSONObject(obj?.toString() ?: "")
            viewModel.value.updateLevel(WVJBWebViewHelper.levelJson.getInt("level"))
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }
}

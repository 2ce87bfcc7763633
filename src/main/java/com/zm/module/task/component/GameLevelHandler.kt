package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class GameLevelHandler(
    private val viewModel: Lazy<GameViewModel>,
    // metadata of the delegated view model property
    private val viewModelProperty: KProperty<*>
) : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            WVJBWebX5ViewHelper.levelParams = params
            viewModel.value.updateLevel(WVJBWebX5ViewHelper.levelParams.getInt("level"))
            wvjbResponseCallback.a("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.a("0")
        }
    }
}

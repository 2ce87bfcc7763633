package com.zm.module.task.component

import androidx.fragment.app.Fragment
import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import wendu.webviewjavascriptbridge.WVJBWebView

internal class GameActionHandler(
    private val fragment: Fragment,
    private val viewModel: Lazy<GameViewModel>,
    // metadata of the delegated view model property
    private val viewModelProperty: KProperty<*>,
    private val view: WVJBWebView
) : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        try {
            WVJBWebX5ViewHelper.handleGameAction(fragment, obj!!.toString(), viewModel.value, wvjbResponseCallback, view)
            wvjbResponseCallback.a("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.a("0")
        }
    }
}

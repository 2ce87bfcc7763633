/*
 * Bridge handler that hands the payload text and the lazily resolved view model to
 * WVJBWebViewHelper.handleGameAction, then answers "1", or "0" if anything throws.
 */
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
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            // The same callback goes to the helper and is then answered again with "1" below, and
            // a null payload throws at !! and yields "0".
            WVJBWebViewHelper.handleGameAction(fragment, obj!!.toString(), viewModel.value, wvjbResponseCallback, view)
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }
}

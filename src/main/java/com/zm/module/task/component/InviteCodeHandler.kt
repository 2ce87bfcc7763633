/*
 * Bridge handler that submits the invite code through the view model when Constants.INVITE_CODE is
 * non-empty, and otherwise shows a toast saying the code is empty.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import com.zm.module.task.viewmodel.GameViewModel
import configs.Constants
import kotlin.reflect.KProperty
import wendu.webviewjavascriptbridge.WVJBWebView

internal class InviteCodeHandler(
    private val viewModel: Lazy<GameViewModel>,
    // metadata of the delegated view model property
    private val viewModelProperty: KProperty<*>
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        // With no current activity nothing runs and the callback is never answered, and both
        // branches below answer "1".
        Router.currentActivity()?.let {
            if (Constants.INVITE_CODE.isNotEmpty()) {
                viewModel.value.submitInviteCode()
                wvjbResponseCallback.onResult("1")
            } else {
                ToastUtils.show("用户邀请码为空")
                wvjbResponseCallback.onResult("1")
            }
        }
    }
}

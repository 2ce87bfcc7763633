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
) : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        Router.currentActivity()?.let {
            if (Constants.inviteCode().isNotEmpty()) {
                viewModel.value.submitInviteCode()
                wvjbResponseCallback.a("1")
            } else {
                ToastUtils.show("用户邀请码为空")
                wvjbResponseCallback.a("1")
            }
        }
    }
}

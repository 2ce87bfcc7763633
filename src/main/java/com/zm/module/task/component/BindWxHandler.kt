package com.zm.module.task.component

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zm.common.BaseApplication
import com.zm.libSettings.LibSettingsConfig
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The page's "bind WeChat": asks the WeChat app to sign the user in for the bind. Answers "1" when
 * WeChat took the request, "0" when it could not (no WeChat on the phone).
 */
internal object BindWxHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        val api = WXAPIFactory.createWXAPI(BaseApplication.app, LibSettingsConfig.WECHAT_APP_ID, true)
        val request = SendAuth.Req()
        request.scope = "snsapi_userinfo"
        request.state = "bind_wx"
        callback.onResult(if (api.isWXAppInstalled && api.sendReq(request)) "1" else "0")
    }
}

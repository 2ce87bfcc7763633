package com.zm.module.task.component

import androidx.fragment.app.Fragment
import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class GameLevelHandler2(
  private val viewModel: Lazy<GameViewModel>,
  private val property: KProperty<*>,
  private val fragment: Fragment,
  private val webView: WVJBWebView
) : WVJBWebView.k<Any, Any> {
  override fun a(data: Any, callback: WVJBWebView.n<Any>) {
    try {
      val helper = WVJBWebX5ViewHelper
      // If parsing throws, the payload from the previous call is kept and "0" is replied.
      helper.setPayload(helper, JSONObject(data.toString()))

      // The isSuccess key is required, and level is required when it is true. A missing key throws
      // and replies "0".
      if (helper.payload(helper).getBoolean("isSuccess")) {
        viewModel.value.updateLevel(helper.payload(helper).getInt("level"))
      } else {
        helper.showGameLevelDialog(helper, fragment, null, viewModel.value, webView)
      }

      callback.a("1")
    } catch (e: Throwable) {
      callback.a("0")
    }
  }
}

/*
 * Handles a game-result message from the page. It parses the payload into the shared
 * WVJBWebViewHelper.params, then either passes the level to the view model or shows the coin
 * dialog. It replies "1", or "0" on any failure.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class GameResultHandler(
  private val viewModel: Lazy<GameViewModel>,
  private val property: KProperty<*>,
  private val fragment: Fragment,
  private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
  override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
    try {
      WVJBWebViewHelper.params = JSONObject(data.toString())

      // A missing "isSuccess" or "level" key makes the getter throw, so the page gets "0".
      if (WVJBWebViewHelper.params.getBoolean("isSuccess")) {
        viewModel.value.updateLevel(WVJBWebViewHelper.params.getInt("level"))
      } else {
        WVJBWebViewHelper.showCoinDialog(fragment, null, viewModel.value, webView)
      }

      callback.onResult("1")
    } catch (e: Throwable) {
      callback.onResult("0")
    }
  }
}

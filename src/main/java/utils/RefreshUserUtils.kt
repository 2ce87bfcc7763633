/*
 * Decides whether the user's session is usable and tries to restore it. Without a udi it fetches
 * one, then checks login on a background thread or refreshes the token. With an invalid token it
 * refreshes the token. isTokenError applies the same tests plus a network check, without acting on
 * them.
 */
package utils

import android.content.Context
import android.os.AsyncTask
import app.device.DeviceReporter
import com.cp.sdk.common.utils.NetWorkTypeHelper
import com.zm.common.BaseApplication
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import com.zm.libSettings.R
import configs.Constants
import configs.DeviceIdHelper
import livedata.TokenLiveData
import service.IMineService

object RefreshUserUtils {

    /**
     * 获取相关参数
     */
    fun getUserTokenInfo(context: Context, failCallback: ()-> Unit = {},successCallBack: () -> Unit = {}){
        // With an empty udi, it fetches one and acts only in the callback once the fetch reports
        // back.
        if (Constants.appSettings.udi().isEmpty()) {
            DeviceReporter.fetchUdi(object : DeviceReporter.UdiCallback {
                override fun onUDIReceive() {
                    // A udi that is still empty after the fetch is treated as a network failure.
                    if (Constants.appSettings.udi().isEmpty()) {
                        failCallback.invoke()
                        ToastUtils.show(
                                context.getString(R.string.tip_net_error))
                    } else {
                        //调起登录
                        if (DeviceIdHelper.getUserId(BaseApplication.app).isEmpty()) {
                            // The login check runs on the shared AsyncTask pool, so these
                            // callbacks and the toast run off the main thread.
                            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                                if ((Router.getService("/mine/service") as IMineService).isLoggedIn()) {
                                    successCallBack()
                                } else {
                                    //登录失败
                                    failCallback.invoke()
                                    ToastUtils.show("亲，网络连接好像有异常，请检查！")
                                }
                            }
                        } else {
                            TokenLiveData.refresh()
                        }
                    }
                }
            })
        } else if (Constants.appSettings.udi().isNotEmpty() && !Constants.appSettings.isTokenValid()) {
            // The token-refresh paths here call neither callback.
            TokenLiveData.refresh()
        } else {
            successCallBack()
        }
    }

    /**
     * 判断是否是有错误
     */
    fun isTokenError(context: Context): Boolean{
        var isError = false
        val netWorkTypeHelper = NetWorkTypeHelper.getInstance(context)
        // Checked in order: network type 0, then an empty udi, then an invalid token; any one of
        // them makes the result an error.
        if (netWorkTypeHelper.getNetworkType() == 0) {
            isError = true
        } else if (Constants.appSettings.udi().isEmpty()) {
            isError = true
        } else if (Constants.appSettings.udi().isNotEmpty() && !Constants.appSettings.isTokenValid()) {
            isError = true
        }
        return isError
    }
}

package livedata

import androidx.lifecycle.MutableLiveData

/** The result of binding WeChat to the user: errorCode 0 with the WeChat head image, else the error message. */
data class WxBindState(val errorCode: Int, val head_img: String? = null, val errorMessage: String? = null)

/** The last WeChat bind result. */
object WxBindStateLiveData : MutableLiveData<WxBindState>()

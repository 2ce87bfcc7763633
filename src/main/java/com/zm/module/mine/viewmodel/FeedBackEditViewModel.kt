package com.zm.module.mine.viewmodel

import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lzy.imagepicker.bean.ImageItem
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.http
import configs.responseCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import java.io.File
import java.io.IOException

/** What the feedback page does next: 1 = show the uploaded picture (imgpath) and keep its address (imgUrl); 2 = leave. */
data class FeedBackEditEntity(val action: Int, val imgpath: String = "", val imgUrl: String = "")

/** Sends the user's feedback, and the picture that goes with it, to the back end. */
class FeedBackEditViewModel : ViewModel() {
    private val editData = MutableLiveData<FeedBackEditEntity>()

    fun feedBackEditData(): LiveData<FeedBackEditEntity> = editData

    /** Uploads the picked picture; the back end answers the address it keeps it under. */
    fun uploadImage(item: ImageItem) {
        viewModelScope.launch(Dispatchers.IO) {
            val file = File(item.path)
            val bytes = try {
                file.readBytes()
            } catch (e: IOException) {
                Timber.tag("FeedBack").e(e)
                return@launch
            }
            val response = Kue.kue.http.request {
                url = "/feedback/upload_image"
                synch = true
                data = mapOf("name" to file.name, "image" to Base64.encodeToString(bytes, Base64.NO_WRAP))
            }
            if (response != null && responseCode(response) == 0) {
                val imgUrl = JSONObject(response.body() ?: "{}").getJSONObject("data").getString("url")
                editData.postValue(FeedBackEditEntity(1, item.path, imgUrl))
            } else {
                ToastUtils.show(NET_ERROR)
            }
        }
    }

    /** Sends the feedback; once the back end keeps it, the page is left. */
    fun submit(content: String, contact: String, imageUrl: String) {
        Kue.kue.http.request {
            url = "/feedback/submit"
            data = mapOf("content" to content, "contact" to contact, "image" to imageUrl)
            onSuccess { response ->
                if (responseCode(response) == 0) editData.postValue(FeedBackEditEntity(2)) else ToastUtils.show(NET_ERROR)
            }
            onError { ToastUtils.show(NET_ERROR) }
        }
    }

    private companion object {
        const val NET_ERROR = "亲，网络连接好像有异常，请检查！"
    }
}

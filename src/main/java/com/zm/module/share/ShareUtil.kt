package com.zm.module.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zm.common.BaseApplication
import com.zm.libSettings.LibSettingsConfig
import timber.log.Timber
import java.io.InputStream
import java.net.URL
import kotlin.concurrent.thread

/** Sharing to WeChat (through the WeChat SDK, with the build's app id) and saving pictures. */
object ShareUtil {
    /** Side of the square thumbnail sent with a shared page, in pixels. */
    private const val THUMB_SIZE = 120

    /** Opens the picture (or any file) at [url] for reading. */
    fun openStream(url: String): InputStream = URL(url).openStream()

    /** Sends the web page [url] to a WeChat chat with its [title], [summary] and the picture at [imgUrl] as thumbnail. */
    fun shareUrl(url: String, title: String, summary: String, imgUrl: String) {
        thread {
            val message = WXMediaMessage(WXWebpageObject(url))
            message.title = title
            message.description = summary
            if (imgUrl.isNotEmpty()) {
                try {
                    val picture = openStream(imgUrl).use { BitmapFactory.decodeStream(it) }
                    val scale = THUMB_SIZE.toFloat() / minOf(picture.width, picture.height)
                    val thumb = Bitmap.createScaledBitmap(picture, (picture.width * scale).toInt().coerceAtLeast(1),
                        (picture.height * scale).toInt().coerceAtLeast(1), true)
                    message.thumbData = ImageCompressor.compressToJpeg(thumb, true)
                } catch (e: Exception) {
                    Timber.tag("ShareUtil").e(e)
                }
            }
            val request = SendMessageToWX.Req()
            request.transaction = "webpage" + System.currentTimeMillis()
            request.message = message
            request.scene = SendMessageToWX.Req.WXSceneSession
            WXAPIFactory.createWXAPI(BaseApplication.app, LibSettingsConfig.WECHAT_APP_ID, true).sendReq(request)
        }
    }

    /** The name the task page's bridge uses for [shareUrl]. */
    fun share(url: String, title: String, summary: String, imgUrl: String) = shareUrl(url, title, summary, imgUrl)

    /** Saves [bitmap] into the device's pictures. */
    fun savePicture(bitmap: Bitmap) {
        MediaStore.Images.Media.insertImage(BaseApplication.app.contentResolver, bitmap,
            "share_" + System.currentTimeMillis(), null)
    }
}

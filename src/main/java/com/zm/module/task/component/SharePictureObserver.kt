/*
 * Builds an invitation poster bitmap each time a ShareQrcodeEntity is emitted and hands it to
 * ShareUtil.savePicture. onChanged launches a coroutine that downloads the background and logo
 * images and inflates a layout that is never attached to a window. It sizes the layout to the
 * screen, fills in the invite code text, and draws a QR code for the domain's stepByDay link with
 * the scaled logo over its centre. The container is then drawn into a screen-sized bitmap.
 * Failures are logged and nothing is saved; the web view is read only to check it is still
 * attached.
 */
package com.zm.module.task.component

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.zm.common.BaseApplication
import com.zm.common.util.ScreenUtils
import com.zm.module.share.ShareUtil
import com.zm.module.task.R
import com.zm.module.task.data.ShareQrcodeEntity

import configs.Constants

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Draws an invitation poster off screen from the emitted entity and passes the result to
 * ShareUtil.savePicture.
 */
internal class SharePictureObserver(private val webView: WVJBWebView) : Observer<ShareQrcodeEntity> {
    @SuppressLint("InflateParams")
    override fun onChanged(entity: ShareQrcodeEntity?) {
        // With no dispatcher given, launch runs on Dispatchers.Default, so the downloads,
        // inflation, drawing and pixel loops all stay off the main thread.
        GlobalScope.launch {
            try {
                //获取background图
                val inBitmap = ShareUtil.openStream(entity!!.bg_img).readBytes()
                val bitmap = BitmapFactory.decodeByteArray(inBitmap, 0, inBitmap.size)

                val logoInBitmap = ShareUtil.openStream(entity.logo_img).readBytes()
                // If the bytes are not a decodable image, logoInBm is null and reading its width
                // later throws. Only WriterException is caught around that code, so the inner
                // catch logs the error and nothing is saved.
                val logoInBm = BitmapFactory.decodeByteArray(logoInBitmap, 0, logoInBitmap.size)

                val application = BaseApplication.app
                val domain = entity.domain
                // Stays null unless the capture bitmap is created, and the save step checks for
                // that.
                var longCapture: Bitmap? = null
                try {
                    // 1)生成layout容器
                    //使用此布局作为容器承载二维码和邀请码
                    val container = LayoutInflater.from(application).inflate(R.layout.layout_container, null) as FrameLayout
                    // Plain pixel counts are passed as measure specs; with no mode bits set they
                    // read as UNSPECIFIED with that size. layout then sets the full-screen bounds
                    // that draw uses.
                    container.measure(ScreenUtils.screenWidth, ScreenUtils.screenHeight)
                    container.layout(0, 0, ScreenUtils.screenWidth, ScreenUtils.screenHeight)
                    //添加背景图
                    // The downloaded background fills the container, behind the invite code and QR
                    // views.
                    container.background = BitmapDrawable(application.resources, bitmap)
                    //显示邀请码
                    val invitationCode = container.findViewById<TextView>(R.id.invitation_code)
                    invitationCode.text = application.resources.getString(R.string.mine_invite_code, Constants.INVITE_CODE)
                    //获取二维码bitmap

                    val inviteCode = Constants.INVITE_CODE
                    val channelCode = Constants.channel
                    val concat = "$domain/stepByDay?invitationCode=$inviteCode&channelCode=$channelCode"
                    // For example, if dpToPx returns 600 here, the QR bitmap is 600 by 600 pixels.
                    val width = ScreenUtils.dpToPx(200.0f)
                    val height = ScreenUtils.dpToPx(200.0f)
                    var qrCodeBitmap: Bitmap? = null
                    try {
                        //二维码中间logo的半宽
                        val widthLogo = width / 8
                        val hints = HashMap<EncodeHintType, Any>()
                        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
                        // Level H keeps the most redundancy zxing offers, so the code can still be
                        // read with its centre covered by the logo.
                        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                        // Margin 0 leaves no quiet zone, so the modules reach the bitmap edges.
                        hints[EncodeHintType.MARGIN] = 0
                        val bitMatrix = QRCodeWriter()
                                .encode(concat, BarcodeFormat.QR_CODE, width, height, hints)
                        // 二维码中心X
                        val m = bitMatrix.width / 2
                        // 二维码中心Y
                        val n = bitMatrix.height / 2
                        //将logo缩放到二维码中间区域的大小
                        val matrix = Matrix()
                        // The scale maps the logo to 2 * widthLogo on each axis; a 300 px logo
                        // with widthLogo 75 gets 0.5, giving 150 px.
                        val sx = 2 * widthLogo.toFloat() / logoInBm.width
                        val sy = 2 * widthLogo.toFloat() / logoInBm.height
                        matrix.setScale(sx, sy)
                        // 创建伸缩后的LOGO图像
                        val logoBitmap = Bitmap.createBitmap(logoInBm, 0, 0, logoInBm.width, logoInBm.height, matrix, false)

                        // 二维码像素数组
                        val pix = IntArray(width * height)

                        for (y in 0 until height) {
                            for (x in 0 until width) {
                                // The bounds are strict, so the logo is sampled from 1 to 2 *
                                // widthLogo - 1 on each axis. The logo replaces the QR modules
                                // inside that square.
                                // 如果当前位置在LOGO区域内，取LOGO的像素
                                if (x > m - widthLogo && x < m + widthLogo && y > n - widthLogo && y < n + widthLogo) {
                                    // With m = 300 and widthLogo = 75, x runs from 226 to 374 and
                                    // samples logo column x - 225, that is 1 to 149.
                                    pix[y * width + x] = logoBitmap.getPixel(x - m + widthLogo, y - n + widthLogo)
                                } else if (bitMatrix.get(x, y)) {
                                    // In ARGB, -0x1000000 is opaque black for set modules and -0x1
                                    // is opaque white for the rest.
                                    pix[y * width + x] = -0x1000000
                                } else {
                                    pix[y * width + x] = -0x1
                                }
                            }
                        }
                        // 创建一个二维码BMP
                        qrCodeBitmap = Bitmap.createBitmap(pix, 0, width, width, height, Bitmap.Config.ARGB_8888)
                    } catch (e: WriterException) {
                        // On an encoding error qrCodeBitmap stays null, the image view is cleared,
                        // and the poster is still drawn without a QR code.
                        e.printStackTrace()
                    }
                    container.findViewById<ImageView>(R.id.img_QRCode).setImageBitmap(qrCodeBitmap)
                    //2）生成截图
                    // The capture matches the size the container was laid out to, so draw fills it
                    // exactly.
                    longCapture = Bitmap.createBitmap(
                            ScreenUtils.screenWidth, ScreenUtils.screenHeight,// 宽和高
                            Bitmap.Config.ARGB_8888)
                    val canvas2 = Canvas(longCapture)
                    // Adds bitmap filtering and anti-aliasing to every draw on this canvas; 0
                    // means no paint flags are cleared.
                    canvas2.drawFilter = PaintFlagsDrawFilter(
                            0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
                    container.draw(canvas2)
                } catch (e: Exception) {
                    // The error is only logged, and control falls through to the save check below.
                    Timber.tag("WXInvitation").e(e)
                }
                // Saves only while the web view is still on screen, because this job may finish
                // after the page has closed.
                // 页面仍在窗口上时交给 ShareUtil 处理生成的图片
                if (webView.isAttachedToWindow && longCapture != null) {
                    ShareUtil.savePicture(longCapture)
                }
            } catch (e: Throwable) {
                // Also catches download failures.
                Timber.e("Create SharePicture fail:${e.message}")
            }
        }
    }
}

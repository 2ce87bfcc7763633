package com.zm.module.task.component

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.zm.common.router.Router
import com.zm.common.util.ScreenUtils
import com.zm.module.share.ShareUntil
import com.zm.module.task.R
import com.zm.module.task.data.ShareQrcodeEntity
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import wendu.WVJBWebView

/**
 * Draws an invitation poster off screen from the emitted entity and passes the result to
 * ShareUntil.saveBitmap.
 */
internal class SharePictureObserver(
    private val webView: WVJBWebView,
) : Observer<ShareQrcodeEntity>{
    override fun onChanged(data: ShareQrcodeEntity) {
        // Runs in GlobalScope, so the work is not cancelled with the observer's owner; the
        // attached-window check below is the only gate on saving.
        GlobalScope.launch {
            try {
                val bgImage = data.bg_img
                val bgBuffer = ShareUntil.download(bgImage).readBytes()
                // An undecodable image makes decodeByteArray return null, which fails the non-null
                // Bitmap declaration and ends in the outer catch, so no poster is produced.
                val bgBitmap: Bitmap = BitmapFactory.decodeByteArray(bgBuffer, 0, bgBuffer.size)
                val logoImage = data.logo_img
                val logoBuffer = ShareUntil.download(logoImage).readBytes()
                val logoBitmap: Bitmap = BitmapFactory.decodeByteArray(logoBuffer, 0, logoBuffer.size)
                val domain = data.domain // 获取域名
                val context = Router.instance.context()
                var bitmap: Bitmap? = null
                // Failures in this block are only logged and leave bitmap null, so nothing is
                // saved.
                try {
                    // 1)生成layout容器
                    val container: FrameLayout =
                        LayoutInflater.from(context).inflate(R.layout.layout_container, null) as FrameLayout
                    val size = ScreenUtils.instance
                    container.measure(size.width(), size.height())
                    // Laid out at full screen size before drawing; without a layout pass the
                    // container has no bounds and draws nothing into the snapshot.
                    container.layout(0, 0, size.width(), size.height())
                    //添加背景图
                    container.background = BitmapDrawable(context!!.resources, bgBitmap)

                    //添加邀请码
                    val invitationCode = container.findViewById<View>(R.id.invitation_code) as TextView
                    invitationCode.text = context!!.resources.getString(R.string.mine_invite_code, Constants.INVITE_CODE)
                    //生成二维码并添加
                    var url = domain + "/stepByDay?invitationCode=${Constants.INVITE_CODE}&channelCode=${Constants.CHANNEL_CODE}"
                    val width = ScreenUtils.instance.dpToPx(200f)
                    val height = ScreenUtils.instance.dpToPx(200f)
                    //生成带LOGO的二维码
                    val qrBitmap = try {
                        val QR_WIDTH = width
                        val QR_HEIGHT = height
                        // With a 600 px code, QRCODE_SIZE is 75, so the logo covers a 150 x 150 px
                        // centre square, one sixteenth of the code's area.
                        val QRCODE_SIZE = width / 8
                        // 在二维码中间加LOGO图片
                        val hst = HashMap<EncodeHintType, Any>()
                        hst[EncodeHintType.CHARACTER_SET] = "utf-8"
                        // The highest error correction level keeps the code scannable with its
                        // centre hidden under the logo.
                        hst[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                        hst[EncodeHintType.MARGIN] = 0
                        val matrix = com.google.zxing.o.b_2()
                            .b(
                                url,
                                BarcodeFormat.QR_CODE,
                                QR_WIDTH,
                                QR_HEIGHT,
                                hst
                            )
                        // 二维码宽度
                        val bmpWidth = matrix.n()
                        // 二维码高度
                        val bmpHeight = matrix.j()
                        // 二维码中心X
                        val left = (bmpWidth / 2f).toInt()
                        // 二维码中心Y
                        val top = (bmpHeight / 2f).toInt()
                        // LOGO伸缩
                        val matrix2 = Matrix()
                        // Scales the logo to 2 * QRCODE_SIZE per side, the size of the square the
                        // loop below replaces.
                        matrix2.setScale(2f * QRCODE_SIZE / logoBitmap.width, 2f * QRCODE_SIZE / logoBitmap.height)
                        // 创建伸缩后的LOGO图像
                        val newImage =
                            Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.width, logoBitmap.height, matrix2, false)
                        // 二维码像素数组
                        val pixel = IntArray(QR_WIDTH * QR_HEIGHT)
                        // 遍历
                        for (y in 0 until QR_HEIGHT) for (x in 0 until QR_WIDTH) {
                            // 如果当前位置在LOGO区域内，取LOGO的像素
                            val color =
                                if (x > left - QRCODE_SIZE && x < left + QRCODE_SIZE && y > top - QRCODE_SIZE && y < top + QRCODE_SIZE) {
                                    // Strict bounds keep the offset within 1 to 2 * QRCODE_SIZE -
                                    // 1, inside the scaled logo. The values -0x1000000 and -0x1
                                    // below are opaque black and opaque white in ARGB.
                                    newImage.getPixel(x - left + QRCODE_SIZE, y - top + QRCODE_SIZE)
                                } else {
                                    // 否则按二维码矩阵取黑色或白色
                                    if (matrix[x, y]) -0x1000000 else -0x1
                                }
                            // Row-major order: pixel (x, y) sits at y * QR_WIDTH + x, matching the
                            // stride QR_WIDTH that createBitmap reads with.
                            pixel[y * QR_WIDTH + x] = color
                        }
                        // 创建一个二维码BMP
                        val qrcodeBitmap: Bitmap
                        qrcodeBitmap =
                            Bitmap.createBitmap(pixel, 0, QR_WIDTH, QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888)
                        qrcodeBitmap // 返回二维码BMP
                    } catch (ex: WriterException) {
                        ex.printStackTrace()
                        // A failed encode leaves the image view empty, but the poster is still
                        // drawn and saved.
                        null
                    }
                    val QRCode = container.findViewById<View>(R.id.img_QRCode) as ImageView
                    QRCode.setImageBitmap(qrBitmap)
                    //2）生成截图
                    bitmap = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888)

                    val c = Canvas(bitmap)
                    // Bitmap filtering smooths the scaled background and QR images as they are
                    // drawn onto the canvas.
                    c.drawFilter = PaintFlagsDrawFilter( // 抗锯齿
                        0,
                        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                    )
                    container.draw(c)
                } catch (e: Exception) {
                    Timber.tag("WXInvitation").e(e)
                }
                // 页面仍在窗口上时交给 ShareUntil 处理生成的图片
                if (webView.isAttachedToWindow && bitmap != null) {
                    ShareUntil.saveBitmap(bitmap)
                }
            } catch (e: Throwable) {
                // Also catches download failures and the decode failures described above.
                Timber.b("Create SharePicture fail:${e}.message")
            }
        }
    }
}

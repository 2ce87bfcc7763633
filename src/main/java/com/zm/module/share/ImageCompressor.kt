/*
 * Crops the top-left square of a bitmap, with a side equal to its shorter edge, into an RGB_565
 * bitmap and returns it as JPEG bytes at quality 100. For example, an 800x600 source gives a
 * 600x600 JPEG of pixels (0,0)-(600,600).
 */
package com.zm.module.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

import java.io.ByteArrayOutputStream

object ImageCompressor {

    fun compressToJpeg(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        var height = if (bmp.height > bmp.width) bmp.width else bmp.height
        var width = if (bmp.height > bmp.width) bmp.width else bmp.height

        // RGB_565 drops the alpha channel, which JPEG cannot store anyway.
        var targetBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val targetCanvas = Canvas(targetBmp)
        while (true) {
            targetCanvas.drawBitmap(bmp, Rect(0, 0, width, height), Rect(0, 0, width, height), null)
            // Once recycled, the caller's bitmap can no longer be drawn or read.
            if (needRecycle) {
                bmp.recycle()
            }
            val output = ByteArrayOutputStream()
            targetBmp.compress(Bitmap.CompressFormat.JPEG, 100, output)
            // The target bitmap is recycled before returning, so only the byte array leaves this
            // method.
            targetBmp.recycle()
            val result = output.toByteArray()
            try {
                output.close()
                return result
            } catch (e: Exception) {
                width = bmp.height
                height = bmp.height
            }
        }
    }
}

/*
 * Computes how a video frame of one size is scaled and offset to fit a canvas of another size
 * under each ImageView.ScaleType. A caller passes both sizes and the scale type to fit, then reads
 * the public fields: scaleX and scaleY multiply video coordinates, translateX and translateY shift
 * the scaled frame inside the canvas, scale holds the single factor chosen, and isCropped records
 * which fitting branch was taken. The fields are mutable state shared between fit and its readers,
 * so they reflect only the latest call that got past the zero-size check.
 */
package com.opensource.svgaplayer.layout

import android.widget.ImageView
import kotlin.math.max

class VideoFitter {
    /**
     * Offsets in canvas units, applied after scaling; zero leaves the scaled frame at the canvas's
     * top-left corner.
     */
    var translateX = 0f
    var translateY = 0f
    var scale = 1f
    var scaleX = 1f
    var scaleY = 1f
    var isCropped = false

    /**
     * Restores identity values so branches that set only some fields, such as CENTER setting only
     * the offsets, do not keep results from an earlier fit.
     */
    private fun reset() {
        translateX = 0f
        translateY = 0f
        scale = 1f
        scaleX = 1f
        scaleY = 1f
        isCropped = false
    }

    fun fit(
        canvasWidth: Float,
        canvasHeight: Float,
        videoWidth: Float,
        videoHeight: Float,
        scaleType: ImageView.ScaleType
    ) {
        // Any zero dimension returns before reset, so the previous call's values stay in place;
        // this also prevents the divisions below by a zero video height or width.
        if (canvasWidth == 0.0f || canvasHeight == 0.0f || videoWidth == 0.0f || videoHeight == 0.0f) return
        reset()

        // Offsets that center the frame at its natural size; they are negative when the video is
        // larger. For example, canvas 1080x1920 and video 750x1334 give dx = 165 and dy = 293.
        val dx = (canvasWidth - videoWidth) / 2
        val dy = (canvasHeight - videoHeight) / 2

        // Comparing the two aspect ratios picks the limiting side: a larger videoRatio means the
        // video is relatively wider than the canvas.
        val videoRatio = videoWidth / videoHeight
        val containerRatio = canvasWidth / canvasHeight

        // scaleX 按高度适配，scaleY 按宽度适配
        val scaleX = canvasHeight / videoHeight
        // These locals shadow the fields of the same names, which is why the assignments below use
        // the this. prefix.
        val scaleY = canvasWidth / videoWidth

        when (scaleType) {
            ImageView.ScaleType.FIT_XY -> {
                // Stretches each axis separately: the field scaleX takes the width factor and
                // scaleY the height factor, so the frame covers the canvas exactly with no offset,
                // while scale keeps the larger factor.
                this.scale = max(scaleY, scaleX)
                this.isCropped = scaleY > scaleX
                this.scaleX = scaleY
                this.scaleY = scaleX
            }
            ImageView.ScaleType.FIT_START -> {
                // No offset is set, so the fitted frame stays at the top-left. For example, canvas
                // 1080x1920 (ratio 0.5625) and video 1000x1000 (ratio 1.0) take this branch with
                // factor 1.08, giving a 1080x1080 frame at the top.
                if (videoRatio > containerRatio) {
                    this.scale = scaleY
                    this.isCropped = true

                    this.scaleX = scaleY
                    this.scaleY = scaleY
                } else {
                    this.scale = scaleX
                    this.isCropped = false

                    this.scaleX = scaleX
                    this.scaleY = scaleX
                }
            }
            ImageView.ScaleType.FIT_END -> {
                if (videoRatio > containerRatio) {
                    this.scale = scaleY
                    this.isCropped = true

                    this.scaleX = scaleY
                    this.scaleY = scaleY
                    // Moves the frame to the bottom edge; with the numbers above, 1920 - 1000 *
                    // 1.08 = 840.
                    this.translateY = canvasHeight - videoHeight * scaleY
                } else {
                    this.scale = scaleX
                    this.isCropped = false

                    this.scaleX = scaleX
                    this.scaleY = scaleX
                    // Moves the frame to the right edge, because the height fits and spare width
                    // remains.
                    this.translateX = canvasWidth - videoWidth * scaleX
                }
            }
            ImageView.ScaleType.CENTER -> {
                // The frame stays at its natural size; only the centering offsets apply.
                this.translateX = dx
                this.translateY = dy
            }
            ImageView.ScaleType.CENTER_CROP -> {
                // Takes the opposite factor from FIT_CENTER, so the frame covers the canvas and
                // overflows one axis. Canvas 1080x1920 with video 1000x1000 gives factor 1.92, a
                // width of 1920 and translateX = (1080 - 1920) / 2 = -420, trimming equal amounts
                // on the left and right.
                if (videoRatio > containerRatio) {
                    this.scale = scaleX
                    this.isCropped = false

                    this.scaleX = scaleX
                    this.scaleY = scaleX

                    this.translateX = (canvasWidth - videoWidth * scaleX) / 2
                } else {
                    this.scale = scaleY
                    this.isCropped = true

                    this.scaleX = scaleY
                    this.scaleY = scaleY

                    this.translateY = (canvasHeight - videoHeight * scaleY) / 2
                }
            }
            ImageView.ScaleType.CENTER_INSIDE -> {
                // Only a frame strictly smaller on both axes stays at natural size and centered; a
                // frame that touches or exceeds either side gets the same math as FIT_CENTER.
                if (videoWidth < canvasWidth && videoHeight < canvasHeight) {
                    this.translateX = dx
                    this.translateY = dy
                } else {
                    if (videoRatio > containerRatio) {
                        this.scale = scaleY
                        this.isCropped = true

                        this.scaleX = scaleY
                        this.scaleY = scaleY
                        this.translateY = (canvasHeight - videoHeight * scaleY) / 2
                    } else {
                        this.scale = scaleX
                        this.isCropped = false

                        this.scaleX = scaleX
                        this.scaleY = scaleX
                        this.translateX = (canvasWidth - videoWidth * scaleX) / 2
                    }
                }
            }
            ImageView.ScaleType.FIT_CENTER -> {
                // Fits the limiting side and centers along the other. The 1000x1000 video in a
                // 1080x1920 canvas gets factor 1.08 and translateY = (1920 - 1080) / 2 = 420.
                if (videoRatio > containerRatio) {
                    this.scale = scaleY
                    this.isCropped = true

                    this.scaleX = scaleY
                    this.scaleY = scaleY

                    this.translateY = (canvasHeight - videoHeight * scaleY) / 2
                } else {
                    this.scale = scaleX
                    this.isCropped = false

                    this.scaleX = scaleX
                    this.scaleY = scaleX

                    this.translateX = (canvasWidth - videoWidth * scaleX) / 2
                }
            }
            else -> {
                // MATRIX and any other type get a uniform width fit with no offset.
                this.scale = scaleY
                this.isCropped = true

                this.scaleX = scaleY
                this.scaleY = scaleY
            }
        }
    }
}

package com.quaritor.media.ls_video_portrait.handlers

import android.graphics.Bitmap
import android.media.MediaCodecInfo

/**
 * Turns a bitmap into one YUV 4:2:0 frame for the encoder's input buffer.
 */
class BitmapToBuffer {
  companion object {
    /**
     * The first width x height pixels of bitmap as width * height * 3 / 2 bytes: planar (all Y,
     * all U, all V) for the Planar formats, semi-planar (all Y, then U and V interleaved) for the
     * others.
     */
    fun getNV12(colorFormat: Int, width: Int, height: Int, bitmap: Bitmap): ByteArray {
      val argb = IntArray(width * height)
      bitmap.getPixels(argb, 0, width, 0, 0, width, height)
      val planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
          colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
      val frameSize = width * height
      val yuv = ByteArray(frameSize * 3 / 2)
      var uIndex = frameSize
      var vIndex = frameSize + frameSize / 4
      for (j in 0 until height) {
        for (i in 0 until width) {
          val color = argb[j * width + i]
          val r = (color shr 16) and 0xff
          val g = (color shr 8) and 0xff
          val b = color and 0xff
          // BT.601 limited range
          val y = ((66 * r + 129 * g + 25 * b + 128) shr 8) + 16
          yuv[j * width + i] = y.coerceIn(0, 255).toByte()
          if (j % 2 == 0 && i % 2 == 0) {
            val u = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
            val v = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
            if (planar) {
              yuv[uIndex++] = u
              yuv[vIndex++] = v
            } else {
              yuv[uIndex++] = u
              yuv[uIndex++] = v
            }
          }
        }
      }
      return yuv
    }
  }
}

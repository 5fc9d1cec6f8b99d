package com.quaritor.media.ls_video_portrait.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Turns a YUV_420_888 Image into a Bitmap via NV21 and an in-memory JPEG at quality 100.
 */
public class YuvToBitmap {



    public static Bitmap YuvToBitmap(Image image) {
        return YvuToBitmap(image);
    }


    private static Bitmap YvuToBitmap(Image image) {
        YuvImage yuv = null;
        byte[] data = null;

        // CompressFormat set up for JPEG, 100% quality
        yuv = new YuvImage(YUV_420_888toNV21(image), ImageFormat.NV21,
                image.getWidth(), image.getHeight(), null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()),
                100, baos);
        data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }



    // YUV_420_888 to NV21
    private static byte[] YUV_420_888toNV21(Image image) {
        // Each plane is read through its row and pixel strides, so row padding and planar or
        // semi-planar chroma all give NV21: the Y rows, then V and U interleaved, one pair for
        // each 2x2 block.
        ByteBuffer Ybuffer;
        ByteBuffer Ubuffer;
        ByteBuffer Vbuffer;
        byte[] result = null;
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();

        // Get a ByteBuffer for each plane
        Ybuffer = image.getPlanes()[0].getBuffer();
        Ubuffer = image.getPlanes()[1].getBuffer();
        Vbuffer = image.getPlanes()[2].getBuffer();

        // Create NV21 byte array accordingly
        result = new byte[width * height + (width / 2) * (height / 2) * 2];

        // Start coping data into result
        int pos = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                result[pos++] = Ybuffer.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
            }
        }
        // V is written before U because NV21 stores chroma as V then U.
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                result[pos++] = Vbuffer.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                result[pos++] = Ubuffer.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
            }
        }

        return result;
    }
}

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
        // Sizes come from remaining(), so the array matches what the buffers hold. get() advances
        // each buffer's position, so a second call on the same Image reads empty planes.
        ByteBuffer Ybuffer;
        ByteBuffer Ubuffer;
        ByteBuffer Vbuffer;
        byte[] result = null;
        int ySize = 0;
        int uSize = 0;
        int vSize = 0;

        // Get a ByteBuffer for each plane
        Ybuffer = image.getPlanes()[0].getBuffer();
        Ubuffer = image.getPlanes()[1].getBuffer();
        Vbuffer = image.getPlanes()[2].getBuffer();

        // Get the size of each plane
        ySize = Ybuffer.remaining();
        uSize = Ubuffer.remaining();
        vSize = Vbuffer.remaining();

        // Create NV21 byte array accordingly
        result = new byte[ySize + uSize + vSize];

        // Start coping data into result
        Ybuffer.get(result, 0, ySize);
        // V is written before U because NV21 stores chroma as V then U.
        Vbuffer.get(result, ySize, vSize);
        Ubuffer.get(result, ySize + vSize, uSize);

        return result;
    }
}

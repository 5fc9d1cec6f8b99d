/*
 * Connects a video decoder to an encoder so that the frames of one file are fed into an encoder
 * writing `outVideoPath`. `getInstance` returns one lazily created shared object. `start` builds a
 * video decoder for the input path and registers a `ByteBuffer` listener. The listener creates its
 * own encoder in `onStart`, once width, height and rotation are known. It passes each decoded
 * frame with its timestamp in `onDecode`, and releases the encoder in `onSuccess`. Calls flow in
 * that order, all on the decoder's threads.
 */
package com.quaritor.media.ls_video_portrait.handlers;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Build;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 视频压缩
 */
public class LsVideoCompressor {

    /**
     * The decoder of the most recent `start` call: each call replaces it, and `onSuccess` sets it
     * back to null.
     */
    private LsVideoDecoder lsVideoDecoder;

    /**
     * Volatile, so the double-checked creation below hands other threads a fully built object.
     */
    private volatile static LsVideoCompressor lsVideoCompressor = null;

    public static LsVideoCompressor getInstance() {
        // The outer check skips the lock once the object exists; the inner check stops two threads
        // that both passed the outer check from each creating one.
        if (lsVideoCompressor == null) {
            synchronized (LsVideoCompressor.class) {
                if (lsVideoCompressor == null) {
                    lsVideoCompressor = new LsVideoCompressor();
                }
            }
        }
        return lsVideoCompressor;
    }

    /**
     * All calls share this singleton's decoder field; each call's encoder is its own. The callbacks
     * below run on the decoder's own threads, not on the caller's thread.
     */
    public void start(final Context context, final String videoPath, final String outVideoPath, LsVideoEncoder.OnEncodeListener onEncodeListener) {
        lsVideoDecoder = new LsVideoDecoder(context, videoPath, LsVideoDecoder.DecodeType.VIDEO);
        lsVideoDecoder.setOnVideoDecodeBufferListener(new LsVideoDecoder.OnVideoDecodeListener<ByteBuffer>() {
            /** This call's encoder, so a start while an earlier one still runs keeps both apart. */
            private LsVideoEncoder lsVideoEncoder;

            // The decoder calls `onStart` once, on its init thread, before any frame; `onDecode`
            // and `onSuccess` come later from its output thread.
            @Override
            public void onStart(MediaFormat mediaFormat, int videoWidth, int videoHeight, long videoTimeUs) {
                // Built here rather than in `start`, because width and height are only known after
                // the decoder has read the track format.
                lsVideoEncoder = new LsVideoEncoder(context, videoPath, outVideoPath, videoWidth, videoHeight, onEncodeListener);
                // Stays 0 below API level M, and when the format has no rotation key, because
                // `getInteger` with a default then returns 0.
                int videoRotation = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        videoRotation = mediaFormat.getInteger(MediaFormat.KEY_ROTATION, 0);
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                        //对于某些版本无此方法调用进行兼容写法
                        try {
                            // Fallback when `getInteger(String, int)` is missing at run time. It
                            // reads the format's internal map by reflection and parses the value's
                            // text, so "90" or 90 both give 90.
                            Field field = mediaFormat.getClass().getDeclaredField("mMap");
                            field.setAccessible(true);
                            Map map = (Map) field.get(mediaFormat);
                            if (map != null) {
                                if (map.containsKey(MediaFormat.KEY_ROTATION)) {
                                    videoRotation = Integer.parseInt("" + map.get(MediaFormat.KEY_ROTATION));
                                }
                            }
                        } catch (NoSuchFieldException ex) {
                            ex.printStackTrace();
                        } catch (IllegalAccessException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // The second argument is four per pixel: a 1920×1080 video gives 1920 × 1080 × 4 =
                // 8,294,400.
                lsVideoEncoder.start(videoRotation, videoWidth * videoHeight * 4);
            }

            @Override
            public void onDecode(ByteBuffer frame, int size, int frameIndex, long sampleTime) {
                // The decoder releases this output buffer right after `onDecode` returns, so the
                // frame is valid only during this call.
                lsVideoEncoder.putBuffer(frame, sampleTime);
            }

            @Override
            public void onSuccess(long timeUs) {
                //视频文件解析完成
                lsVideoEncoder.release();
                // Clearing both references ends this run; a later `start` builds fresh objects.
                lsVideoEncoder = null;
                lsVideoDecoder = null;
            }
        });
        lsVideoDecoder.start();
    }

}

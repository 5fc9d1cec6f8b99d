/*
 * Decodes the first video track of a file path or content URI with `MediaCodec`, and either
 * renders each frame to a `Surface` or hands it to a listener as a `ByteBuffer`, `Image` or
 * `Bitmap`. `start` runs `init` on a new thread. `init` opens the extractor, reads size, duration,
 * max input size and rotation, configures and starts the codec, calls `onStart`, and then launches
 * an input task and an output task on a two-thread pool. The input task feeds samples until end of
 * stream or `stop`. The output task drains frames, then releases codec and extractor and calls
 * `onSuccess`. The two volatile flags are the only signals between these threads.
 */
package com.quaritor.media.ls_video_portrait.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;

import com.quaritor.media.ls_video_portrait.utils.YuvToBitmap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LsVideoDecoder {
    /**
     * Created in `init`, then used by both pool threads; the output task releases it and sets it
     * to null when it finishes.
     */
    private MediaExtractor mediaExtractor;
    /**
     * Same lifetime as the extractor: it is started in `init`, fed by the input task, and drained,
     * stopped and released by the output task.
     */
    private MediaCodec mediaCodec;
    private final Context context;
    private final DecodeType decodeType;
    private long videoTimeUs;
    private int videoWidth;
    private int videoHeight;
    private String videoFilePath = "";
    /**
     * When non-null, frames are rendered to it, and `onStart`, `onDecode` and `onSuccess` are
     * never called.
     */
    private Surface surface = null;
    /**
     * Stays 0 unless the selected track's format has `KEY_MAX_INPUT_SIZE` and the device is on API
     * level M or later.
     */
    private int maxOutSize = 0;
    /**
     * The type parameter is erased. `callBackType` records which setter stored the listener, so
     * the output task casts it to the matching frame type.
     */
    private OnVideoDecodeListener<?> onVideoDecodeListener;

    /**
     * 是否要循环执行视频的解析 默认：false
     */
    private boolean loop = false;
    /**
     * Only prefixed to log messages.
     */
    private String name = "";
    /**
     * MediaCodec dequeue timeouts are in microseconds, so each dequeue waits up to 2 seconds.
     */
    private final int TIMEOUT = 2000000;
    /**
     * The input task clears this flag at end of stream or after stop(). After stop(), once its loop
     * has exited, it clears isOutputLiving, which in turn ends the output loop; at end of stream the
     * output loop ends on the codec's end-of-stream buffer, after the frames still in the codec.
     * Volatile, as other threads set them.
     */
    private volatile boolean isInputLiving = true;
    private volatile boolean isOutputLiving = true;
    /**
     * Exactly two threads, one per task. `init` shuts the pool down after submitting them, so a
     * second `init` on the same instance cannot submit again.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(2);
    /**
     * Reused for every output dequeue, and touched only by the output thread.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Counts output buffers handed on as frames, starting at 0. Looping does not reset it, so the
     * count keeps rising across passes.
     */
    private int frameIndex = 0;
    /**
     * Null until the track scan finds a video track; if it is still null after the scan, `init`
     * throws.
     */
    private MediaFormat selectMediaFormat = null;
    private int videoRotation = 0;
    /**
     * Null until a listener setter is called; the output task then still releases each frame, but
     * calls back nothing.
     */
    private CallBackType callBackType;

    /**
     * Without a surface, frames go to the listener.
     */
    public LsVideoDecoder(final Context context, final String videoFilePath, final DecodeType decodeType) {
        this.context = context;
        this.videoFilePath = videoFilePath;
        this.decodeType = decodeType;
    }

    /**
     * Rejects an audio decoder with a surface; `init` rejects audio in any case, so only `VIDEO`
     * gets past initialisation.
     */
    public LsVideoDecoder(Context context, String videoFilePath, final DecodeType decodeType, Surface surface) {
        this.context = context;
        if (decodeType == DecodeType.AUDIO && surface != null) {
            throw new DecodeTypeException("解析音频不可传入surface");
        }
        this.videoFilePath = videoFilePath;
        this.decodeType = decodeType;
        this.surface = surface;
    }

    /**
     * Call before `start`: the field is not volatile, and other threads read it.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置回调监听，设置了渲染的Surface时不回调
     */
    public void setOnVideoDecodeBitmapListener(OnVideoDecodeListener<Bitmap> onVideoDecodeListener) {
        // The setters share one listener field, so the last one called decides the frame type.
        // They must run before `start`, because `init` reads the listener on its own thread.
        callBackType = CallBackType.BITMAP;
        this.onVideoDecodeListener = onVideoDecodeListener;
    }

    public void setOnVideoDecodeImageListener(OnVideoDecodeListener<Image> onVideoDecodeListener) {
        callBackType = CallBackType.IMAGE;
        this.onVideoDecodeListener = onVideoDecodeListener;
    }

    /**
     * The frame passed to `onDecode` is the codec's output buffer, valid until the output task
     * releases it right after the callback returns.
     */
    public void setOnVideoDecodeBufferListener(OnVideoDecodeListener<ByteBuffer> onVideoDecodeListener) {
        callBackType = CallBackType.BYTEBUFFER;
        this.onVideoDecodeListener = onVideoDecodeListener;
    }


    /**
     * 设置是否要循环执行视频的解析
     */
    public void setLoop(boolean loop) {
        // Read by the input task at each end of stream, so changing it while running takes effect
        // at the next end of the file.
        this.loop = loop;
    }

    /**
     * 视频是否循环执行
     */
    public boolean isLoop() {
        return loop;
    }

    /**
     * 停止
     */
    public void stop() {
        // Only the input flag is cleared. The input loop sees it after its current dequeue, which
        // can wait up to 2 s plus a 200 ms sleep, and then clears the output flag. `onSuccess` is
        // still called afterwards.
        this.isInputLiving = false;
    }


    /**
     * 开始执行 要先设置好surface以及要解析的视频文件地址
     */
    public void start() {
        // `init` runs on this new thread, so its exceptions end that thread and never reach the
        // caller of `start`.
        new Thread(new InitTask()).start();
    }

    /**
     * Written by `init` on its own thread; the value is meaningful from `onStart` on.
     */
    public int getVideoRotation() {
        return videoRotation;
    }

    public int getMaxOutSize() {
        return maxOutSize;
    }

    public void init() {
        try {

            if (decodeType == DecodeType.VIDEO) {
                mediaExtractor = new MediaExtractor();
                Log.d("dddd", name + "解码器setDataSource:" + videoFilePath);
                // A path starting with "content" is treated as a content URI and opened through
                // the `ContentResolver`. Its descriptor is closed as soon as `setDataSource` has
                // returned.
                if (videoFilePath.startsWith("content")) {
                    Uri uri = Uri.parse(videoFilePath);
                    //创建文件描述对象
                    ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                    //设置数据源
                    mediaExtractor.setDataSource(parcelFileDescriptor.getFileDescriptor());
                    parcelFileDescriptor.close();
                } else {
                    mediaExtractor.setDataSource(videoFilePath);
                }
                // Tracks are scanned in index order, and the loop breaks at the first video track.
                int trackCount = mediaExtractor.getTrackCount();
                for (int index = 0; index < trackCount; index++) {
                    MediaFormat mediaFormat = mediaExtractor.getTrackFormat(index);
                    String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                    Log.d("dddd", name + "=============视频mime:" + mime);
                    if (mime.startsWith("video") && decodeType == DecodeType.VIDEO) {
                        // 视频信道
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Without the key, `maxOutSize` keeps its default of 0.
                            if (mediaFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                                try {
                                    maxOutSize = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                                } catch (NoSuchMethodError e) {
                                    //对于某些版本无此方法调用进行兼容写法
                                    try {
                                        // Reflective fallback when `getInteger(String, int)` is
                                        // missing at run time. It reads the internal map and
                                        // parses the value's text.
                                        Field field = mediaFormat.getClass().getDeclaredField("mMap");
                                        field.setAccessible(true);
                                        Map map = (Map) field.get(mediaFormat);
                                        if (map != null) {
                                            if (map.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                                                maxOutSize = Integer.parseInt("" + map.get(MediaFormat.KEY_MAX_INPUT_SIZE));
                                            }
                                        }
                                    } catch (NoSuchFieldException ex) {
                                        Log.d("dddd", name + "=============获取旋转角度反射失败1~~·");
                                        ex.printStackTrace();
                                    } catch (IllegalAccessException ex) {
                                        Log.d("dddd", name + "=============获取旋转角度反射失败2~~·");
                                        ex.printStackTrace();
                                    }

                                }
                            }
                        }

                        // The value is read according to its stored type, so a float 90.0 is
                        // truncated to 90 and a string "90" is parsed to 90.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            //获取不到KEY_ROTATION时默认当作0处理
                            if (mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                                Log.d("dddd", name + "=============获取旋转角度1");
                                try {
                                    // `getValueTypeForKey` does not exist on every release. Its
                                    // `NoSuchMethodError` starts the chain below, which tries
                                    // integer, long, float, string, `getNumber` and finally
                                    // reflection. The first getter that does not throw
                                    // `NoSuchMethodError` sets the rotation.
                                    int valueTypeForKey = mediaFormat.getValueTypeForKey(MediaFormat.KEY_ROTATION);
                                    if (valueTypeForKey == MediaFormat.TYPE_INTEGER) {
                                        videoRotation = mediaFormat.getInteger(MediaFormat.KEY_ROTATION, 0);
                                    } else if (valueTypeForKey == MediaFormat.TYPE_LONG) {
                                        videoRotation = (int) mediaFormat.getLong(MediaFormat.KEY_ROTATION, 0);
                                    } else if (valueTypeForKey == MediaFormat.TYPE_FLOAT) {
                                        videoRotation = (int) mediaFormat.getFloat(MediaFormat.KEY_ROTATION, 0);
                                    } else if (valueTypeForKey == MediaFormat.TYPE_STRING) {
                                        videoRotation = Integer.parseInt(mediaFormat.getString(MediaFormat.KEY_ROTATION, "0"));
                                    }
                                    Log.d("dddd", name + "=============获取旋转角度 videoRotation:" + videoRotation);
                                } catch (NoSuchMethodError e) {
                                    Log.d("dddd", name + "=============获取旋转角度失败1~~·");
                                    try {
                                        videoRotation = mediaFormat.getInteger(MediaFormat.KEY_ROTATION, 0);
                                    } catch (NoSuchMethodError e1) {
                                        Log.d("dddd", name + "=============获取旋转角度失败Interger~~·");
                                        try {
                                            videoRotation = (int) mediaFormat.getLong(MediaFormat.KEY_ROTATION, 0);
                                        } catch (NoSuchMethodError e2) {
                                            Log.d("dddd", name + "=============获取旋转角度失败Long~~·");
                                            try {
                                                videoRotation = (int) mediaFormat.getFloat(MediaFormat.KEY_ROTATION, 0);
                                            } catch (NoSuchMethodError e3) {
                                                Log.d("dddd", name + "=============获取旋转角度失败float~~·");
                                                try {
                                                    videoRotation = Integer.parseInt(mediaFormat.getString(MediaFormat.KEY_ROTATION, "0"));
                                                } catch (NoSuchMethodError e4) {
                                                    Log.d("dddd", name + "=============获取旋转角度失败String~~·");
                                                    try {
                                                        // A null number leaves the rotation at its earlier
                                                        // value, 0 by default.
                                                        Number number = mediaFormat.getNumber(MediaFormat.KEY_ROTATION);
                                                        if (number != null) {
                                                            videoRotation = number.intValue();
                                                        }
                                                    } catch (NoSuchMethodError e5) {
                                                        Log.d("dddd", name + "=============获取旋转角度失败Number~~·");
                                                        //对于某些版本无此方法调用进行兼容写法
                                                        try {
                                                            Field field = mediaFormat.getClass().getDeclaredField("mMap");
                                                            field.setAccessible(true);
                                                            Map map = (Map) field.get(mediaFormat);
                                                            if (map != null) {
                                                                if (map.containsKey(MediaFormat.KEY_ROTATION)) {
                                                                    videoRotation = Integer.parseInt("" + map.get(MediaFormat.KEY_ROTATION));
                                                                }
                                                            }
                                                        } catch (NoSuchFieldException ex) {
                                                            Log.d("dddd", name + "=============获取旋转角度反射失败1~~·");
                                                            ex.printStackTrace();
                                                        } catch (IllegalAccessException ex) {
                                                            Log.d("dddd", name + "=============获取旋转角度反射失败2~~·");
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Log.d("dddd", name + "-------------------------------结束获取旋转角度 videoRotation:" + videoRotation);
                        // If the file has several video tracks, only the first is selected and
                        // decoded.
                        selectMediaFormat = mediaFormat;
                        mediaExtractor.selectTrack(index);
                        break;
                    } else if (mime.startsWith("audio") && decodeType == DecodeType.AUDIO) {
                        //audio类型的不解析了
                    }
                }
                // With no video track found, the extractor is released before throwing, so nothing
                // stays open. The exception ends the init thread.
                if (this.selectMediaFormat == null) {
                    mediaExtractor.release();
                    throw new DecodeTypeException("目前只支持视频解码哦~");
                }
                // Width, height and duration are read without defaults, so these keys must be
                // present in the selected track format.
                videoWidth = selectMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                videoHeight = selectMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                videoTimeUs = selectMediaFormat.getLong(MediaFormat.KEY_DURATION);

                // The decoder is chosen from the track's mime type, for example "video/avc".
                mediaCodec = MediaCodec.createDecoderByType(selectMediaFormat.getString(MediaFormat.KEY_MIME));
                // Passing the surface, or null, here decides whether output goes to rendering or
                // to the callback buffers. Flags 0 configure a decoder rather than an encoder.
                mediaCodec.configure(selectMediaFormat, surface, null, 0);

                mediaCodec.start();

                // Called on the init thread before either task starts, so the listener learns the
                // size and duration before the first frame arrives.
                if (this.onVideoDecodeListener != null && surface == null) {
                    this.onVideoDecodeListener.onStart(selectMediaFormat, videoWidth, videoHeight, videoTimeUs);
                }

                // Both tasks use the same codec and extractor fields. The input task runs on one
                // pool thread, and the output task on the other.
                threadPool.execute(new InputDataTask());
                threadPool.execute(new OutputDataTask());
                // The two threads end with their tasks.
                threadPool.shutdown();
            } else {
                throw new DecodeTypeException("目前只支持视频解码哦~");
            }

        } catch (IOException e) {
            // An `IOException` from opening the source or creating the codec becomes this
            // unchecked exception, so `init` declares nothing.
            throw new DecodeTypeException("找不到文件路径~");
        }
    }

    /**
     * 将Image转为Bitmap
     */
    private Bitmap imageToBitmap(Image image) {
        // Runs on the output thread for every frame when the `Bitmap` listener is set.
        return YuvToBitmap.YuvToBitmap(image);
    }

    private enum CallBackType{
        BITMAP,
        IMAGE,
        BYTEBUFFER,
        OUTPUTFRAME
    }

    public interface OnVideoDecodeListener<T> {
        /**
         * 解析开始
         *
         * @param videoTimeUs 视频时长
         */
        void onStart(MediaFormat mediaFormat, int videoWidth, int videoHeight, long videoTimeUs);

        /**
         * 解析成功
         */
        void onSuccess(long timeUs);

        /**
         * 每解码一帧就回调一次
         *
         * @param sampleSize 当前帧大小
         * @param frameIndex 帧位置
         * @param sampleTime 当前帧显示时间戳
         */
        void onDecode(T frame, int sampleSize, int frameIndex, long sampleTime);
    }


    public enum DecodeType {
        VIDEO,
        AUDIO
    }

    /**
     * Unchecked, so constructors and `init` can throw it without declaring it.
     */
    public static class DecodeTypeException extends RuntimeException {
        public DecodeTypeException(String str) {
            super(str);
        }

    }

    /**
     * 异步初始化任务
     */
    private class InitTask implements Runnable {

        @Override
        public void run() {
            // Runs `init` on the thread created by `start`.
            init();
        }
    }

    /**
     * 输入解析任务
     */
    private class InputDataTask implements Runnable {
        @Override
        public void run() {
            while (isInputLiving) {
                //检索一个可用的输入buffer id
                int inputIndex;
                try {
                    // Waits up to `TIMEOUT` for a free input slot. Negative results other than
                    // `INFO_TRY_AGAIN_LATER` fall through and loop again without sleeping.
                    inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // A codec in the wrong state is handled like an empty queue: sleep, then retry.
                    inputIndex = MediaCodec.INFO_TRY_AGAIN_LATER;
                }
                Log.d("dddd", name + "==============解码器获取input缓冲区index:" + inputIndex);
                // A free slot is filled with exactly one sample from the extractor.
                if (inputIndex >= 0) {
                    //每有输入buffer 就填充 送入解码器
                    ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputIndex);
                    //读取视频的帧数据到buffer中
                    int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                    // The sample's own presentation time is passed to the codec, and `advance`
                    // moves the extractor to the next sample only after the current one is queued.
                    if (sampleSize >= 0) {
                        //将数据加入解码器
                        mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                        //下一帧
                        mediaExtractor.advance();
                    } else {
                        // Without looping, an empty buffer with the end-of-stream flag is queued,
                        // so the codec can flush its remaining frames to the output task.
                        if (loop == false) {
                            //发送一个结束标志
                            mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isInputLiving = false;
                            // The output loop goes on until the end-of-stream buffer comes out.
                            return;
                        } else {
                            // When looping, the extractor rewinds to the sync sample at or before
                            // time 0. The first sample goes into the same input slot, so the
                            // dequeued index is never left unused. Timestamps then start again
                            // from the beginning.
                            mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            inputBuffer.clear();
                            sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                            mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                            mediaExtractor.advance();
                        }
                    }
                } else if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    //没有可用的buffer 就静等 200毫秒
                    try {
                        // 200 ms, on top of the up to 2 s dequeue wait.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After stop(), the output loop ends on its next check.
            isOutputLiving = false;
        }
    }

    /**
     * 输出解析任务
     */
    private class OutputDataTask implements Runnable {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // After `stop`, this ends once the input task clears `isOutputLiving`. Otherwise it
            // ends on the end-of-stream buffer.
            while (isOutputLiving) {
                int outIndex;
                try {
                    // Fills the shared `bufferInfo` with the size, timestamp and flags of the
                    // returned buffer.
                    outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    outIndex = MediaCodec.INFO_TRY_AGAIN_LATER;
                }
                Log.d("dddd", name + "------解码器output index:" + outIndex);
                // Only real buffer indexes are handled. Negative codes such as a format change are
                // ignored, and INFO_TRY_AGAIN_LATER leads to a sleep.
                if (outIndex >= 0) {
                    // The end-of-stream buffer ends the loop; an empty one is no frame.
                    boolean isEnd = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // The end-of-stream buffer can still carry a last frame, and that frame is
                    // delivered below before the loop ends.
                    if (isEnd) isOutputLiving = false;
                    //render 到 surface上
                    if (surface != null) {
                        // Rendering releases the buffer to the surface, so no callback is made and
                        // `frameIndex` is not advanced.
                        mediaCodec.releaseOutputBuffer(outIndex, true);
                    } else if (isEnd && bufferInfo.size == 0) {
                        // An empty end-of-stream buffer only returns the slot to the codec; it is
                        // neither counted nor called back.
                        mediaCodec.releaseOutputBuffer(outIndex, false);
                    } else {
                        // A null listener or a null `callBackType` skips every branch, but the
                        // frame is still counted and released.
                        if (onVideoDecodeListener != null) {
                            if(callBackType == CallBackType.IMAGE) {
                                Image image = mediaCodec.getOutputImage(outIndex);
                                ((OnVideoDecodeListener<Image>) onVideoDecodeListener).onDecode(image, bufferInfo.size, frameIndex, bufferInfo.presentationTimeUs);
                            } else if(callBackType == CallBackType.BYTEBUFFER) {
                                // The returned buffer holds raw decoded frame data, in whatever
                                // layout the codec produced.
                                ByteBuffer byteBuffer = mediaCodec.getOutputBuffer(outIndex);
                                ((OnVideoDecodeListener<ByteBuffer>) onVideoDecodeListener).onDecode(byteBuffer, bufferInfo.size, frameIndex, bufferInfo.presentationTimeUs);
                            } else if(callBackType == CallBackType.BITMAP) {
                                Image image = mediaCodec.getOutputImage(outIndex);
                                ((OnVideoDecodeListener<Bitmap>) onVideoDecodeListener).onDecode(imageToBitmap(image), bufferInfo.size, frameIndex, bufferInfo.presentationTimeUs);
                            } else if(callBackType == CallBackType.OUTPUTFRAME) {
                                MediaCodec.OutputFrame outputFrame = mediaCodec.getOutputFrame(outIndex);
                                ((OnVideoDecodeListener<MediaCodec.OutputFrame>) onVideoDecodeListener).onDecode(outputFrame, bufferInfo.size, frameIndex, bufferInfo.presentationTimeUs);
                            }
                        }
                        // Advances even when there is no listener, so the index matches the number
                        // of frames decoded.
                        frameIndex += 1;
                        // Released only after the callback returns, so an `Image` or `ByteBuffer`
                        // from the codec must not be used after `onDecode` returns.
                        mediaCodec.releaseOutputBuffer(outIndex, false);
                    }
                } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Teardown happens here on the output thread, after both loops have stopped using the
            // codec and extractor.
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
            mediaExtractor.release();
            mediaExtractor = null;
            if (onVideoDecodeListener != null && surface == null) {
                // `onSuccess` receives the full track duration, not the position reached, and it
                // also follows a `stop`. It therefore does not mean the whole file was decoded.
                onVideoDecodeListener.onSuccess(videoTimeUs);
            }

        }

    }
}

/*
 * Encodes bitmaps or raw frame buffers into H.264 with an Android MediaCodec encoder and writes
 * the result, together with the audio tracks read from a separate file, into an MP4 through
 * MediaMuxer. start opens the muxer and extractor, adds the audio track, picks a YUV420 input
 * layout, configures the encoder and launches OutputThread, which drains encoded buffers into the
 * muxer for the rest of the session. Callers then feed frames with putImage or putBuffer, each
 * carrying a presentation time in microseconds, and finish with release. release queues
 * end-of-stream and arms a 5-second timer; whichever of OutputThread's finish path, the timer or a
 * failed start reaches reportOnce first is the only one the listener hears.
 */
package com.quaritor.media.ls_video_portrait.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class LsVideoEncoder {

    private MediaCodec mediaCodec;
    private MediaMuxer mediaMuxer;
    private MediaExtractor mediaExtractor;
    private Context context;

    /**
     * Encoder frame size; the default bit rate and default maximum input size are both derived
     * from it.
     */
    private final int videoWidth, videoHeight;
    private final String audioFilePath, videoOutFilePath;
    /**
     * Stays -1 until the encoder reports its output format; OutputThread uses -1 as the sign that
     * the video track has not yet been added and the muxer not yet started.
     */
    private int videoTrackIndexMuxer = -1;
    private int audioTrackIndexMuxer = -1;
    /**
     * Holds the index of the last audio track found, since start's loop overwrites it for each
     * one.
     */
    private int audioTrackIndexExtractor = 0;
    /**
     * Zero until start chooses a format; the same value configures the encoder and tells the
     * bitmap converter how to lay out the YUV bytes.
     */
    private int colorFormat = 0;
    private volatile long lastTimeUs = 0;
    /**
     * maxInputSize of zero makes restartMediaCodec compute a default, so setMaxInputSize only
     * takes effect if called before start.
     */
    private int bitRate, maxInputSize;
    /**
     * Cleared by release; OutputThread finalizes the file on end-of-stream only once this is
     * false.
     */
    private boolean isLiveing = true;

    /**
     * Only stores its arguments; nothing is opened until start is called.
     */
    public LsVideoEncoder(Context mContext,String audioFilePath, String videoOutFilePath, int width, int height, OnEncodeListener onEncodeListener) {
        this.context = mContext;
        this.audioFilePath = audioFilePath;
        this.videoOutFilePath = videoOutFilePath;
        this.videoWidth = width;
        this.videoHeight = height;
        this.onEncodeListener = onEncodeListener;
    }

    /**
     * Uses no rotation and a bit rate of seven bits per pixel, e.g. 720 by 1280 gives 6,451,200
     * bits per second.
     */
    public void start() {
        start(0, videoWidth * videoHeight * 7);
    }

    public void start(int ori, int bitRate) {
        this.bitRate = bitRate;
        try {
            // The muxer is created first because the audio tracks must be added to it before
            // OutputThread starts it; MediaMuxer accepts no new tracks after start.
            mediaMuxer = new MediaMuxer(videoOutFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mediaMuxer.setOrientationHint(ori);
            mediaExtractor = new MediaExtractor();
            // Paths with the content scheme are opened through the ContentResolver as a file
            // descriptor; anything else is handed to the extractor as a plain path.
            if (audioFilePath.startsWith("content")) {
                Uri realPath = Uri.parse(audioFilePath);
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(realPath, "r");
                mediaExtractor.setDataSource(parcelFileDescriptor.getFileDescriptor());
                parcelFileDescriptor.close();
            } else {
                mediaExtractor.setDataSource(audioFilePath);
            }
            for (int i = 0, count = mediaExtractor.getTrackCount(); i < count; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                Log.d("dddd", "=============视频mime:" + mime);
                // Every audio track is selected for reading and given a muxer track, so copyAudio
                // later reads samples from all of them.
                if (mime.startsWith("audio")) {
                    audioTrackIndexExtractor = i;
                    mediaExtractor.selectTrack(audioTrackIndexExtractor);
                    //声明一个格式到Muxer
                    audioTrackIndexMuxer = mediaMuxer.addTrack(format);
                }
            }

            // Walks the first AVC encoder's formats in its own order and keeps the first of the
            // four YUV420 layouts: the inner break leaves the switch, the outer break leaves the
            // loop, and default moves to the next format.
            for (int i : getMediaCodecList()) {
                switch (i) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                        colorFormat = i;
                        break;
                    default:
                        continue;
                }
                break;
            }
            // If none of the four layouts was listed, colorFormat is still zero and falls back to
            // semi-planar.
            if (colorFormat <= 0)
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            Log.d("dddd", "===============colorFormat:" + colorFormat);
            // The codec must exist before OutputThread runs, since that thread dequeues from it
            // straight away.
            restartMediaCodec();
            new Thread(new OutputThread()).start();
        } catch (IOException e) {
            e.printStackTrace();
            // The caller hears of it as an empty path, as from the timer; no codec was made, so
            // putImage and release do nothing after this.
            if (mediaMuxer != null) mediaMuxer.release();
            if (mediaExtractor != null) mediaExtractor.release();
            mediaMuxer = null;
            mediaExtractor = null;
            reportOnce("");
        }
    }

    public void setMaxInputSize(int max) {
        maxInputSize = max;
    }

    /**
     * Synchronized so concurrent recoveries from the feeding side and the output thread do not
     * interleave; each call builds a fresh encoder and assigns it to mediaCodec.
     */
    private synchronized void restartMediaCodec() {
        if (maxInputSize == 0){
            // Defaults to ten bytes per pixel, e.g. 720 by 1280 gives 9,216,000 bytes, far above
            // the 1.5 bytes per pixel a YUV420 frame needs.
            maxInputSize=this.videoHeight * this.videoWidth * 10;
            Log.d("dddd", "---------------------------------乘以10");
        }
        Log.d("dddd", "---------------------------------maxInputSize:" + maxInputSize);
        //配置
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.videoWidth, this.videoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
        // 16 frames per second with a key frame every 10 seconds; the frame rate only guides rate
        // control, since real timing comes from the timestamps passed with each frame.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 16);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        try {
            // If creation throws IOException the trace is printed and mediaCodec keeps whatever it
            // held before, which after start is null and makes putImage and release return at
            // once.
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            Log.d("dddd", "===============================mediaCodec1:" + mediaCodec);
            //一定要放在start前
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Log.d("dddd", "===============================mediaCodec2:" + mediaCodec);
            mediaCodec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //获取编码器支持的输入格式
    public int[] getMediaCodecList() {
        // Scans the system codec list in order and stops at the first encoder that lists video/avc
        // among its supported types; its capabilities supply the color formats.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                if (!isFound) {
                    if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        isFound = true;
                    }
                }
            }
            if (!isFound) {
                continue;
            }
            codecInfo = info;
        }

        return codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).colorFormats;
    }

    /**
     * Copies all remaining bytes of the buffer, advancing its position, into one encoder input
     * slot stamped with timeUs.
     */
    public void putBuffer(ByteBuffer buffer, long timeUs) {
        if (mediaCodec == null) {
            return;
        }
        // Unlike putImage there is no attempt limit: it keeps waiting up to two seconds per
        // dequeue plus a 200 ms pause until a slot frees.
        while (true) {
            int inputId = MediaCodec.INFO_TRY_AGAIN_LATER;
            try {
                inputId = mediaCodec.dequeueInputBuffer(TIMEOUT);
            } catch (IllegalStateException exception) {
                restartMediaCodec();
                exception.printStackTrace();
            }
            if (inputId >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputId);
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                Log.d("dddd", "-----------------------------------------------putBuffer:src:" + bytes.length + "     inputBuffer:" + inputBuffer.remaining());
                inputBuffer.clear();
                inputBuffer.put(bytes, 0, bytes.length);
                //把数据传给编码器
                mediaCodec.queueInputBuffer(inputId, 0, bytes.length, timeUs, 0);
                return;
            } else if (inputId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    //redo
                    Thread.sleep(200);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        }
    }


    /**
     * Converts the bitmap to the chosen YUV layout and queues it as one frame at timeUs, or
     * returns without queuing if no input slot is obtained.
     */
    public void putImage(Bitmap bitmap, long timeUs) {
        Log.d("dddd", "==============向编码器写入图片timeUs:" + timeUs + "    bitmap:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        if (mediaCodec == null) {
            return;
        }
        int inputId = MediaCodec.INFO_TRY_AGAIN_LATER;
        //尝试次数
        int tryCount = 0;
        // Makes at most 11 dequeue attempts, for tryCount 0 through 10, and from the seventh
        // attempt on recreates the encoder before each one; after the eleventh the frame is
        // dropped silently.
        while (true) {
            if (tryCount > 10) {
                break;
            } else if (tryCount > 5) {
                restartMediaCodec();
            }
            try {
                inputId = mediaCodec.dequeueInputBuffer(TIMEOUT);
            } catch (IllegalStateException exception) {
                restartMediaCodec();
                exception.printStackTrace();
            }
            tryCount++;
            Log.d("dddd", "55555555555555555555555555555555555555555编码器器获取input缓冲区index:" + inputId);
            if (inputId >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputId);
                int width=bitmap.getWidth();
                int height=bitmap.getHeight();
                // YUV420 stores chroma at half resolution both ways, so odd sizes are cut down by
                // one, e.g. 721 by 1281 becomes 720 by 1280.
                if (width % 2 != 0){
                    width = width - 1;
                }
                if (height % 2 != 0){
                    height = height - 1;
                }
                byte[] nv12 = BitmapToBuffer.Companion.getNV12(colorFormat, width, height, bitmap);
                inputBuffer.clear();
                inputBuffer.put(nv12);
                //把数据传给编码器
                mediaCodec.queueInputBuffer(inputId, 0, nv12.length, timeUs, 0);
                Log.d("eeee", "  ==============编码器写入完成" + timeUs);
                break;
            } else if (inputId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    //redo
                    Thread.sleep(200);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        }
    }

    // must before release
    public void copyAudio() {
        // One 500 KiB buffer is reused for every audio sample, since each is written to the muxer
        // before the next read overwrites it.
        ByteBuffer inputBuffer = ByteBuffer.allocate(500 * 1024);
        //保存数据到buffer
        while (true) {
            int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);

            // A negative size means the extractor has no more samples on its selected tracks.
            if (sampleSize < 0) {
                break;
            }
            audioBufferInfo.offset = 0;
            audioBufferInfo.size = sampleSize;
            audioBufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
            audioBufferInfo.flags = mediaExtractor.getSampleFlags();
            //写入音频
            mediaMuxer.writeSampleData(audioTrackIndexMuxer, inputBuffer, audioBufferInfo);
            mediaExtractor.advance();
        }
    }

    /**
     * Ends the session by queuing an empty end-of-stream input; OutputThread then finishes the
     * file when that flag comes out of the encoder.
     */
    public void release() {
        if (mediaCodec == null) {
            return;
        }
        // Cleared before end-of-stream is queued so OutputThread is sure to see it when the
        // flagged buffer comes out.
        isLiveing = false;
        int inputId=-1;
        // Armed before waiting for a slot, so if the encoder never drains the listener still gets
        // an empty path after five seconds.
        startReleaseTimer();

        //结束
        while (true){
            try {
                inputId = mediaCodec.dequeueInputBuffer(TIMEOUT);
            } catch (IllegalStateException exception) {
                restartMediaCodec();
                exception.printStackTrace();
            }
            if (inputId>=0){
                break;
            }
        }
        Log.d("dddd", "----------------------release 写入缓冲区 -------------------");
        mediaCodec.queueInputBuffer(inputId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * Runs for the whole session on its own thread, dequeuing encoded buffers with a two-second
     * timeout and the shared bufferInfo, which only this thread fills.
     */
    private class OutputThread implements Runnable {

        @Override
        public void run() {
            ByteBuffer outputBuffer;
            while (true) {
                int outputId = MediaCodec.INFO_TRY_AGAIN_LATER;
                Log.d("dddd", "---------------------------------------------------0");
                try {
                    outputId = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
                } catch (IllegalStateException exception) {
                    restartMediaCodec();
                    exception.printStackTrace();
                }
                Log.d("dddd", "------------------------------dequeueOutputBuffer:" + outputId);
                if (outputId >= 0) {
                    outputBuffer = mediaCodec.getOutputBuffer(outputId);
                    Log.d("dddd", "---------------------------------------------------编码时间：" + bufferInfo.presentationTimeUs + "us");
                    // Zero-size buffers, such as a bare end-of-stream marker, are not written but
                    // are still released below.
                    if (bufferInfo.size != 0) {

                        if (onEncodeListener != null) {
                            onEncodeListener.onProgress(bufferInfo.presentationTimeUs);
                        }
                        Log.d("dddd", "------------------------------编码中正在写入数据:" + bufferInfo.presentationTimeUs + "us     offset:" + bufferInfo.offset + "   flags:" + bufferInfo.flags);
                        try {
                            mediaMuxer.writeSampleData(videoTrackIndexMuxer, outputBuffer, bufferInfo);
                        } catch (IllegalStateException exception) {
                            exception.printStackTrace();
                            // A failed video write reports an empty path and ends the thread
                            // without stopping the codec or muxer.
                            reportOnce("");
                            return;
                        }

                    }
                    Log.d("eeee", "---------------------------------------------------1 ");
                    //是否传回Surface
                    mediaCodec.releaseOutputBuffer(outputId, false);
                    Log.d("dddd", "---------------------------------------------------2");
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d("dddd", "------------------------------BUFFER_FLAG_END_OF_STREAM   isLiveing:" + isLiveing);
                        // Audio is copied only now because the muxer is started and all video
                        // written; the muxer is stopped and released next, the path reported, the
                        // timer cancelled, and the codec stopped and released last.
                        if (!isLiveing) {
                            Log.d("dddd", "-----------------------------------------复制音频1");
                            copyAudio();
                            Log.d("dddd", "-----------------------------------------复制音频2");
                            Log.d("dddd", "---------------------------------------------------7");
                            Log.d("dddd", "---------------------------------------------------8");
                            videoTrackIndexMuxer = -1;
                            mediaMuxer.stop();
                            Log.d("dddd", "---------------------------------------------------9");
                            mediaMuxer.release();
                            mediaMuxer = null;
                            Log.d("dddd", "---------------------------------------------------10");
                            mediaExtractor.release();
                            mediaExtractor = null;
                            Log.d("dddd", "---------------------- onEncodeListener.onSuccess-------------------");
                            reportOnce(videoOutFilePath);
                            stopReleaseTimer();
                            Log.d("dddd", "---------------------------------------------------执行mediaCodec.flush");
                            Log.d("dddd", "---------------------------------------------------执行mediaCodec.stop");
                            mediaCodec.stop();
                            Log.d("dddd", "---------------------------------------------------6");
                            mediaCodec.release();
                            mediaCodec=null;
                            break;
                        }
                    }
                    Log.d("dddd", "---------------------------------------------------3");
                } else if (outputId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (videoTrackIndexMuxer == -1) {
                        Log.d("dddd", "---------------------------------------------------mediaMuxer.start();");
                        videoTrackIndexMuxer = mediaMuxer.addTrack(mediaCodec.getOutputFormat());
                        mediaMuxer.start();
                    }
                    Log.d("dddd", "---------------------------------------------------4");
                } else if (outputId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    try {
                        //redo
                        Thread.sleep(200);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
                Log.d("dddd", "---------------------------------------------------5");
            }
        }
    }

    /**
     * Reused for every audio sample in copyAudio.
     */
    MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Microseconds, so each dequeue waits up to two seconds.
     */
    private final int TIMEOUT=2000000;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private OnEncodeListener onEncodeListener;

    /**
     * Reports to the listener and clears it, under this encoder's lock, so the output thread, the
     * timer and a failed start report once between them.
     */
    private synchronized void reportOnce(String savePath) {
        if (onEncodeListener != null) {
            onEncodeListener.onSuccess(savePath);
            onEncodeListener = null;
        }
    }


    /**
     * onSuccess receives the output path when the file is finished, or an empty string when the
     * 5-second timer fires first, a video write fails or start cannot open its files.
     */
    public interface OnEncodeListener {

        /**
         * Gets the presentation time in microseconds of each non-empty encoded video buffer, just
         * before it is written.
         */
        void onProgress(long currentTimeUs);

        void onSuccess(String savePath);
    }

    /**
     * Volatile because it is set by release's caller and cleared from OutputThread.
     */
    private volatile Timer timer=null;

    //如果5秒内，状态没有改变为关闭，则判定为onSuccess
    void startReleaseTimer(){
        // A pending timer is kept, so repeated calls do not stack timeouts.
        if (timer!=null){
            return;
        }
        timer = new Timer();
        Log.d("dddd", "===============startTimer");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("dddd", "===============timer执行停止");
                reportOnce("");
            }
        };
        // One-shot task 5000 ms later; once OutputThread has already reported, its reportOnce call
        // finds no listener and does nothing.
        timer.schedule(timerTask, 5000);
    }
    /**
     * Called by OutputThread after a successful report so the timer cannot fire later.
     */
    void stopReleaseTimer(){
        Log.d("dddd", "===============stopTimer");
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
    }
}
